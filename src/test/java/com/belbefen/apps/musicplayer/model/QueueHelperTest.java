/*
 * Tests the QueueHelper statics against the real MusicActivity and MusicService under Robolectric.
 * launch runs AsyncTasks inline, installs Host, starts the activity and lets the main looper
 * settle. It then pulls the service's private MusicProvider by reflection, so queues are built
 * from the same loaded songs the service holds. The tests cover list order and queue ids, lookups
 * and bounds, the random queue's cap, and the playing check that compares the session's state with
 * a queue item.
 */
package com.belbefen.apps.musicplayer.model;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;

import com.belbefen.apps.musicplayer.activities.MusicActivity;
import com.belbefen.apps.musicplayer.host.Host;
import com.belbefen.apps.musicplayer.providers.MusicProvider;
import com.belbefen.apps.musicplayer.services.MusicService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueueHelperTest {
    /**
     * Prefix of every all-audio media id; the rest of an id is the track's file path.
     */
    private static final String ALL = "content://com.belbefen.apps.chrome.providers.local.allAudio";
    /**
     * Captured per test instance, so restoreCatalogue can put back whatever catalogue was
     * configured before randomQueueIsCappedAtTen pointed the property at its temp file.
     */
    private final String catalogue = System.getProperty("catalogue", Host.SAMPLE_CATALOGUE);
    private MusicActivity activity;

    @After
    public void restoreCatalogue() {
        System.setProperty("catalogue", catalogue);
    }

    private MusicProvider launch() throws Exception {
        // Runs AsyncTask work at once on the calling thread, so song loading finishes within setup
        // and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Host.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        idle();
        // musicProvider is private to MusicService; reflection reads the instance
        // Host.musicService holds, so the queues here come from the songs the service has loaded.
        Field field = MusicService.class.getDeclaredField("musicProvider");
        field.setAccessible(true);
        return (MusicProvider) field.get(Host.musicService);
    }

    private static void idle() {
        // Runs main-looper work that falls due within one second of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test // createPlayingQueue: the loaded list in order, queue ids its positions; indexOfMediaId; isValidIndex bounds
    public void playingQueueFromListMediaId() throws Exception {
        String lowTide = ALL + "/sdcard/Music/Coastline/03 Low Tide.mp3";
        // A queue built from a media id in the all-audio list holds the six songs in list order,
        // with Morning Light first and Low Tide at index 2.
        List<QueueItem> queue = QueueHelper.createPlayingQueue(lowTide, launch());
        assertEquals(6, queue.size());
        for (int i = 0; i < queue.size(); i++) {
            assertEquals(i, queue.get(i).getQueueId());
        }
        assertEquals(ALL + "/sdcard/Music/Coastline/01 Morning Light.mp3", queue.get(0).getDescription().getMediaId());
        assertEquals(2, QueueHelper.indexOfMediaId(queue, lowTide));
        // The lookup compares full media ids, so the bare path without ALL is not found.
        assertEquals(-1, QueueHelper.indexOfMediaId(queue, "/sdcard/Music/Coastline/03 Low Tide.mp3"));
        assertEquals(-1, QueueHelper.indexOfMediaId(new ArrayList<QueueItem>(), lowTide));
        assertTrue(QueueHelper.isValidIndex(0, queue) && QueueHelper.isValidIndex(5, queue));
        // Valid indexes run from 0 to size minus 1, and a null queue is never valid.
        assertFalse(QueueHelper.isValidIndex(-1, queue) || QueueHelper.isValidIndex(6, queue)
                || QueueHelper.isValidIndex(0, null));
    }

    @Test // getRandomQueue: at most 10 distinct tracks of the list, queue ids 0..9
    public void randomQueueIsCappedAtTen() throws Exception {
        File twelve = File.createTempFile("catalogue", ".json");
        twelve.deleteOnExit();
        StringBuilder songs = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Twelve songs, t1 to t12, with distinct paths: more than the random queue's cap of
            // ten.
            songs.append(i > 1 ? "," : "").append("{\"title\":\"T").append(i).append("\",\"artist\":\"A\",\"album\":\"B\",")
                    .append("\"path\":\"/sdcard/Music/t").append(i).append(".mp3\",\"duration\":60000}");
        }
        try (FileWriter out = new FileWriter(twelve)) {
            out.write("{\"songs\":[" + songs + "]}");
        }
        // The catalogue property makes launch load this file; restoreCatalogue resets it
        // afterwards.
        System.setProperty("catalogue", twelve.getPath());
        List<QueueItem> queue = QueueHelper.getRandomQueue(launch());
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < queue.size(); i++) {
            assertEquals(i, queue.get(i).getQueueId());
            assertTrue(queue.get(i).getDescription().getMediaId().startsWith(ALL + "/sdcard/Music/t"));
            ids.add(queue.get(i).getDescription().getMediaId());
        }
        assertEquals(10, queue.size());
        // Ten entries with ten distinct ids show both the cap and that no track repeats.
        assertEquals(10, ids.size());
    }

    @Test // isCurrentlyPlaying: both the active queue id and the playing media id must match; false with no controller or no metadata yet
    public void currentlyPlayingNeedsQueueIdAndMediaId() throws Exception {
        String lowTide = ALL + "/sdcard/Music/Coastline/03 Low Tide.mp3";
        List<QueueItem> queue = QueueHelper.createPlayingQueue(lowTide, launch());
        // A plain FragmentActivity has no media controller, so the check is false.
        assertFalse(QueueHelper.isCurrentlyPlaying(Robolectric.buildActivity(FragmentActivity.class).get(), queue.get(2)));
        // The controller exists but nothing has played, so there is no metadata to match.
        assertFalse(QueueHelper.isCurrentlyPlaying(activity, queue.get(2)));
        MediaControllerCompat.getMediaController(activity).getTransportControls().playFromMediaId(lowTide, null);
        idle();
        assertTrue(QueueHelper.isCurrentlyPlaying(activity, queue.get(2)));
        assertFalse(QueueHelper.isCurrentlyPlaying(activity, queue.get(1)));
        // Mixed pairings fail: a matching queue id with another track's media id, and the right
        // media id with another queue id.
        assertFalse(QueueHelper.isCurrentlyPlaying(activity, new QueueItem(queue.get(1).getDescription(), 2)));
        assertFalse(QueueHelper.isCurrentlyPlaying(activity, new QueueItem(queue.get(2).getDescription(), 1)));
    }
}
