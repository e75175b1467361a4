/*
 * Runs the app's media browser service. It builds a MediaSessionCompat that takes its callback
 * from PlaybackManager, publishes the session token to browser clients, and passes every browse
 * request to MusicProvider.queryMedia under the single root "__ROOT__". MetadataLoader results
 * come back through an anonymous listener and are written into the session's metadata and queue.
 * PlaybackManager reports through the PlaybackCallback methods here, which switch the session on
 * or off, refresh the notification and start the service. A ServiceHandler message is rescheduled
 * on each start command and each playback stop, and it ends the service 30 seconds later if
 * nothing is playing; playback start cancels it.
 */
package com.belbefen.apps.musicplayer.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.activities.FullScreenPlayerActivity;
import com.belbefen.apps.musicplayer.playback.MediaNotificationManager;
import com.belbefen.apps.musicplayer.playback.MetadataLoader;
import com.belbefen.apps.musicplayer.playback.PlaybackHelper;
import com.belbefen.apps.musicplayer.playback.PlaybackManager;
import com.belbefen.apps.musicplayer.providers.MusicProvider;

import java.lang.ref.WeakReference;
import java.util.List;

public class MusicService extends MediaBrowserServiceCompat implements
        PlaybackManager.PlaybackCallback {

    private static final String TAG = MusicService.class.getSimpleName();

    /**
     * Intents with action ACTION_CMD_KEY carry one of these values under CMD_NAME_KEY, and
     * onStartCommand compares them with equals. An intent with any other action goes to
     * media-button handling instead.
     */
    public static final String CMD_NAME_KEY = "CMD_NAME";
    public static final String CMD_PAUSE_VALUE = "CMD_PAUSE";
    public static final String CMD_STOP_CASTING_VALUE = "CMD_STOP_CASTING";
    public static final String ACTION_CMD_KEY = "com.example.android.uamp.ACTION_CMD";
    public static final String CAST_NAME_KEY = "com.example.android.uamp.CAST_NAME";

    /**
     * Idle time after a start command or a playback stop before ServiceHandler checks whether to
     * call stopSelf.
     */
    private static final int STOP_DELAY_MS = 30000;

    private MusicProvider musicProvider;
    private PlaybackManager playbackManager;
    private MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationManager;

    /**
     * Shared by onStartCommand, onPlaybackStart, onPlaybackStop and onDestroy. Each of them clears
     * the queue before posting, so at most one delayed stop is ever pending.
     */
    private final ServiceHandler delayedStopHandler = new ServiceHandler(this);

    private Bundle extras;

    private boolean casting;
    private BroadcastReceiver receiver;

    private MediaRouter mediaRouter;

    @Override
    public void onCreate() {
        super.onCreate();

        musicProvider = new MusicProvider(this, null);

        // The listener reads the mediaSession and playbackManager fields when a callback fires,
        // not when the listener is created, so results go to whatever those fields hold at that
        // moment.
        MetadataLoader metadataLoader = new MetadataLoader(musicProvider, this, new MetadataLoader.MetadataListener() {
            @Override
            public void onMetadataLoaded(MediaMetadataCompat mediaMetadata) {
                mediaSession.setMetadata(mediaMetadata);
            }

            @Override
            public void onMetadataError() {
                playbackManager.showError(getString(R.string.error_no_metadata));
            }

            @Override
            public void onIndexError(int index) {
                // An index error only clears the error shown by PlaybackManager; no metadata or
                // queue is pushed.
                playbackManager.clearError();
            }

            @Override
            public void onQueueLoaded(String title, List<MediaSessionCompat.QueueItem> queue) {
                mediaSession.setQueue(queue);
                mediaSession.setQueueTitle(title);
            }
        });

        PlaybackHelper playbackHelper = new PlaybackHelper(this, musicProvider);
        // PlaybackManager is built before the session so that its session callback is ready to
        // register as soon as the session exists.
        playbackManager = new PlaybackManager(this, getResources(), musicProvider, metadataLoader, playbackHelper);

        // Start a new MediaSession
        mediaSession = new MediaSessionCompat(this, "MusicService");
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(playbackManager.getSessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Context context = getApplicationContext();
        Intent intent = new Intent(context, FullScreenPlayerActivity.class);
        // The session activity opens FullScreenPlayerActivity. FLAG_UPDATE_CURRENT reuses any
        // existing PendingIntent with this request code and replaces its extras.
        PendingIntent pi = PendingIntent.getActivity(context, 99 /*request code*/,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pi);

        playbackManager.setMediaSession(mediaSession);

        playbackManager.showError(null);

        try {
            // A RemoteException is rethrown unchecked so that service creation fails, rather than
            // continuing with a null notificationManager that onDestroy and updateNotification
            // would dereference.
            notificationManager = new MediaNotificationManager(this);

        } catch (RemoteException e) {
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }

        GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);

        mediaRouter = MediaRouter.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // A sticky restart delivers a null intent. That intent skips command handling but still
        // schedules the delayed stop below.
        if (startIntent != null) {
            String action = startIntent.getAction();
            String command = startIntent.getStringExtra(CMD_NAME_KEY);
            if (ACTION_CMD_KEY.equals(action)) {
                if (CMD_PAUSE_VALUE.equals(command)) {
                    playbackManager.pause();
                }
                else if (CMD_STOP_CASTING_VALUE.equals(command)) {
                }
            }
            else {
                // Try to handle the intent as a media button event wrapped by MediaButtonReceiver
                MediaButtonReceiver.handleIntent(mediaSession, startIntent);
            }
        }

        // Reset the delay handler to enqueue a message to stop the service if
        // nothing is playing.
        delayedStopHandler.removeCallbacksAndMessages(null);
        // Rescheduling on every start request means a start that never leads to playback still
        // ends the service after the delay.
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY_MS);
        // If the process is killed, the service is recreated and called again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Playback stops and the notification is removed first. Clearing the handler then keeps a
        // queued message from calling stopSelf after destroy, and the session is released last.
        playbackManager.stop(null);
        notificationManager.stopNotification();
        delayedStopHandler.removeCallbacksAndMessages(null);
        mediaSession.release();
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                        Bundle rootHints) {
        // Every caller gets the same root id with no extras, whatever its package or uid, and
        // passes it back as parentId to onLoadChildren.
        return new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result,
                               @NonNull Bundle options) {
        // MusicProvider receives the Result object itself, so it decides when and what is sent
        // back to the client.
        musicProvider.queryMedia(parentId, result, options);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Forwards the current browser's root hints as options, so both overloads reach the same
        // query.
        onLoadChildren(parentId, result, getBrowserRootHints());
    }

    @Override
    public void onPlaybackStart() {
        // Marks the session active while playing and cancels any pending idle stop, since playback
        // has now begun.
        mediaSession.setActive(true);
        delayedStopHandler.removeCallbacksAndMessages(null);

        // Keeps the service running after bound clients disconnect.
        startService(new Intent(getApplicationContext(), MusicService.class));
    }

    @Override
    public void onPlaybackStop() {
        mediaSession.setActive(false);

        // Reset the delayed stop handler, so after STOP_DELAY_MS it will be executed again,
        // potentially stopping the service.
        delayedStopHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY_MS);
        // Drops foreground status and removes its notification; the service itself stays alive
        // until the delayed check stops it.
        stopForeground(true);
    }

    @Override
    public void updateNotification() {
        // Every refresh request from PlaybackManager goes through startNotification.
        notificationManager.startNotification();
    }

    @Override
    public void updatePlaybackState(PlaybackStateCompat state) {
        mediaSession.setPlaybackState(state);
    }

    /**
     * A simple handler that stops the service if playback is not active (playing)
     */
    private static class ServiceHandler extends Handler {
        /**
         * The weak reference stops a message waiting in the queue from holding a destroyed service
         * in memory.
         */
        private final WeakReference<MusicService> serviceRef;

        private ServiceHandler(MusicService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored. The service stops only when it is still reachable, a
            // playback object exists, and that playback reports it is not playing.
            MusicService service = serviceRef.get();
            if (service != null && service.playbackManager.getPlayback() != null
                    && !service.playbackManager.getPlayback().isPlaying()) {
                service.stopSelf();
            }
        }
    }

    MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.e("jdj", "djkjk");
        }
    };

    private void noOp() {


    }

    private void noOpAlternate() {

    }
}
