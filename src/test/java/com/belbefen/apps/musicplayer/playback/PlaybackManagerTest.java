/*
 * Drives playback end to end through a MediaControllerCompat connected to the running
 * MusicService. Tests send transport controls and check the published state, actions, metadata and
 * notification. Before each test, MusicServiceTest.connect fills songs with the loaded media items
 * and returns the controller; play picks a song by list index and idles so the command takes
 * effect. The list order the tests rely on is Morning Light, Salt and Stone, Low Tide, City Rain,
 * Neon Walk, Paper Birds. The tests cover skips at the queue's ends, repeat modes at completion,
 * shuffle, pausing while a track prepares, playing without a queue and an unknown media id.
 */
package com.belbefen.apps.musicplayer.playback;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.services.MusicServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE;
import static android.support.v4.media.session.PlaybackStateCompat.*;
import static com.belbefen.apps.musicplayer.services.MusicServiceTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
    private Application app;
    private final List<MediaBrowserCompat.MediaItem> songs = new ArrayList<>();
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls controls;

    @Before
    public void loadSongs() throws Exception {
        app = RuntimeEnvironment.getApplication();
        controller = MusicServiceTest.connect(app, songs);
        controls = controller.getTransportControls();
    }

    private void play(int song) {
        controls.playFromMediaId(songs.get(song).getMediaId(), null);
        idle(300);
    }

    private String title() {
        return controller.getMetadata().getString(METADATA_KEY_TITLE);
    }

    private long actions() {
        return controller.getPlaybackState().getActions();
    }

    /**
     * Describes the first posted notification: ongoing when FLAG_ONGOING_EVENT is set, then each
     * action title after a space. A paused track with a next one gives " Play Next", and no
     * notification gives none.
     */
    private String notificationActions() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        if (all.isEmpty()) {
            return "none";
        }
        StringBuilder labels = new StringBuilder((all.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0 ? "ongoing" : "");
        for (Notification.Action action : all.get(0).actions) {
            labels.append(' ').append(action.title);
        }
        return labels.toString();
    }

    @Test // skips stop at the queue's ends; the published actions and the notification's buttons follow
    public void skipsStopAtQueueEndsAndActionsFollowState() {
        // The first track publishes no previous action, and its notification shows Pause and Next.
        play(0);
        assertEquals(ACTION_PLAY_PAUSE | ACTION_STOP | ACTION_PAUSE | ACTION_SKIP_TO_NEXT, actions());
        assertTrue(notificationActions().endsWith(" Pause Next"));
        // Skipping back from the first track stays on it and keeps playing.
        controls.skipToPrevious();
        idle(300);
        assertEquals("Morning Light", title());
        assertEquals(STATE_PLAYING, controller.getPlaybackState().getState());
        controls.pause();
        idle(100);
        // When paused, PLAY replaces PAUSE in the actions and the notification loses its ongoing
        // flag.
        assertEquals(ACTION_PLAY_PAUSE | ACTION_STOP | ACTION_PLAY | ACTION_SKIP_TO_NEXT, actions());
        assertEquals(" Play Next", notificationActions());
        play(5);
        // The last track publishes previous but not next, and while it plays its notification is
        // ongoing.
        assertEquals(ACTION_PLAY_PAUSE | ACTION_STOP | ACTION_PAUSE | ACTION_SKIP_TO_PREVIOUS, actions());
        assertEquals("ongoing Previous Pause", notificationActions());
        // Skipping past the last track stays on it.
        controls.skipToNext();
        idle(300);
        assertEquals("Paper Birds", title());
        controls.stop();
        idle(100);
        assertEquals(STATE_STOPPED, controller.getPlaybackState().getState());
        // Stopping removes the notification.
        assertEquals("none", notificationActions());
    }

    @Test // at a track's end: repeat none goes on and stops after the last, all wraps, one replays
    public void repeatModesAtTrackCompletion() {
        play(4);
        // The seek plus the idle lets Neon Walk complete; with the default repeat mode, play moves
        // on to Paper Birds.
        controls.seekTo(225000);
        idle(2000);
        assertEquals("Paper Birds", title());
        assertEquals(STATE_PLAYING, controller.getPlaybackState().getState());
        // Paper Birds is last, so its completion stops playback.
        controls.seekTo(174000);
        idle(2000);
        assertEquals(STATE_STOPPED, controller.getPlaybackState().getState());
        play(5);
        // With repeat all, completing the last track wraps around to the first.
        controls.setRepeatMode(REPEAT_MODE_ALL);
        controls.seekTo(174000);
        idle(2000);
        assertEquals("Morning Light", title());
        assertEquals(STATE_PLAYING, controller.getPlaybackState().getState());
        controls.setRepeatMode(REPEAT_MODE_ONE);
        // Repeat one replays the same track from the start, so the position is back under 2000.
        controls.seekTo(213000);
        idle(2000);
        assertEquals("Morning Light", title());
        assertEquals(STATE_PLAYING, controller.getPlaybackState().getState());
        assertTrue(controller.getPlaybackState().getPosition() < 2000);
    }

    @Test // shuffle puts the current or chosen track first; off restores the list order around it
    public void shuffleKeepsCurrentTrackFirstAndOffRestoresOrder() {
        play(2);
        // Turning shuffle on keeps Low Tide playing and puts it first, so no previous action is
        // published.
        controls.setShuffleModeEnabled(true);
        idle(100);
        assertTrue(controller.isShuffleModeEnabled());
        assertEquals("Low Tide", title());
        assertEquals(0, actions() & ACTION_SKIP_TO_PREVIOUS);
        // A track chosen while shuffled also goes first.
        play(4);
        assertEquals("Neon Walk", title());
        assertEquals(0, actions() & ACTION_SKIP_TO_PREVIOUS);
        controls.setShuffleModeEnabled(false);
        idle(100);
        assertFalse(controller.isShuffleModeEnabled());
        // Turning shuffle off restores list order around Neon Walk, so the next track is Paper
        // Birds.
        controls.skipToNext();
        idle(300);
        assertEquals("Paper Birds", title());
    }

    @Test // a pause while the track prepares holds it paused until play
    public void pauseWhileBufferingStaysPaused() {
        controls.playFromMediaId(songs.get(1).getMediaId(), null);
        // Pause is sent before idling, while the track is still preparing.
        controls.pause();
        idle(300);
        assertEquals(STATE_PAUSED, controller.getPlaybackState().getState());
        controls.play();
        idle(100);
        assertEquals(STATE_PLAYING, controller.getPlaybackState().getState());
        assertEquals("Salt and Stone", title());
    }

    @Test // play with no queue plays a random queue of the loaded songs; an unknown media id is STATE_ERROR
    public void playWithoutQueueAndMissingMetadata() {
        // No queue exists yet, so play builds a random queue from the loaded songs.
        controls.play();
        idle(300);
        assertEquals(STATE_PLAYING, controller.getPlaybackState().getState());
        assertNotNull(title());
        play(2);
        // Choosing a song by media id replaces the random queue with the list, so the track after
        // Low Tide is City Rain.
        controls.skipToNext();
        idle(300);
        assertEquals("City Rain", title());
        // This path is not among the loaded songs, so there is no metadata and the state becomes
        // STATE_ERROR with the error_no_metadata message.
        controls.playFromMediaId("content://com.belbefen.apps.chrome.providers.local.allAudio/sdcard/Music/none.mp3", null);
        idle(300);
        assertEquals(STATE_ERROR, controller.getPlaybackState().getState());
        assertEquals(app.getString(R.string.error_no_metadata), controller.getPlaybackState().getErrorMessage().toString());
    }
}
