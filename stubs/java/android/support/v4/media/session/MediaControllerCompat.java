package android.support.v4.media.session;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the support library's MediaControllerCompat, written from this app's calls: reads
 * an in-process MediaSessionCompat (reached through its token), registers callbacks with it, and
 * passes transport controls ({@link TransportControls}) to the session's callback. Also keeps the store of each
 * activity's controller.
 */
public class MediaControllerCompat {
    private static final Map<Activity, MediaControllerCompat> activityControllers = new WeakHashMap<>();

    private final MediaSessionCompat session;
    private final TransportControls transportControls;

    public MediaControllerCompat(Context context, MediaSessionCompat.Token token) {
        session = token.session;
        transportControls = new TransportControls(session);
    }

    public static void setMediaController(Activity activity, MediaControllerCompat controller) {
        activityControllers.put(activity, controller);
    }

    public static MediaControllerCompat getMediaController(Activity activity) {
        return activityControllers.get(activity);
    }

    public PlaybackStateCompat getPlaybackState() {
        return session.state;
    }

    public MediaMetadataCompat getMetadata() {
        return session.metadata;
    }

    /** The session's extras. */
    public Bundle getExtras() {
        return session.extras;
    }

    /** Repeat mode, one of PlaybackStateCompat.REPEAT_MODE_*. */
    public int getRepeatMode() {
        return session.repeatMode;
    }

    /** Whether shuffle is on. */
    public boolean isShuffleModeEnabled() {
        return session.shuffle;
    }

    /** The session activity. */
    public PendingIntent getSessionActivity() {
        return session.sessionActivity;
    }

    /** Registers a callback (once) for the session's changes, delivered on the main thread. */
    public void registerCallback(Callback callback) {
        if (!session.released) {
            session.controllerCallbacks.addIfAbsent(callback);
        }
    }

    /** Unregisters a callback. */
    public void unregisterCallback(Callback callback) {
        session.controllerCallbacks.remove(callback);
    }

    public TransportControls getTransportControls() {
        return transportControls;
    }

    /** Callback for the session's changes; all empty by default. */
    public static class Callback {
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
        }

        public void onMetadataChanged(MediaMetadataCompat metadata) {
        }

        public void onSessionDestroyed() {
        }
    }

    /** Transport controls: each calls the session's callback. */
    public static class TransportControls {
        private static final MediaSessionCompat.Callback NONE = new MediaSessionCompat.Callback();
        private final MediaSessionCompat session;

        TransportControls(MediaSessionCompat session) {
            this.session = session;
        }

        private MediaSessionCompat.Callback callback() {
            return session.callback != null ? session.callback : NONE;
        }

        /** Play. */
        public void play() {
            callback().onPlay();
        }

        /** Pause. */
        public void pause() {
            callback().onPause();
        }

        /** Stop. */
        public void stop() {
            callback().onStop();
        }

        /** Fast forward. */
        public void fastForward() {
            callback().onFastForward();
        }

        /** Skip to next. */
        public void skipToNext() {
            callback().onSkipToNext();
        }

        /** Rewind. */
        public void rewind() {
            callback().onRewind();
        }

        /** Skip to previous. */
        public void skipToPrevious() {
            callback().onSkipToPrevious();
        }

        /** Shuffle on or off. */
        public void setShuffleModeEnabled(boolean shuffle) {
            callback().onSetShuffleModeEnabled(shuffle);
        }

        /** Repeat mode. */
        public void setRepeatMode(int repeatMode) {
            callback().onSetRepeatMode(repeatMode);
        }

        /** Seek to a position in ms. */
        public void seekTo(long position) {
            callback().onSeekTo(position);
        }

        /** Play from a media id. */
        public void playFromMediaId(String mediaId, Bundle extras) {
            callback().onPlayFromMediaId(mediaId, extras);
        }

        /** Send a custom action. */
        public void sendCustomAction(String action, Bundle extras) {
            callback().onCustomAction(action, extras);
        }
    }
}
