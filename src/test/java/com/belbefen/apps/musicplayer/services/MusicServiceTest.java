/*
 * Tests MusicService through a MediaControllerCompat. Setup connects a browser, subscribes to All
 * songs from onConnected, and starts the third song. The tests then drive the service with
 * broadcasts the notification's buttons would send, with start-command intents and with a
 * media-button intent, and check the state, the title and the self-stop timing. connect and idle
 * are public static members.
 */
package com.belbefen.apps.musicplayer.services;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;

import com.belbefen.apps.musicplayer.host.Host;
import com.belbefen.apps.musicplayer.playback.MediaNotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE;
import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private Application app;
    private MediaControllerCompat controller;

    @Before
    public void playLowTide() throws Exception {
        app = RuntimeEnvironment.getApplication();
        List<MediaBrowserCompat.MediaItem> songs = new ArrayList<>();
        controller = connect(app, songs);
        // Index 2 is Low Tide, so next leads to City Rain and previous goes back to Low Tide.
        controller.getTransportControls().playFromMediaId(songs.get(2).getMediaId(), null);
        idle(300);
    }

    public static MediaControllerCompat connect(Application app, final List<MediaBrowserCompat.MediaItem> songs) throws Exception {
        Host.install(app);
        final MediaBrowserCompat.SubscriptionCallback loaded = new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children, Bundle options) {
                songs.addAll(children);
            }
        };
        // A one-element array lets the anonymous callback reach the browser it is passed to, which
        // subscribes only once connected.
        final MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(app, new ComponentName(app, MusicService.class), new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                browser[0].subscribe("content://com.belbefen.apps.chrome.providers.local.allAudio", new Bundle(), loaded);
            }
        }, null);
        browser[0].connect();
        // Polls up to 250 times, sleeping 20 ms and advancing 100 ms of looper time on each pass.
        for (int i = 0; i < 250 && songs.isEmpty(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        return new MediaControllerCompat(app, browser[0].getSessionToken());
    }

    /**
     * Advances the clock in 100 ms slices, rounding ms up to a multiple of 100: idle(150) runs two
     * slices, 200 ms in all, and idle(0) runs none.
     */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void send(Intent intent) {
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        idle(300);
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    private String title() {
        return controller.getMetadata().getString(METADATA_KEY_TITLE);
    }

    @Test // job 9: the notification's broadcasts control playback; stop-casting becomes the service's command
    public void notificationButtonsControlPlayback() {
        send(new Intent(MediaNotificationManager.ACTION_PAUSE));
        assertEquals(STATE_PAUSED, state());
        send(new Intent(MediaNotificationManager.ACTION_PLAY));
        assertEquals(STATE_PLAYING, state());
        send(new Intent(MediaNotificationManager.ACTION_NEXT));
        assertEquals("City Rain", title());
        send(new Intent(MediaNotificationManager.ACTION_PREV));
        assertEquals("Low Tide", title());
        send(new Intent(MediaNotificationManager.ACTION_STOP_CAST));
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent command = started.get(started.size() - 1);
        assertEquals(MusicService.class.getName(), command.getComponent().getClassName());
        assertEquals(MusicService.ACTION_CMD_KEY, command.getAction());
        assertEquals(MusicService.CMD_STOP_CASTING_VALUE, command.getStringExtra(MusicService.CMD_NAME_KEY));
        // Robolectric does not run started services, so the command is delivered by hand; stopping
        // casting leaves local playback PLAYING.
        Host.musicService.onStartCommand(command, 0, 1);
        assertEquals(STATE_PLAYING, state());
    }

    @Test // job 10: CMD_PAUSE pauses, a media button becomes the transport control, idle service stops after 30 s
    public void commandsMediaButtonsAndIdleStop() {
        MusicService service = Host.musicService;
        Intent pause = new Intent(MusicService.ACTION_CMD_KEY).putExtra(MusicService.CMD_NAME_KEY, MusicService.CMD_PAUSE_VALUE);
        service.onStartCommand(pause, 0, 1);
        idle(100);
        assertEquals(STATE_PAUSED, state());
        // A key-down for KEYCODE_MEDIA_NEXT should act like skipToNext.
        service.onStartCommand(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)), 0, 2);
        idle(300);
        assertEquals("City Rain", title());
        assertEquals(STATE_PLAYING, state());
        // 31 s of playing does not stop the service.
        idle(31000);
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.onStartCommand(pause, 0, 3);
        // After the pause, 29 s is still too early; 1.1 s more brings the total to 30.1 s, and the
        // service stops itself.
        idle(29000);
        assertFalse(shadowOf(service).isStoppedBySelf());
        idle(1100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
