/*
 * Tests MusicProvider's queue once it has been filled by browsing the All songs list.
 * browseAllSongs, which LocalPlaybackTest also uses, installs Host and connects a
 * MediaBrowserCompat to CastServiceCompat. It subscribes, polls the main looper until the media
 * ids arrive, and then reads the service's private musicProvider field by reflection. The tests
 * then call findItem to choose the current track and check next, previous and shuffle walks
 * against the recorded ids.
 */
package com.belbefen.apps.musicplayer.providers;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;

import com.belbefen.apps.musicplayer.host.Host;
import com.belbefen.apps.musicplayer.services.CastServiceCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicProviderTest {
    /**
     * The parent id that is subscribed to; ALL + "/missing.mp3" below is an id with the same
     * prefix that is not in the queue.
     */
    private static final String ALL = "content://com.belbefen.apps.chrome.providers.local.allAudio";

    /**
     * Media ids in the order the subscription delivered them; every test indexes into this list.
     */
    private final List<String> ids = new ArrayList<>();
    private MusicProvider provider;

    @Before
    public void setUp() throws Exception {
        provider = browseAllSongs(ids);
    }

    /** Lists All songs through a browser connected to CastServiceCompat; its MusicProvider then holds them. */
    static MusicProvider browseAllSongs(final List<String> ids) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.install(app);
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, CastServiceCompat.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        // connect is asynchronous, so the looper is idled to finish connecting before subscribe is
        // called.
        browser.connect();
        shadowOf(Looper.getMainLooper()).idle();
        browser.subscribe(ALL, new Bundle(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items, Bundle options) {
                for (MediaBrowserCompat.MediaItem item : items) {
                    ids.add(item.getMediaId());
                }
            }
        });
        // The answer can arrive off the main looper, so this polls up to 200 times with 10 ms
        // sleeps (about 2 s). If nothing arrives, ids stays empty and later index lookups fail.
        for (int i = 0; i < 200 && ids.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reads the private field by name; if the field is renamed, this lookup throws.
        Field field = CastServiceCompat.class.getDeclaredField("musicProvider");
        field.setAccessible(true);
        return (MusicProvider) field.get(Host.castService);
    }

    // Queue rules: findItem makes current; getNextMediaId is the next (wraps), getPreviousMediaId the previous (null at first).
    @Test
    public void queueNavigation() {
        assertEquals(6, provider.getQueueSize());
        assertNull(provider.getPreviousMediaId());
        assertEquals(ids.get(3), provider.findItem(ids.get(3), null).getMediaId());
        assertEquals(ids.get(3), provider.getCurrentItem().getMediaId());
        assertEquals(ids.get(4), provider.getNextMediaId());
        assertEquals(ids.get(2), provider.getPreviousMediaId());
        provider.findItem(ids.get(0), null);
        assertEquals(ids.get(1), provider.getNextMediaId());
        assertNull(provider.getPreviousMediaId());
        provider.findItem(ids.get(5), null);
        // Index 5 is the last of six, so next wraps to index 0 while previous is index 4.
        assertEquals(ids.get(0), provider.getNextMediaId());
        assertEquals(ids.get(4), provider.getPreviousMediaId());
        // An unknown id returns null and leaves the current item at index 5, which the next
        // assertion checks.
        assertNull(provider.findItem(ALL + "/missing.mp3", null));
        assertEquals(ids.get(5), provider.getCurrentItem().getMediaId());
    }

    /**
     * Starts at index 2, then six times asks for the next id and selects it; with six tracks in
     * list order, this gives indices 3, 4, 5, 0, 1, 2 and ends back on the start.
     */
    private List<String> walkFromThird() {
        provider.findItem(ids.get(2), null);
        List<String> walk = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            walk.add(provider.getNextMediaId());
            provider.findItem(walk.get(i), null);
        }
        return walk;
    }

    // Shuffle on: next walks a shuffled permutation of the queue (every track once, then back); off: list order.
    @Test
    public void shuffleWalksEveryTrackOnce() throws Exception {
        List<String> inOrder = walkFromThird();
        assertEquals(Arrays.asList(ids.get(3), ids.get(4), ids.get(5), ids.get(0), ids.get(1), ids.get(2)), inOrder);
        List<String> walk = inOrder;
        // A shuffled walk can come out in list order by chance, so each attempt re-enables shuffle
        // after a 2 ms pause and walks again. The loop stops at the first walk that differs from
        // list order, or after 20 tries.
        for (int attempt = 0; attempt < 20 && walk.equals(inOrder); attempt++) {
            Thread.sleep(2);
            provider.setShuffleMode(true);
            walk = walkFromThird();
            // Every shuffled walk, including ones that match list order, must hold all six ids and
            // end on the starting track.
            assertEquals(new HashSet<>(ids), new HashSet<>(walk));
            assertEquals(ids.get(2), walk.get(5));
        }
        assertNotEquals(inOrder, walk);
        assertEquals(6, provider.getQueueSize());
        // Turning shuffle off restores plain list order from the same start.
        provider.setShuffleMode(false);
        assertEquals(inOrder, walkFromThird());
    }
}
