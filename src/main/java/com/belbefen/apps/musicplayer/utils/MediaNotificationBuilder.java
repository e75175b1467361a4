/*
 * Builds a media-style notification from a media session's current metadata and playback state,
 * wiring every button and the dismiss gesture to media-button pending intents. buildNotification
 * takes text, icons and the session activity from the controller. It then adds four actions in a
 * fixed order through createAction and attaches a MediaStyle tied to the session token. The
 * builder is returned unbuilt, so the caller still builds and posts it.
 */
package com.belbefen.apps.musicplayer.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;

import com.belbefen.apps.musicplayer.R;

public class MediaNotificationBuilder {

    public static NotificationCompat.Builder buildNotification(Context context, MediaSessionCompat session) {
        MediaControllerCompat controller = session.getController();

        // The session must already hold metadata and a playback state; both are dereferenced
        // without null checks.
        MediaMetadataCompat mediaMetadata = controller.getMetadata();
        MediaDescriptionCompat description = mediaMetadata.getDescription();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setContentTitle(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setSmallIcon(R.drawable.music)
                .setLargeIcon(mediaMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART))
                .setShowWhen(false)
                .setContentIntent(controller.getSessionActivity())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                        PlaybackStateCompat.ACTION_STOP));

        notificationBuilder.addAction(createAction(context, R.drawable.previous, "Previous",
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        // Only STATE_PLAYING shows Pause; paused, buffering, stopped and every other state show
        // Play, so slot 1 always holds one of the two.
        if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            notificationBuilder.addAction(createAction(context, R.drawable.pause, "Pause",
                    PlaybackStateCompat.ACTION_PAUSE));
        } else {
            notificationBuilder.addAction(createAction(context, R.drawable.play, "Play",
                    PlaybackStateCompat.ACTION_PLAY));
        }
        notificationBuilder.addAction(createAction(context, R.drawable.next, "Next",
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT));


        notificationBuilder.addAction(createAction(context, R.drawable.stop, "Stop",
                PlaybackStateCompat.ACTION_STOP));

        NotificationCompat.MediaStyle mediaStyle = new NotificationCompat.MediaStyle();
        // Indices follow the addAction order: 0 is Previous, 1 is Play or Pause and 2 is Next, so
        // Stop appears only in the expanded view.
        mediaStyle.setShowActionsInCompactView(0, 1, 2);
        mediaStyle.setShowCancelButton(true);
        // Swiping the notification away and pressing the cancel button both send ACTION_STOP.
        mediaStyle.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                PlaybackStateCompat.ACTION_STOP));
        mediaStyle.setMediaSession(session.getSessionToken());
        notificationBuilder.setStyle(mediaStyle);
        return notificationBuilder;
    }

    private static android.support.v4.app.NotificationCompat.Action createAction(Context context, int icon, String title, long actionCode) {
        // Each action's intent carries actionCode as a media-button event.
        PendingIntent intent = MediaButtonReceiver.buildMediaButtonPendingIntent(context, actionCode);
        return new android.support.v4.app.NotificationCompat.Action(icon, title, intent);
    }
}
