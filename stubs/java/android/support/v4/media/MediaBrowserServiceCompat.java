package android.support.v4.media;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

/**
 * Stand-in for the support library's MediaBrowserServiceCompat, written from this app's calls: a
 * Service whose binder hands MediaBrowserCompat the service itself, in-process.
 */
public class MediaBrowserServiceCompat extends Service {
    public static final String SERVICE_INTERFACE = "android.media.browse.MediaBrowserService";

    private MediaSessionCompat.Token sessionToken;
    private Bundle currentRootHints;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /** Null refuses the connection. */
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return null;
    }

    /** Defaults to the two-argument form. */
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result, Bundle options) {
        onLoadChildren(parentId, result);
    }

    /** Overridden by services that list children; a service that doesn't answers null. */
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(null);
    }

    /** Loads one item; answers null. */
    public void onLoadItem(String itemId, Result<MediaBrowserCompat.MediaItem> result) {
        result.sendResult(null);
    }

    public void setSessionToken(MediaSessionCompat.Token token) {
        sessionToken = token;
    }

    public MediaSessionCompat.Token getSessionToken() {
        return sessionToken;
    }

    /** Root hints of the browser whose request is being served. */
    public Bundle getBrowserRootHints() {
        return currentRootHints;
    }

    /** A browser connects: its root, or null if refused. */
    BrowserRoot connect(String pkg, int uid, Bundle rootHints) {
        Bundle old = currentRootHints;
        currentRootHints = rootHints;
        try {
            return onGetRoot(pkg, uid, rootHints);
        } finally {
            currentRootHints = old;
        }
    }

    /** A browser subscribes: asks for the children of parentId. */
    void loadChildren(String parentId, Bundle options, Bundle rootHints, Result<List<MediaBrowserCompat.MediaItem>> result) {
        Bundle old = currentRootHints;
        currentRootHints = rootHints;
        try {
            onLoadChildren(parentId, result, options);
        } finally {
            currentRootHints = old;
        }
    }

    /** The binder onBind returns: it carries the service to MediaBrowserCompat. */
    static class ServiceBinder extends Binder {
        final MediaBrowserServiceCompat service;

        ServiceBinder(MediaBrowserServiceCompat service) {
            this.service = service;
        }
    }

    /** The root a browser gets. */
    public static class BrowserRoot {
        final String rootId;
        final Bundle extras;

        public BrowserRoot(String rootId, Bundle extras) {
            this.rootId = rootId;
            this.extras = extras;
        }
    }

    /**
     * A result the service answers with {@code sendResult(T)}, now or later: after
     * {@code detach()} the answer may come from another thread or a later call.
     */
    public static class Result<T> {
        Result() {
        }

        /** The answer will be sent later. */
        public void detach() {
        }

        public void sendResult(T result) {
            onResult(result);
        }

        void onResult(T result) {
        }
    }
}
