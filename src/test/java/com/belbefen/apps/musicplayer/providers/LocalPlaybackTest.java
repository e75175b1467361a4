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

    private final List<String> events = new ArrayList<>();
    private final List<String> ids = new ArrayList<>();
    private MusicProvider provider;
    private ShadowMediaPlayer player;
    private MediaSessionCompat.a session;

    @Before
    public void setUp() throws Exception {
        provider = MusicProviderTest.browseAllSongs(ids);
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

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int position() {
        idle(0);
        return player.getCurrentPositionRaw();
    }

    // Job 14: play a media id through MediaPlayer; started / paused / status / stopped reach the callback; play after stop plays again.
    @Test
    public void playsMediaIdAndReports() {
        session.c(ids.get(0), null);
        idle(200);
        assertEquals(DataSource.toDataSource("/sdcard/Music/Coastline/01 Morning Light.mp3"), player.getDataSource());
        assertTrue(player.isReallyPlaying());
        session.c();
        session.b();
        session.e(CastServiceCompat.ACTION_STATUS_UPDATE, null);
        session.h();
        session.b();
        idle(200);
        assertTrue(player.isReallyPlaying());
        assertEquals(Arrays.asList("started", "paused", "started", "status", "stopped", "started"), events);
    }

    // Seek, fast forward / rewind by 10 s on a short track, and next plays the queue's following track.
    @Test
    public void seeksAndSkipsToNext() {
        session.c(ids.get(0), null);
        idle(200);
        session.c();
        session.b(60000);
        assertEquals(60000, position());
        session.f();
        assertEquals(70000, position());
        session.g();
        assertEquals(60000, position());
        session.b();
        session.d();
        idle(200);
        assertEquals(ids.get(1), provider.getNextItem().e());
        assertEquals(DataSource.toDataSource("/sdcard/Music/Coastline/02 Salt and Stone.m4a"), player.getDataSource());
        assertTrue(player.isReallyPlaying());
    }
}
