/*
 * Keeps a media-style notification in step with the playback session of a MusicService and turns
 * its button taps back into transport commands. The constructor connects a media controller to the
 * service's session token and prepares one broadcast PendingIntent per button. startNotification
 * builds the first notification, registers the controller callback and this receiver, and puts the
 * service in the foreground. After that, playback state and metadata changes rebuild and repost
 * the notification, a stopped or empty state calls stopNotification, and a destroyed session
 * reconnects to the service's current token. isStarted is the flag shared by registration,
 * callback re-registration and the late large-icon update.
 */
package com.belbefen.apps.musicplayer.playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.a.a.h.b.j;
import com.a.a.l;
import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.activities.FullScreenPlayerActivity;
import com.belbefen.apps.musicplayer.model.AppLog;
import com.belbefen.apps.musicplayer.services.MusicService;

public class MediaNotificationManager extends BroadcastReceiver {
    private static final String TAG = AppLog.makeLogTag(MediaNotificationManager.class);

    /**
     * Every post, startForeground and cancel uses this one id, so each rebuild replaces the
     * notification already shown.
     */
    private static final int NOTIFICATION_ID = 412;
    /**
     * All the pending intents share this code; the broadcast ones stay apart because their actions
     * differ, and the content intent because its target differs.
     */
    private static final int REQUEST_CODE = 100;

    public static final String ACTION_PAUSE = "com.example.android.uamp.pause";
    public static final String ACTION_PLAY = "com.example.android.uamp.play";
    public static final String ACTION_PREV = "com.example.android.uamp.prev";
    public static final String ACTION_NEXT = "com.example.android.uamp.next";
    public static final String ACTION_STOP_CAST = "com.example.android.uamp.stop_cast";

    private final MusicService service;


    private MediaSessionCompat.Token sessionToken;
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.TransportControls transportControls;

    /**
     * buildNotification returns null until both this and metadata are set.
     */
    private PlaybackStateCompat playbackState;
    private MediaMetadataCompat metadata;

    /**
     * True between a successful startNotification and stopNotification; it stops the callback and
     * receiver from being registered twice.
     */
    private boolean isStarted = false;

    private final NotificationManagerCompat notificationManager;

    private final PendingIntent pauseIntent;
    private final PendingIntent playIntent;
    private final PendingIntent prevIntent;
    private final PendingIntent nextIntent;
    private final PendingIntent stopCastIntent;

    private final MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            playbackState = state;
            Log.d(TAG, "Received new playback state" + state);
            // Stopped or none removes the notification and the foreground state; any other state,
            // paused included, reposts it so the play/pause button and timer follow.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE) {
                stopNotification();
            } else {
                Notification notification = buildNotification();

                // Null means metadata is not known yet, so nothing is posted until it arrives.
                if (notification != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            MediaNotificationManager.this.metadata = metadata;
            Log.d(TAG, "Received new metadata " + metadata);
            Notification notification = buildNotification();
            if (notification != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            Log.d(TAG, "Session was destroyed, resetting to the new session token");
            // Reconnects to the token the service now holds; updateSessionToken registers this
            // callback on the new controller only when isStarted is set. A RemoteException is
            // swallowed, which leaves the previous controller in place.
            try {
                updateSessionToken();
            } catch (RemoteException e) {

            }
        }
    };

    public MediaNotificationManager(MusicService service) throws RemoteException {
        this.service = service;
        // Runs before the pending intents exist, and startNotification needs the controller made
        // here, so the service must already have a session token.
        updateSessionToken();
        notificationManager = NotificationManagerCompat.from(service);
        String pkg = this.service.getPackageName();

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same action, and
        // setPackage limits the broadcast to this app.
        pauseIntent = PendingIntent.getBroadcast(this.service, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        playIntent = PendingIntent.getBroadcast(this.service, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        prevIntent = PendingIntent.getBroadcast(this.service, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        nextIntent = PendingIntent.getBroadcast(this.service, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        stopCastIntent = PendingIntent.getBroadcast(this.service, REQUEST_CODE,
                new Intent(ACTION_STOP_CAST).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);

        // Removes every notification this app has posted, so none is left over before
        // startNotification posts its own.
        notificationManager.cancelAll();
    }

    public void startNotification() {
        // Reads metadata and state directly, because the callback is not registered yet. If either
        // is missing, nothing is registered and isStarted stays false, so a later call can try
        // again.
        if (!isStarted) {
            metadata = mediaController.getMetadata();
            playbackState = mediaController.getPlaybackState();
            Notification notification = buildNotification();

            if (notification != null) {
                mediaController.registerCallback(callback);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_NEXT);
                intentFilter.addAction(ACTION_PAUSE);
                intentFilter.addAction(ACTION_PLAY);
                intentFilter.addAction(ACTION_PREV);
                intentFilter.addAction(ACTION_STOP_CAST);

                service.registerReceiver(this, intentFilter);
                // The same id ties the foreground state of the service to this notification.
                service.startForeground(NOTIFICATION_ID, notification);
                isStarted = true;
            }
        }
    }

    public void stopNotification() {
        if (isStarted) {
            // Cleared first, so that an icon arriving late or a build that is still running no
            // longer treats the notification as shown.
            isStarted = false;
            mediaController.unregisterCallback(callback);
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; catching it lets stopForeground still run.
                notificationManager.cancel(NOTIFICATION_ID);
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {

            }
            service.stopForeground(true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        AppLog.debug(TAG, "Received intent with action " + action);
        // The filter registered in startNotification lets only the five actions below through.
        // Stop-cast goes to the service as a start command instead of through the transport
        // controls.
        switch (action) {
            case ACTION_PAUSE:
                transportControls.pause();
                break;
            case ACTION_PLAY:
                transportControls.play();
                break;
            case ACTION_NEXT:
                transportControls.skipToNext();
                break;
            case ACTION_PREV:
                transportControls.skipToPrevious();
                break;
            case ACTION_STOP_CAST:
                final Intent i = new Intent(context, MusicService.class);
                i.setAction(MusicService.ACTION_CMD_KEY);
                i.putExtra(MusicService.CMD_NAME_KEY, MusicService.CMD_STOP_CASTING_VALUE);
                service.startService(i);
                break;
            default:
                AppLog.warn(TAG, "Unknown intent ignored. Action=", action);
        }
    }

    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = service.getSessionToken();
        // Changes controllers only when the token really changed: from null to a value, or to a
        // different value. Example: the same token leaves everything as it is, while a new token
        // removes the callback from the old controller and builds a new one. A change to null
        // keeps the old controller but without the callback.
        if ((sessionToken == null && freshToken != null) ||
                (sessionToken != null && !sessionToken.equals(freshToken))) {
            if (mediaController != null) {
                mediaController.unregisterCallback(callback);
            }
            sessionToken = freshToken;
            if (sessionToken != null) {
                mediaController = new MediaControllerCompat(service, sessionToken);
                transportControls = mediaController.getTransportControls();
                if (isStarted) {
                    mediaController.registerCallback(callback);
                }
            }
        }
    }

    /**
     * SINGLE_TOP reuses the player activity when it is already on top; the current description is
     * attached only when there is one.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(service, FullScreenPlayerActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (description != null) {
            openUI.putExtra(FullScreenPlayerActivity.CURRENT_MEDIA_DESCRIPTION_KEY, description);
        }
        return PendingIntent.getActivity(service, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Returns null unless metadata and playback state are both known. Previous and next appear
     * only when the state's actions allow them, play/pause always sits between them, and
     * stop-casting follows when a cast name is present; only play/pause is listed for the compact
     * view.
     */
    private Notification buildNotification() {
        Notification notification = null;
        Log.d(TAG, "updateNotificationMetadata. mMetadata=" + metadata);
        if (metadata != null && playbackState != null) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service);
            String iconUrl = null;
            Bitmap bitmap = null;

            // Index of the play/pause button among the actions shown in compact view
            int playPauseIndex = 0;
            // Example: when skip-to-previous is allowed, previous is action 0 and play/pause is
            // action 1, so the index becomes 1; otherwise play/pause is action 0.
            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
                notificationBuilder.addAction(R.drawable.previous, service.getString(R.string.label_previous),
                        prevIntent);
                playPauseIndex += 1;
            }

            // Must be added between previous and next so that playPauseIndex points at it.
            updatePlayPauseAction(notificationBuilder);

            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                notificationBuilder.addAction(R.drawable.next, service.getString(R.string.label_next),
                        nextIntent);
            }

            MediaDescriptionCompat description = metadata.getDescription();

            if (description.getIconUri() != null) {
                iconUrl = description.getIconUri().toString();
                // The bundled music drawable is shown at first, and the image at the icon uri is
                // applied later by loadLargeIcon.
                bitmap = BitmapFactory.decodeResource(service.getResources(), R.drawable.music);
            }

            NotificationCompat.MediaStyle mediaStyle = new NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(playPauseIndex)
                    .setMediaSession(sessionToken);

            // The chronometer setting here is overridden by updatePlaybackState before build.
            notificationBuilder.setStyle(mediaStyle)
                    .setSmallIcon(R.drawable.music)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setUsesChronometer(true)
                    .setContentIntent(createContentIntent(description))
                    .setContentTitle(description.getTitle())
                    .setLargeIcon(bitmap);

            // A cast name in the controller's extras adds a subtitle and a stop-casting button
            // after next.
            if (mediaController != null && mediaController.getExtras() != null) {
                final String castName = mediaController.getExtras().getString(MusicService.CAST_NAME_KEY);
                if (castName != null) {
                    notificationBuilder.setSubText(service.getResources().
                            getString(R.string.casting_to_device, castName));
                    notificationBuilder.addAction(R.drawable.stop, service.getString(R.string.stop_casting), stopCastIntent);
                }
            }

            // When the notification has not been started yet, this also calls stopForeground
            // before the notification is built.
            updatePlaybackState(notificationBuilder);

            if (iconUrl != null) {
                loadLargeIcon(iconUrl, notificationBuilder);
            }

            notification = notificationBuilder.build();
        }

        return notification;
    }

    private void updatePlayPauseAction(NotificationCompat.Builder builder) {
        Log.d(TAG, "updatePlayPauseAction");
        String playPauseLabel;
        int icon;
        PendingIntent playPauseIntent;
        // Any state other than playing, such as paused or buffering, shows the play button and
        // sends ACTION_PLAY.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            playPauseLabel = service.getString(R.string.label_pause);
            icon = R.drawable.pause;
            playPauseIntent = pauseIntent;
        } else {
            playPauseLabel = service.getString(R.string.label_play);
            icon = R.drawable.play;
            playPauseIntent = playIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, playPauseLabel, playPauseIntent));
    }

    private void updatePlaybackState(NotificationCompat.Builder notificationBuilder) {
        Log.d(TAG, "updateNotificationPlaybackState. mPlaybackState=" + playbackState);
        if (playbackState != null && isStarted) {
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING &&
                    playbackState.getPosition() >= 0) {
                // Setting when to now minus the position makes the chronometer count up from the
                // current position; for example, at a position of 30000 ms the timer starts at
                // 0:30.
                notificationBuilder.setWhen(System.currentTimeMillis() - playbackState.getPosition())
                        .setShowWhen(true)
                        .setUsesChronometer(true);
            } else {
                Log.d(TAG, "updateNotificationPlaybackState. hiding playback position");
                notificationBuilder.setWhen(0).setShowWhen(false).setUsesChronometer(false);
            }

            // Ongoing only while playing, so a paused notification can be swiped away.
            notificationBuilder.setOngoing(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING);
        } else {
            Log.d(TAG, "updateNotificationPlaybackState. cancelling notification!");
            // Also reached on the first build inside startNotification, where isStarted is still
            // false; startForeground then follows, so the service still ends up in the foreground.
            service.stopForeground(true);
        }
    }

    /**
     * The callback below can run after buildNotification has returned and the notification has
     * been posted, so it checks again that the same track is still shown.
     */
    private void loadLargeIcon(final String iconUrl, final NotificationCompat.Builder builder) {
        l.c(service.getApplicationContext()).a(iconUrl).j().b(new j<Bitmap>() {
            @Override
            public void a(Bitmap resource, com.a.a.h.a.c<? super Bitmap> glideAnimation) {
                // Only apply the bitmap if the notification is still shown and the track has not
                // changed while loading
                if (isStarted && metadata != null && metadata.getDescription().getIconUri() != null &&
                        metadata.getDescription().getIconUri().toString().equals(iconUrl)) {
                    // Changes this builder and reposts under the same id, which replaces the
                    // notification with one carrying the loaded bitmap.
                    builder.setLargeIcon(resource);
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            }
        });
    }
}
