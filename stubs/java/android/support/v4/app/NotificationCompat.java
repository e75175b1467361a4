package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;

/** Stand-in for the support library's NotificationCompat (v4), written from this app's calls: it holds Action. */
public class NotificationCompat {
    /** A notification button: the framework's action, so it can be read back from the posted notification. */
    public static class Action extends Notification.Action {
        public Action(int icon, CharSequence title, PendingIntent intent) {
            super(icon, title, intent);
        }
    }
}
