package android.support.v7.media;

import android.content.Context;

/** Stand-in for the support library's media router, written from MusicService's call: getInstance(ctx) only; the router does nothing. */
public final class MediaRouter {
    private static final MediaRouter INSTANCE = new MediaRouter();

    private MediaRouter() {}

    public static MediaRouter getInstance(Context context) {
        return INSTANCE;
    }
}
