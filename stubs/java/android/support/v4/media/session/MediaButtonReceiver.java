/*
 * handleIntent turns a down key event into a transport control, and buildMediaButtonPendingIntent
 * builds the broadcast that comes back to this receiver.
 */
package android.support.v4.media.session;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.KeyEvent;

import java.util.List;

/**
 * Stand-in for the support library's MediaButtonReceiver, written from this app's calls: turns a
 * media-button intent into the session's matching transport control, builds the PendingIntent
 * that delivers an action's media button, and as a receiver hands media-button intents to the
 * app's service.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * The support library throws IllegalStateException unless exactly one service matches, and it
     * connects to a browser service instead of starting it; this starts the first match or does
     * nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The app's service that takes media buttons, else its media browser service.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(context.getPackageName()), 0);
        if (services.isEmpty()) {
            services = context.getPackageManager().queryIntentServices(
                    new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setPackage(context.getPackageName()), 0);
        }
        if (!services.isEmpty()) {
            intent.setComponent(new ComponentName(context, services.get(0).serviceInfo.name));
            context.startService(intent);
        }
    }

    public static void handleIntent(MediaSessionCompat session, Intent intent) {
        if (session == null || intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        MediaControllerCompat controller = session.getController();
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                controls.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                controls.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                PlaybackStateCompat state = controller.getPlaybackState();
                if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    controls.pause();
                } else {
                    controls.play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                controls.skipToNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                controls.skipToPrevious();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                controls.stop();
                break;
        }
    }

    /** A PendingIntent broadcasting the media button of a PlaybackStateCompat ACTION_*, or null. */
    public static PendingIntent buildMediaButtonPendingIntent(Context context, long action) {
        int keyCode;
        if (action == PlaybackStateCompat.ACTION_PLAY) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
        } else if (action == PlaybackStateCompat.ACTION_PAUSE) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
        } else if (action == PlaybackStateCompat.ACTION_PLAY_PAUSE) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        } else if (action == PlaybackStateCompat.ACTION_SKIP_TO_NEXT) {
            keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
        } else if (action == PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        } else if (action == PlaybackStateCompat.ACTION_STOP) {
            keyCode = KeyEvent.KEYCODE_MEDIA_STOP;
        } else {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(context, MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
