/*
 * Robolectric tests of playback as seen from the screens. Setup waits for a "Low Tide" row and
 * taps it, so every test starts with that track playing. Views are found by their text, each click
 * climbs to an ancestor that has a listener and then idles the looper, and results are read back
 * through the activity's MediaControllerCompat and the posted notification.
 */
package com.belbefen.apps.musicplayer.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE;
import static android.support.v4.media.session.PlaybackStateCompat.*;
import static com.belbefen.apps.musicplayer.services.MusicServiceTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackScreensTest {
    private MusicActivity activity;

    @Before
    public void launch() throws Exception {
        Host.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Polls at most 250 times, each a 20 ms real sleep plus idle(100), because the rows load
        // off the main thread. If the row never appears, click receives null and fails.
        for (int i = 0; i < 250 && row(decor, "Low Tide") == null; i++) {
            Thread.sleep(20);
            idle(100);
        }
        click(row(decor, "Low Tide"));
        idle(500);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; returns null
     * when none does.
     */
    private static View row(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        // A row's text view may have no listener of its own, so the walk climbs parents until it
        // finds one that does.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(300);
    }

    private MediaControllerCompat controller() {
        return MediaControllerCompat.getMediaController(activity);
    }

    private String playing() {
        return controller().getMetadata().getString(METADATA_KEY_TITLE);
    }

    @Test // job 6: a tapped song plays with its list as queue, the bar and the notification show it
    public void tapSongPlaysAndShowsBarAndNotification() {
        assertEquals(STATE_PLAYING, controller().getPlaybackState().getState());
        assertEquals("Low Tide", playing());
        TextView title = activity.findViewById(R.id.mediaTitle);
        assertTrue(title.isShown());
        assertEquals("Low Tide", title.getText().toString());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Low Tide", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's buttons in order: Previous, Pause while playing, Next.
        assertEquals(3, n.actions.length);
        assertEquals("Previous", n.actions[0].title.toString());
        assertEquals("Pause", n.actions[1].title.toString());
        assertEquals("Next", n.actions[2].title.toString());
    }

    @Test // job 7: the bar's play/pause, next, previous act on the session; a tap opens the player
    public void barControlsActOnSessionAndOpenPlayer() {
        click(activity.findViewById(R.id.playPause));
        assertEquals(STATE_PAUSED, controller().getPlaybackState().getState());
        click(activity.findViewById(R.id.playPause));
        assertEquals(STATE_PLAYING, controller().getPlaybackState().getState());
        // Next moves from Low Tide to the following song in the All songs list, City Rain, and
        // Previous comes back.
        click(activity.findViewById(R.id.next));
        assertEquals("City Rain", playing());
        assertEquals("City Rain", ((TextView) activity.findViewById(R.id.mediaTitle)).getText().toString());
        click(activity.findViewById(R.id.previous));
        assertEquals("Low Tide", playing());
        Intent started = openPlayer();
        assertEquals(FullScreenPlayerActivity.class.getName(), started.getComponent().getClassName());
        MediaDescriptionCompat track = started.getParcelableExtra(AbstractBaseActivity.CURRENT_MEDIA_DESCRIPTION_KEY);
        assertEquals("Low Tide", track.getTitle().toString());
    }

    private Intent openPlayer() {
        click(activity.findViewById(R.id.mediaTitle));
        // Robolectric records started activities instead of launching them; this takes the next
        // recorded intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test // job 8: the full-screen player shows the track and its progress, and its controls drive the session
    public void fullScreenPlayerShowsTrackAndDrivesSession() throws Exception {
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class, openPlayer()).setup().get();
        idle(300);
        MediaControllerCompat c = MediaControllerCompat.getMediaController(player);
        assertEquals("Low Tide", player.getActionBar().getTitle().toString());
        assertNotNull(((ImageView) player.findViewById(R.id.background_image)).getDrawable());
        // 242000 ms is 4 minutes 2 seconds: shown as 04:02 and used as the seek bar's maximum.
        assertEquals("04:02", ((TextView) player.findViewById(R.id.endText)).getText().toString());
        SeekBar seek = player.findViewById(R.id.seekBar1);
        assertEquals(242000, seek.getMax());
        int start = seek.getProgress();
        // idle(3000) is followed by a 1.2 s real sleep; progress must then have grown by at least
        // 3000 ms.
        idle(3000);
        Thread.sleep(1200);
        idle(100);
        assertTrue(seek.getProgress() >= start + 3000);

        click(player.findViewById(R.id.playPause));
        assertEquals(STATE_PAUSED, c.getPlaybackState().getState());
        seek.setProgress(60000);
        // Calling onStopTrackingTouch directly acts as the user releasing the thumb, which is when
        // the screen sends the seek.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(300);
        assertEquals(60000, c.getPlaybackState().getPosition());
        // On the 242000 ms track the step is 242000/100000 = 2 seconds, raised to the 10 s
        // minimum. Rewind goes from 60 s to 50 s, and fast forward returns to 60 s.
        click(player.findViewById(R.id.rewind));
        assertEquals(50000, c.getPlaybackState().getPosition());
        click(player.findViewById(R.id.fastForward));
        assertEquals(60000, c.getPlaybackState().getPosition());
        click(player.findViewById(R.id.playPause));
        assertEquals(STATE_PLAYING, c.getPlaybackState().getState());
        click(player.findViewById(R.id.next));
        assertEquals("City Rain", c.getMetadata().getString(METADATA_KEY_TITLE));
        click(player.findViewById(R.id.previous));
        assertEquals("Low Tide", c.getMetadata().getString(METADATA_KEY_TITLE));

        click(player.findViewById(R.id.shuffle));
        assertTrue(c.isShuffleModeEnabled());
        click(player.findViewById(R.id.shuffle));
        assertFalse(c.isShuffleModeEnabled());
        // The repeat button cycles none, one, all, none, so three clicks end back at none.
        int[] modes = {REPEAT_MODE_ONE, REPEAT_MODE_ALL, REPEAT_MODE_NONE};
        for (int mode : modes) {
            click(player.findViewById(R.id.repeat));
            assertEquals(mode, c.getRepeatMode());
        }
        click(player.findViewById(R.id.stop));
        assertEquals(STATE_STOPPED, c.getPlaybackState().getState());
        assertTrue(player.isFinishing());
    }

    @Test // a screen that connects while a track plays shows Pause at once; taps before a connection do nothing
    public void controlsFollowTheSessionFromConnect() {
        // A second screen that connects while Low Tide plays shows the pause icon at once.
        MusicActivity second = Robolectric.buildActivity(MusicActivity.class).setup().get();
        idle(300);
        ImageView playPause = second.findViewById(R.id.playPause);
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // create() only, with no start or resume; taps on this screen must leave playback as it
        // was.
        MusicActivity unconnected = Robolectric.buildActivity(MusicActivity.class).create().get();
        unconnected.findViewById(R.id.playPause).performClick();
        unconnected.findViewById(R.id.next).performClick();
        // Built without the intent from openPlayer; releasing its seek bar must not change the
        // session either.
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class).create().get();
        SeekBar seek = player.findViewById(R.id.seekBar1);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // The first activity's session still reports PLAYING after all those taps.
        assertEquals(STATE_PLAYING, controller().getPlaybackState().getState());
    }
}
