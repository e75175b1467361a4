/*
 * Robolectric tests of SuperRecyclerView inflated from fragment_grid. While the adapter it was
 * given has no items, the list shows an EmptyViewAdapter placeholder row with a text view and a
 * progress view, and it puts the real adapter back once items arrive. The tests also cover a
 * layout manager set late, a null adapter and the load-more listener. The layout helper measures
 * and lays the list out at 400 by 300 whenever a test needs fresh children.
 */
package com.belbefen.apps.musicplayer.utils;

import android.content.Context;
import android.database.MatrixCursor;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.adapter.AlbumAdapter;
import com.belbefen.apps.musicplayer.adapter.FolderAdapter;
import com.belbefen.apps.musicplayer.adapter.MediaItemAdapter;
import com.belbefen.apps.musicplayer.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SuperRecyclerViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new list is inflated for each test, since JUnit makes a new test object each time.
     */
    private final SuperRecyclerView list =
            (SuperRecyclerView) LayoutInflater.from(context).inflate(R.layout.fragment_grid, null);
    private int loads;

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 300);
    }

    /**
     * Asserts the placeholder is the installed adapter, then returns its text if shown followed by
     * "progress" if the spinner is shown; both shown would give e.g. "No songsprogress".
     */
    private String placeholder() {
        layout();
        assertTrue(list.getAdapter() instanceof SuperRecyclerView.EmptyViewAdapter);
        TextView text = list.getChildAt(0).findViewById(R.id.textView);
        boolean progress = list.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.VISIBLE;
        return (text.getVisibility() == View.VISIBLE ? text.getText() : "") + (progress ? "progress" : "");
    }

    private static MediaBrowserCompat.MediaItem item(String title) {
        return new MediaBrowserCompat.MediaItem(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, title).putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "image").build().getDescription(), 0);
    }

    @Test // placeholder while the adapter is empty (progress, or its text once loading), the adapter and its grid once it has items
    public void placeholderUntilItemsThenSwap() {
        list.setLayoutManager(new GridLayoutManager(context, 2));
        MediaItemAdapter adapter = new MediaItemAdapter(context, null, null);
        list.setAdapter(adapter);
        // An adapter built with null items shows the spinner without text.
        assertEquals("progress", placeholder());
        list.setEmptyText("No songs");
        list.setLoadingMore();
        adapter.notifyDataSetChanged();
        // After setEmptyText and setLoadingMore, the adapter's change notice shows the text with
        // the spinner hidden.
        assertEquals("No songs", placeholder());
        adapter.setItems(Arrays.asList(item("Coastline"), item("Night Streets")));
        adapter.notifyDataSetChanged();
        layout();
        assertSame(adapter, list.getAdapter());
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(1).getTop());
        // Two columns on 400 pixels put the second item on the first item's row, starting at 200
        // or more.
        assertTrue(list.getChildAt(1).getLeft() >= 200);
        adapter.setItems(Collections.<MediaBrowserCompat.MediaItem>emptyList());
        adapter.notifyDataSetChanged();
        // Emptying the adapter again brings back the spinner, without the text set earlier.
        assertEquals("progress", placeholder());
        MediaItemAdapter full = new MediaItemAdapter(context, Arrays.asList(item("Field Notes")), null);
        list.setAdapter(full);
        // An adapter that already has items is installed directly, with no placeholder.
        assertSame(full, list.getAdapter());
    }

    @Test // a layout manager set after the adapter still lays it out; a null adapter clears the list
    public void managerAfterAdapterAndNullAdapter() {
        list.setAdapter(new MediaItemAdapter(context, Arrays.asList(item("Coastline"), item("Night Streets")), null));
        list.setLayoutManager(new GridLayoutManager(context, 2));
        layout();
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(1).getTop());
        // A null adapter leaves no children at all, not even a placeholder.
        list.setAdapter(null);
        layout();
        assertEquals(0, list.getChildCount());
    }

    @Test // empty text set and shown before any adapter; removing every row of the adapter brings the placeholder back
    public void emptyTextWithoutAdapterAndPlaceholderAfterRemoval() {
        // The text can be set and shown before any adapter has been given.
        list.setEmptyTextAndNotify("No songs", true);
        assertEquals("No songs", placeholder());
        String[] columns = {"_id", "album", "_data"};
        AlbumAdapter adapter = new AlbumAdapter(context, new MatrixCursor(columns));
        list.setAdapter(adapter);
        MatrixCursor two = new MatrixCursor(columns);
        two.addRow(new Object[]{1, "Coastline", null});
        two.addRow(new Object[]{2, "Field Notes", null});
        adapter.swapCursor(two);
        assertSame(adapter, list.getAdapter());
        // Swapping in a null cursor leaves no rows, so the placeholder returns.
        adapter.swapCursor(null);
        assertEquals("progress", placeholder());
    }

    @Test // load more: once per growth of the item count, when the end comes within 6 items of the first visible one
    public void loadMoreOncePerGrowthNearTheEnd() {
        ArrayList<Song> folders = new ArrayList<>();
        FolderAdapter adapter = new FolderAdapter(context, folders, null);
        for (int i = 0; i < 20; i++) {
            Song song = new Song();
            song.file = new File("/sdcard/Music/folder" + i);
            song.name = "folder" + i;
            folders.add(song);
        }
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        layout();
        // Row height, taken from the second child's top with the first at 0.
        int row = list.getChildAt(1).getTop();
        list.scrollTo(0, row);
        assertEquals(0, loads);
        // Shows the end of the 20 rows; with rows taller than 50 the first visible item sits more
        // than 6 from the end, so no load yet.
        list.scrollTo(0, 20 * row - 300);
        // First visible item 14 is 6 from the end of 20, which triggers the one load.
        list.scrollTo(0, 14 * row);
        assertEquals(1, loads);
        folders.addAll(new ArrayList<>(folders.subList(0, 10)));
        adapter.notifyDataSetChanged();
        layout();
        // After growing to 30 items, first visible 13 is 17 from the end: no load.
        list.scrollTo(0, 13 * row);
        assertEquals(1, loads);
        // Near the end of the 30 items the grown count allows a second load.
        list.scrollTo(0, 30 * row - 300);
        assertEquals(2, loads);
    }
}
