/*
 * Tests LocalPlayback's media session callback directly, with Robolectric's shadow standing in for
 * MediaPlayer. setUp builds a filled MusicProvider through MusicProviderTest.browseAllSongs and
 * registers a create listener that keeps the shadow of each new player. It then wraps the provider
 * in a LocalPlayback whose PlaybackCallback appends one word per event to a shared list. Each test
 * calls session methods in sequence, advances the main looper so posted work runs, and then checks
 * the shadow player's data source, playing flag and position, and the recorded events.
 */
package com.belbefen.apps.musicplayer.providers;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.belbefen.apps.musicplayer.host.Host;
import com.belbefen.apps.musicplayer.services.CastServiceCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalPlaybackTest {

    /**
     * Tests compare this list as a whole, so both the order and any repeats of callback events
     * matter.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> ids = new ArrayList<>();
    private MusicProvider provider;
    /**
     * Overwritten each time a MediaPlayer is created, so it always refers to the most recent
     * player; tests read it only after a play request.
     */
    private ShadowMediaPlayer player;
    private MediaSessionCompat.Callback session;

    @Before
    public void setUp() throws Exception {
        provider = MusicProviderTest.browseAllSongs(ids);
        // Registered before LocalPlayback is built, so any player it creates is captured.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = shadow;
                // As on a device: a call in a state that doesn't allow it puts the player in error.
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
        session = new LocalPlayback(Host.castService, provider, new LocalPlayback.PlaybackCallback() {
            public void onPlayStarted() {
                events.add("started");
            }

            public void onPlayPaused() {
                events.add("paused");
            }

            public void onPlayStopped() {
                events.add("stopped");
            }

            public void onStatusRequested() {
                events.add("status");
            }
        }).getSessionCallback();
    }

    /**
     * idleFor moves the paused main looper's clock forward by ms and runs every task due in that
     * window; idle(0) runs only the tasks that are already due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs pending looper tasks first so a seek posted by the session has reached the player, then
     * reads the position without the shadow's state checks.
     */
    private int position() {
        idle(0);
        return player.getCurrentPositionRaw();
    }

    // Job 14: play a media id through MediaPlayer; started / paused / status / stopped reach the callback; play after stop plays again.
    @Test
    public void playsMediaIdAndReports() {
        session.onPlayFromMediaId(ids.get(0), null);
        // Gives the player simulated time to prepare and start before the data source and playing
        // flag are checked.
        idle(200);
        assertEquals(DataSource.toDataSource("/sdcard/Music/Coastline/01 Morning Light.mp3"), player.getDataSource());
        assertTrue(player.isReallyPlaying());
        session.onPause();
        session.onPlay();
        session.onCustomAction(CastServiceCompat.ACTION_STATUS_UPDATE, null);
        session.onStop();
        session.onPlay();
        idle(200);
        assertTrue(player.isReallyPlaying());
        // The first "started" comes from onPlayFromMediaId; after that, each session call in order
        // adds exactly one entry.
        assertEquals(Arrays.asList("started", "paused", "started", "status", "stopped", "started"), events);
    }

    // Seek, fast forward / rewind by 10 s on a short track, and next plays the queue's following track.
    @Test
    public void seeksAndSkipsToNext() {
        session.onPlayFromMediaId(ids.get(0), null);
        idle(200);
        session.onPause();
        // The seek is made while paused, so the position stays fixed while it is read.
        session.onSeekTo(60000);
        assertEquals(60000, position());
        session.onFastForward();
        // Worked step: fast forward takes 60000 to 70000, and rewind takes it back to 60000.
        assertEquals(70000, position());
        session.onRewind();
        assertEquals(60000, position());
        session.onPlay();
        // After the skip, the provider's current item must move to ids[1], and the player must
        // switch to that file.
        session.onSkipToNext();
        idle(200);
        assertEquals(ids.get(1), provider.getCurrentItem().getMediaId());
        assertEquals(DataSource.toDataSource("/sdcard/Music/Coastline/02 Salt and Stone.m4a"), player.getDataSource());
        assertTrue(player.isReallyPlaying());
    }
}
