/*
 * Exercises CastServiceCompat end to end. A MediaBrowserCompat connects to the service installed
 * by Host and subscribes to All songs. A MediaControllerCompat built from the browser's session
 * token then sends transport controls. Assertions read the controller's playback state and
 * metadata, the service's foreground notification through ShadowService, and the MediaPlayer
 * shadow kept by a create listener. press() replays a notification action by delivering the
 * service intent that the action starts.
 */
package com.belbefen.apps.musicplayer.services;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.belbefen.apps.musicplayer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastServiceCompatTest {
    private static final String ALL = "content://com.belbefen.apps.chrome.providers.local.allAudio";

    /**
     * File path of song 0; its media id is ALL + FIRST.
     */
    private static final String FIRST = "/sdcard/Music/Coastline/01 Morning Light.mp3";
    private Application app;
    private MediaBrowserCompat browser;
    private List<MediaBrowserCompat.MediaItem> songs;
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls controls;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before Host.install, so any player the service creates is captured.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        Host.install(app);
        browser = new MediaBrowserCompat(app, new ComponentName(app, CastServiceCompat.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        idle(0);
        final List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        browser.subscribe(ALL, new Bundle(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items, Bundle options) {
                children.addAll(items);
            }
        });
        // Polls up to 200 times with 10 ms sleeps until the song list arrives.
        for (int i = 0; i < 200 && children.isEmpty(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        songs = children;
        // The session token is only available once the browser has connected, which setUp waited
        // for above.
        controller = new MediaControllerCompat(app, browser.getSessionToken());
        controls = controller.getTransportControls();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String title() {
        return controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    /**
     * Asks for a status update before reading, then takes the position from the playback state.
     */
    private long position() {
        idle(0);
        controls.sendCustomAction(CastServiceCompat.ACTION_STATUS_UPDATE, null);
        return controller.getPlaybackState().getPosition();
    }

    /**
     * Plays by media id and allows 200 ms for the player to prepare and start.
     */
    private void play(int index) {
        controls.playFromMediaId(songs.get(index).getMediaId(), null);
        idle(200);
    }

    // Fires the notification's action: MediaButtonReceiver starts the service taking media buttons, as the host would.
    private void press(int action) throws Exception {
        // Action 1 is the Play/Pause button and action 2 is the button used as next. Robolectric
        // records started services without running them, so the last started intent is checked and
        // then passed to onStartCommand by hand.
        shadowOf(Host.castService).getLastForegroundNotification().actions[action].actionIntent.send();
        idle(0);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent button = started.get(started.size() - 1);
        assertEquals(CastServiceCompat.class.getName(), button.getComponent().getClassName());
        Host.castService.onStartCommand(button, 0, 1);
        idle(200);
    }

    // Job 13: browse a provider uri, play a media id, post the notification with placeholder art.
    @Test
    public void browsesPlaysAndNotifies() {
        assertTrue(browser.isConnected());
        assertEquals(Host.castService.getSessionToken(), browser.getSessionToken());
        assertEquals(6, songs.size());
        assertEquals(ALL + FIRST, songs.get(0).getMediaId());
        assertTrue(songs.get(0).isPlayable());
        play(0);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("Morning Light", title());
        ShadowService service = shadowOf(Host.castService);
        // The foreground notification is posted with id 31.
        assertEquals(31, service.getLastForegroundNotificationId());
        Notification notification = service.getLastForegroundNotification();
        assertEquals("Morning Light", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pause", notification.actions[1].title);
        assertNotNull(notification.getLargeIcon());
        assertNotNull(controller.getMetadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ART));
    }

    // Pause, seek, fast forward / rewind by a step scaled to the track, status update, play, notification's Pause, stop.
    @Test
    public void transportControlsActOnPlayer() throws Exception {
        // The shadow reports this file as 2,500,000 ms long with a 50 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST),
                new ShadowMediaPlayer.MediaInfo(2500000, 50));
        play(0);
        controls.pause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals("Play", shadowOf(Host.castService).getLastForegroundNotification().actions[1].title);
        controls.seekTo(60000);
        assertEquals(60000, position());
        controls.fastForward();
        // Worked step: 60000 goes to 85000, a 25,000 ms step, which is 1% of the 2,500,000 ms
        // duration. LocalPlaybackTest's default track instead moves 10,000 ms.
        assertEquals(85000, position());
        controls.rewind();
        assertEquals(60000, position());
        controls.play();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        press(1);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals("Play", shadowOf(Host.castService).getLastForegroundNotification().actions[1].title);
        controls.stop();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        // The mask isolates the ACTION_PLAY bit, showing that a stopped session still offers play.
        assertEquals(PlaybackStateCompat.ACTION_PLAY, controller.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_PLAY);
        assertTrue(shadowOf(Host.castService).isForegroundStopped());
        // Skipping while stopped leaves the state at STOPPED.
        controls.skipToNext();
        idle(200);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        // A player in a state that doesn't allow the call (start() once stopped) throws.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controls.play();
        idle(200);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertTrue(player.isReallyPlaying());
    }

    // Fast forward / rewind before any track do nothing; the destroyed service releases its player.
    @Test
    public void seekStepsWaitForPlayerAndDestroyReleasesIt() {
        controls.fastForward();
        controls.rewind();
        play(0);
        Host.castService.onDestroy();
        // END is the shadow state after the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    // Next (the notification's) / previous walk MusicProvider's queue (no previous before the first); shuffle and repeat reach the session.
    @Test
    public void nextPreviousShuffleRepeat() throws Exception {
        play(0);
        press(2);
        assertEquals("Salt and Stone", title());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        controls.skipToPrevious();
        idle(200);
        assertEquals("Morning Light", title());
        // A second previous on the first track stays on Morning Light.
        controls.skipToPrevious();
        idle(200);
        assertEquals("Morning Light", title());
        controls.setShuffleModeEnabled(true);
        controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        assertTrue(controller.isShuffleModeEnabled());
        assertEquals(PlaybackStateCompat.REPEAT_MODE_ALL, controller.getRepeatMode());
    }
}
