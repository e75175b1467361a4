package android.support.v4.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the support library's MediaBrowserCompat, written from this app's calls: binds a
 * MediaBrowserServiceCompat with Context.bindService, reaches it in-process through the binder its
 * onBind returns, gets the root and the session token, then reports the connection. Subscribing
 * asks the service for a parent's children; answers arrive on the main thread.
 */
public class MediaBrowserCompat {
    private final Context context;
    private final ComponentName serviceComponent;
    private final ConnectionCallback callback;
    private final Bundle rootHints;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, SubscriptionCallback> subscriptions = new HashMap<>();
    private MediaBrowserServiceCompat service;
    private MediaSessionCompat.Token sessionToken;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Anything but the service's own binder (e.g. null) fails the connection quietly.
            if (!bound || service != null || !(binder instanceof MediaBrowserServiceCompat.ServiceBinder)) {
                return;
            }
            MediaBrowserServiceCompat s = ((MediaBrowserServiceCompat.ServiceBinder) binder).service;
            if (s.connect(context.getPackageName(), Process.myUid(), rootHints) == null) {
                return;
            }
            service = s;
            sessionToken = s.getSessionToken();
            callback.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            sessionToken = null;
            subscriptions.clear();
        }
    };

    public MediaBrowserCompat(Context context, ComponentName serviceComponent, ConnectionCallback callback, Bundle rootHints) {
        this.context = context;
        this.serviceComponent = serviceComponent;
        this.callback = callback;
        this.rootHints = rootHints;
    }

    /** Binds the service; the callback's onConnected() follows once it answered. */
    public void connect() {
        if (!bound) {
            Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(serviceComponent);
            bound = true;
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void disconnect() {
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
        service = null;
        sessionToken = null;
        subscriptions.clear();
    }

    public boolean isConnected() {
        return service != null;
    }

    public MediaSessionCompat.Token getSessionToken() {
        return sessionToken;
    }

    /**
     * Subscribes: asks the service for the children of parentId with these options and hands
     * them to the callback on the main thread, unless unsubscribed or resubscribed meanwhile.
     */
    public void subscribe(final String parentId, final Bundle options, final SubscriptionCallback subscriber) {
        if (service == null) {
            return;
        }
        subscriptions.put(parentId, subscriber);
        service.loadChildren(parentId, options, rootHints, new MediaBrowserServiceCompat.Result<List<MediaItem>>() {
            @Override
            void onResult(final List<MediaItem> children) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (subscriptions.get(parentId) == subscriber) {
                            subscriber.onChildrenLoaded(parentId, children, options);
                        }
                    }
                });
            }
        });
    }

    /** Unsubscribes from parentId. */
    public void unsubscribe(String parentId) {
        subscriptions.remove(parentId);
    }

    /** Connection callback. */
    public static class ConnectionCallback {
        public void onConnected() {
        }
    }

    /** Subscription callback. */
    public static class SubscriptionCallback {
        public void onChildrenLoaded(String parentId, List<MediaItem> children, Bundle options) {
        }
    }

    /** A browsable or playable item. */
    public static class MediaItem {
        public static final int FLAG_BROWSABLE = 1;
        public static final int FLAG_PLAYABLE = 2;

        private final MediaDescriptionCompat description;
        private final int flags;

        public MediaItem(MediaDescriptionCompat description, int flags) {
            this.description = description;
            this.flags = flags;
        }

        public MediaDescriptionCompat getDescription() {
            return description;
        }

        public boolean isBrowsable() {
            return (flags & FLAG_BROWSABLE) != 0;
        }

        public boolean isPlayable() {
            return (flags & FLAG_PLAYABLE) != 0;
        }

        public String getMediaId() {
            return description.getMediaId();
        }

        @Override
        public String toString() {
            return "MediaItem{" + flags + ", " + description + "}";
        }
    }
}
