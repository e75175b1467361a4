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
 * passes transport controls ({@link h}) to the session's callback. Also keeps the store of each
 * activity's controller.
 */
public class MediaControllerCompat {
    private static final Map<Activity, MediaControllerCompat> activityControllers = new WeakHashMap<>();

    private final MediaSessionCompat session;
    private final h transportControls;

    public MediaControllerCompat(Context context, MediaSessionCompat.Token token) {
        session = token.session;
        transportControls = new h(session);
    }

    public static void setMediaController(Activity activity, MediaControllerCompat controller) {
        activityControllers.put(activity, controller);
    }

    public static MediaControllerCompat getMediaController(Activity activity) {
        return activityControllers.get(activity);
    }

    /** Same as {@link #getMediaController(Activity)}. */
    public static MediaControllerCompat a(Activity activity) {
        return getMediaController(activity);
    }

    public PlaybackStateCompat getPlaybackState() {
        return session.state;
    }

    /** Same as {@link #getPlaybackState()}. */
    public PlaybackStateCompat b() {
        return getPlaybackState();
    }

    public MediaMetadataCompat getMetadata() {
        return session.metadata;
    }

    /** Same as {@link #getMetadata()}. */
    public MediaMetadataCompat c() {
        return getMetadata();
    }

    /** The session's extras. */
    public Bundle f() {
        return session.extras;
    }

    /** Repeat mode, one of PlaybackStateCompat.REPEAT_MODE_*. */
    public int h() {
        return session.repeatMode;
    }

    /** Whether shuffle is on. */
    public boolean i() {
        return session.shuffle;
    }

    /** The session activity. */
    public PendingIntent l() {
        return session.sessionActivity;
    }

    /** Registers a callback (once) for the session's changes, delivered on the main thread. */
    public void a(Callback callback) {
        if (!session.released) {
            session.controllerCallbacks.addIfAbsent(callback);
        }
    }

    /** Unregisters a callback. */
    public void b(Callback callback) {
        session.controllerCallbacks.remove(callback);
    }

    public h getTransportControls() {
        return transportControls;
    }

    /** Same as {@link #getTransportControls()}. */
    public h a() {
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

    /** Short twin of {@link Callback}. */
    public static class a extends Callback {
    }

    /** Transport controls: each calls the session's callback (whose letters differ). */
    public static class h {
        private static final MediaSessionCompat.Callback NONE = new MediaSessionCompat.Callback();
        private final MediaSessionCompat session;

        h(MediaSessionCompat session) {
            this.session = session;
        }

        private MediaSessionCompat.Callback callback() {
            return session.callback != null ? session.callback : NONE;
        }

        /** Play. */
        public void b() {
            callback().b();
        }

        /** Pause. */
        public void c() {
            callback().c();
        }

        /** Stop. */
        public void d() {
            callback().h();
        }

        /** Fast forward. */
        public void e() {
            callback().f();
        }

        /** Skip to next. */
        public void f() {
            callback().d();
        }

        /** Rewind. */
        public void g() {
            callback().g();
        }

        /** Skip to previous. */
        public void h() {
            callback().e();
        }

        /** Shuffle on or off. */
        public void a(boolean shuffle) {
            callback().a(shuffle);
        }

        /** Repeat mode. */
        public void a(int repeatMode) {
            callback().a(repeatMode);
        }

        /** Seek to a position in ms. */
        public void b(long position) {
            callback().b(position);
        }

        /** Play from a media id. */
        public void c(String mediaId, Bundle extras) {
            callback().c(mediaId, extras);
        }

        /** Send a custom action. */
        public void e(String action, Bundle extras) {
            callback().e(action, extras);
        }
    }
}
