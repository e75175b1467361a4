/*
 * The Builder constructor creates a low-importance "playback" channel when it is missing, which
 * the library's NotificationCompat.Builder never does; there the app must create its channels
 * itself.
 */
package android.support.v7.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Stand-in for the support library's NotificationCompat (v7), written from this app's calls: the
 * Builder and MediaStyle hand everything to the framework's Notification.Builder and
 * Notification.MediaStyle, so build() gives a framework Notification with its actions.
 */
public class NotificationCompat extends android.support.v4.app.NotificationCompat {
    public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;
    /** From Android 8 a notification is shown only through a channel; the app's go to this one. */
    private static final String CHANNEL_ID = "playback";

    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
            }
            mBuilder = new Notification.Builder(context, CHANNEL_ID);
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            mBuilder.addAction(icon, title, intent);
            return this;
        }

        public Builder addAction(android.support.v4.app.NotificationCompat.Action action) {
            mBuilder.addAction(action);
            return this;
        }

        public Builder setStyle(MediaStyle style) {
            mBuilder.setStyle(style.mStyle);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setVisibility(int visibility) {
            mBuilder.setVisibility(visibility);
            return this;
        }

        public Builder setUsesChronometer(boolean b) {
            mBuilder.setUsesChronometer(b);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setSubText(CharSequence text) {
            mBuilder.setSubText(text);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setShowWhen(boolean show) {
            mBuilder.setShowWhen(show);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            mBuilder.setDeleteIntent(intent);
            return this;
        }

        public Builder setWhen(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            mBuilder.setOngoing(ongoing);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }

    /**
     * The framework's media style. The session token is a MediaSessionCompat one, which the
     * framework style cannot take, and the cancel button predates it; those calls keep nothing.
     */
    public static class MediaStyle {
        final Notification.MediaStyle mStyle = new Notification.MediaStyle();

        public MediaStyle setShowActionsInCompactView(int... actions) {
            mStyle.setShowActionsInCompactView(actions);
            return this;
        }

        /**
         * The token is dropped, so the built notification is not linked to the media session,
         * while the library's MediaStyle puts the session token into the notification.
         */
        public MediaStyle setMediaSession(MediaSessionCompat.Token token) {
            return this;
        }

        public MediaStyle setShowCancelButton(boolean show) {
            return this;
        }

        public MediaStyle setCancelButtonIntent(PendingIntent intent) {
            return this;
        }
    }
}
