package android.support.v4.media.session;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the support library's MediaSessionCompat, written from this app's calls. Plain
 * Java, in-process: the session keeps its playback state, metadata, queue, shuffle and repeat
 * mode, extras and session activity, and tells every registered controller callback of a change
 * on the main thread; its controllers' transport controls call its {@link Callback}.
 */
public class MediaSessionCompat {
    public static final int FLAG_HANDLES_MEDIA_BUTTONS = 1;
    public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = 2;

    private final Context context;
    private final Token token = new Token(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final CopyOnWriteArrayList<MediaControllerCompat.Callback> controllerCallbacks = new CopyOnWriteArrayList<>();
    private MediaControllerCompat controller;
    Callback callback;
    int flags;
    boolean active;
    boolean released;
    PlaybackStateCompat state;
    MediaMetadataCompat metadata;
    List<QueueItem> queue;
    CharSequence queueTitle;
    boolean shuffle;
    int repeatMode;
    Bundle extras;
    PendingIntent sessionActivity;

    public MediaSessionCompat(Context context, String tag) {
        this(context, tag, null, null);
    }

    public MediaSessionCompat(Context context, String tag, ComponentName mediaButtonReceiver, PendingIntent mediaButtonIntent) {
        this.context = context;
    }

    /** Sets the FLAG_* flags. */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Token getSessionToken() {
        return token;
    }

    /** Sets the session activity. */
    public void setSessionActivity(PendingIntent pi) {
        sessionActivity = pi;
        changed();
    }

    /** Sets whether the session is active. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Releases the session: controllers' callbacks hear onSessionDestroyed. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        callback = null;
        for (final MediaControllerCompat.Callback cb : controllerCallbacks) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSessionDestroyed();
                }
            });
        }
        controllerCallbacks.clear();
    }

    public void setPlaybackState(final PlaybackStateCompat state) {
        this.state = state;
        changed();
    }

    public void setMetadata(final MediaMetadataCompat metadata) {
        this.metadata = metadata;
        for (final MediaControllerCompat.Callback cb : controllerCallbacks) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (controllerCallbacks.contains(cb)) {
                        cb.onMetadataChanged(metadata);
                    }
                }
            });
        }
    }

    public void setQueue(List<QueueItem> queue) {
        this.queue = queue;
        changed();
    }

    public void setQueueTitle(CharSequence title) {
        this.queueTitle = title;
        changed();
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
        changed();
    }

    /** Sets the shuffle mode. */
    public void setShuffleModeEnabled(boolean shuffle) {
        this.shuffle = shuffle;
        changed();
    }

    /** Sets the repeat mode, one of PlaybackStateCompat.REPEAT_MODE_*. */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        changed();
    }

    /** This session's controller. */
    public MediaControllerCompat getController() {
        if (controller == null) {
            controller = new MediaControllerCompat(context, token);
        }
        return controller;
    }

    /**
     * The state, or anything shown beside it (queue, modes, extras, activity), changed: the
     * controllers' callbacks get the current playback state, if there is one.
     */
    private void changed() {
        final PlaybackStateCompat current = state;
        if (current == null) {
            return;
        }
        for (final MediaControllerCompat.Callback cb : controllerCallbacks) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (controllerCallbacks.contains(cb)) {
                        cb.onPlaybackStateChanged(current);
                    }
                }
            });
        }
    }

    /** Identifies a session; controllers made from it reach the session in-process. */
    public static final class Token {
        final MediaSessionCompat session;

        Token(MediaSessionCompat session) {
            this.session = session;
        }
    }

    /** An item of the queue. */
    public static class QueueItem {
        private final MediaDescriptionCompat description;
        private final long id;

        public QueueItem(MediaDescriptionCompat description, long id) {
            this.description = description;
            this.id = id;
        }

        /** Description. */
        public MediaDescriptionCompat getDescription() {
            return description;
        }

        /** Queue id. */
        public long getQueueId() {
            return id;
        }
    }

    /** What the session does for its controllers' transport controls; all empty by default. */
    public static class Callback {
        /** Play. */
        public void onPlay() {
        }

        /** Pause. */
        public void onPause() {
        }

        /** Stop. */
        public void onStop() {
        }

        /** Skip to next. */
        public void onSkipToNext() {
        }

        /** Skip to previous. */
        public void onSkipToPrevious() {
        }

        /** Fast forward. */
        public void onFastForward() {
        }

        /** Rewind. */
        public void onRewind() {
        }

        /** Seek to a position in ms. */
        public void onSeekTo(long position) {
        }

        /** Play from a media id. */
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
        }

        /** Custom action. */
        public void onCustomAction(String action, Bundle extras) {
        }

        /** Set shuffle mode. */
        public void onSetShuffleModeEnabled(boolean shuffle) {
        }

        /** Set repeat mode. */
        public void onSetRepeatMode(int repeatMode) {
        }
    }
}
