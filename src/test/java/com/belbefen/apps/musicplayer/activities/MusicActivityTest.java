/*
 * Robolectric tests of the launcher screen at 360x900 dp. Setup runs AsyncTasks inline and
 * advances the main looper by a second. The rows are then read from the recycler view through each
 * child's title or textView. The helpers click a tab or a row, or set the toolbar's search text,
 * and idle after each step so loads and filters settle before the checks.
 */
package com.belbefen.apps.musicplayer.activities;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MusicActivityTest {
    /**
     * Expected rows in display order; the album, artist and playlist tests expect subsets of these
     * songs.
     */
    private static final List<String> SONGS = Arrays.asList("Morning Light", "Salt and Stone", "Low Tide", "City Rain", "Neon Walk", "Paper Birds");
    private static final List<String> ALBUMS = Arrays.asList("Coastline", "Field Notes", "Night Streets");
    private static final List<String> ARTISTS = Arrays.asList("Mara Vell", "Okon Trio", "The Harbour Lights");
    private static final List<String> PLAYLISTS = Arrays.asList("Road Trip", "Quiet Evening");
    private MusicActivity activity;

    @Before
    public void launch() throws Exception {
        // AsyncTasks now run on the calling thread, so background loads have finished once the
        // looper idles.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Host.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within one simulated second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    private ViewGroup list() {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Takes a child's title view first, then its textView, and otherwise the child itself as a
     * TextView, so it reads both list rows and tabs.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        // Only children the RecyclerView has laid out are read; the tall 900 dp configuration
        // leaves room for these short lists.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View text = child.findViewById(R.id.title);
            if (text == null) {
                text = child.findViewById(R.id.textView);
            }
            texts.add(((TextView) (text == null ? child : text)).getText().toString());
        }
        return texts;
    }

    private List<String> rows() {
        return texts(list());
    }

    private void tab(int index) {
        ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(index).performClick();
        idle();
    }

    private void tap(String row) {
        // A name missing from the rows gives indexOf -1, and getChildAt(-1) returns null, so the
        // click throws a NullPointerException.
        list().getChildAt(rows().indexOf(row)).performClick();
        idle();
    }

    private void search(String text) {
        ((SearchView) toolbar().getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
        idle();
    }

    public static class HookedActivity extends MusicActivity {
        int hooks;

        @Override
        protected void initHook() {
            hooks++;
        }
    }

    @Test // initHook runs once per creation
    public void initHookRunsOnce() {
        // create() alone runs onCreate, so a count of 1 means the hook ran once during creation.
        assertEquals(1, Robolectric.buildActivity(HookedActivity.class).create().get().hooks);
    }

    // Job 1: toolbar, four tabs, All songs from the media store, playback bar hidden, ad slot.
    @Test
    public void startShowsTabsSongsAndAdSlot() {
        assertEquals("Audio", toolbar().getTitle().toString());
        assertEquals(Arrays.asList("All songs", "Albums", "Artist", "Playlist"), texts(activity.findViewById(R.id.tabLayout)));
        assertEquals(SONGS, rows());
        // isShown is false while the view or any ancestor is not visible, so the bar stays hidden
        // until something plays.
        assertFalse(activity.findViewById(R.id.fragment_playback_controls).isShown());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ads_container)).getChildCount());
    }

    // Job 2: one row per album, a tap opens its songs, Back returns to the tabs.
    @Test
    public void albumsTabOpensAlbumAndBackReturns() {
        tab(1);
        assertEquals(ALBUMS, rows());
        tap("Coastline");
        assertEquals(SONGS.subList(0, 3), rows());
        assertEquals("Coastline", toolbar().getTitle().toString());
        // Back pops the album list off the back stack, and the tabs come back with Albums still
        // selected.
        activity.onBackPressed();
        idle();
        ViewGroup tabs = activity.findViewById(R.id.tabLayout);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals(ALBUMS, rows());
    }

    // Job 3: one row per artist, a tap opens that artist's songs.
    @Test
    public void artistTabOpensArtistSongs() {
        tab(2);
        assertEquals(ARTISTS, rows());
        tap("Mara Vell");
        assertEquals(Arrays.asList("City Rain", "Neon Walk"), rows());
    }

    // Job 4: one row per playlist, a tap opens its members in play order.
    @Test
    public void playlistTabOpensMembers() {
        tab(3);
        assertEquals(PLAYLISTS, rows());
        tap("Road Trip");
        assertEquals(Arrays.asList("Morning Light", "City Rain", "Paper Birds"), rows());
    }

    // Job 5: search filters songs by title, albums by album, artists by artist, playlists by name; empty text shows all.
    @Test
    public void searchFiltersEachTab() {
        String[] queries = {"light", "night", "vell", "road"};
        String[] hits = {"Morning Light", "Night Streets", "Mara Vell", "Road Trip"};
        List<List<String>> all = Arrays.asList(SONGS, ALBUMS, ARTISTS, PLAYLISTS);
        // Each tab gets its own query and single hit, and clearing the query must restore that
        // same tab's full list.
        for (int i = 0; i < queries.length; i++) {
            tab(i);
            search(queries[i]);
            assertEquals(Collections.singletonList(hits[i]), rows());
            search("");
            assertEquals(all.get(i), rows());
        }
    }
}
