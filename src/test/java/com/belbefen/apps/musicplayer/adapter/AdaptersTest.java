/*
 * Robolectric tests that drive the app's RecyclerView adapters over media-store cursors, file
 * lists and media items. They check the text each laid-out row shows, where clicks go, how the
 * cursor adapter picks row ids and reports removals, and how its filter swaps cursors. Each test
 * builds a SuperRecyclerView and hands an adapter to show, which lays the list out and reads back
 * the row titles; it then clicks rows. Clicks from adapters given the shared listener collect in
 * clicks, and the tests compare them in order. Host.install runs with the application before every
 * test.
 */
package com.belbefen.apps.musicplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.belbefen.apps.musicplayer.host.Host;
import com.belbefen.apps.musicplayer.model.Song;
import com.belbefen.apps.musicplayer.utils.OnItemClickListener;
import com.belbefen.apps.musicplayer.utils.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Positions reach the listener in call order. JUnit makes a fresh instance for each test, so
     * each test sees only its own clicks.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private final OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            clicks.add(position);
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.install(RuntimeEnvironment.getApplication());
    }

    /**
     * Every query reads external audio sorted by album, so rows come back alphabetically by album
     * name, which the expected lists rely on.
     */
    private Cursor query(String[] projection, String selection) {
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, null, "album");
    }

    private Cursor albums(String like) {
        // album_id is aliased to _id because the cursor adapter requires an _id column (see
        // idColumnFallback). The selection leaves its parentheses unbalanced so that, once the
        // provider wraps it in parentheses, it ends in GROUP BY (album_id) and yields one row per
        // album. like is pasted in as is, so an empty string matches every album.
        return query(new String[]{"album_id AS _id", "album", "_data"}, "album LIKE '%" + like + "%') GROUP BY (album_id");
    }

    /**
     * Passing null keeps the list's current adapter, so an adapter whose filter has just swapped
     * its cursor can be laid out again.
     */
    private List<String> show(SuperRecyclerView list, RecyclerView.Adapter<?> adapter) {
        if (adapter != null) list.setAdapter(adapter);
        // Exact 400 by 2000 specs give the list a fixed size tall enough for every row in these
        // tests to become a laid-out child.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
        List<String> texts = new ArrayList<>();
        // Reads the TextView at child index 1 of each row; a row whose root isn't a ViewGroup with
        // a TextView there fails with ClassCastException.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return texts;
    }

    private void filter(CursorAdapter<?> adapter, String text) throws InterruptedException {
        final boolean[] done = {false};
        // Filter runs its work off the main thread and posts results back through the main looper,
        // so the loop below must idle that looper or done never flips.
        adapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        // Polls at most 500 times with 10 ms sleeps, about five seconds, before the assertion
        // reports a filter that never finished.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    @Test // job 17: cursor and file rows become item views; clicks reach the listener (AlbumAdapter moves its cursor)
    public void adaptersShowRowsAndPassClicks() {
        SuperRecyclerView list = new SuperRecyclerView(context);
        // Rows come out in album order; clicking child 2 sends position 2 to listener.
        assertEquals(Arrays.asList("Coastline", "Field Notes", "Night Streets"),
                show(list, new ClickableAlbumAdapter(context, albums(""), listener)));
        list.getChildAt(2).performClick();
        // AlbumAdapter gets no listener: its click is checked by where it moves its own cursor,
        // and it adds nothing to clicks.
        AlbumAdapter albumAdapter = new AlbumAdapter(context, albums(""));
        assertEquals(Arrays.asList("Coastline", "Field Notes", "Night Streets"), show(list, albumAdapter));
        list.getChildAt(1).performClick();
        assertEquals(1, albumAdapter.getCursor().getPosition());
        Song folder = new Song();
        folder.file = new File("/sdcard/Music/Coastline");
        folder.name = "Coastline";
        Song file = new Song();
        file.file = new File("/sdcard/Music/Coastline/01 Morning Light.mp3");
        file.name = "Morning Light";
        // FolderAdapter shows the file's name rather than Song.name, hence 01 Morning Light.mp3
        // for the second row.
        assertEquals(Arrays.asList("Coastline", "01 Morning Light.mp3"),
                show(list, new FolderAdapter(context, new ArrayList<>(Arrays.asList(folder, file)), listener)));
        list.getChildAt(1).performClick();
        // Only the two adapters with the listener recorded clicks: 2 from the album list, then 1
        // from the folder row.
        assertEquals(Arrays.asList(2, 1), clicks);
    }

    @Test // CursorAdapter filter: the provider's cursor replaces (and closes) the old one; no provider or no cursor changes nothing
    public void filterQueryProviderChangesCursor() throws Exception {
        SuperRecyclerView list = new SuperRecyclerView(context);
        ClickableAlbumAdapter adapter = new ClickableAlbumAdapter(context, albums(""), listener);
        show(list, adapter);
        Cursor all = adapter.getCursor();
        // No FilterQueryProvider is set yet, so filtering keeps the very same cursor object.
        filter(adapter, "Night");
        assertSame(all, adapter.getCursor());
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // An empty constraint returns null, which the adapter must treat as no change.
                return constraint.length() == 0 ? null : albums(constraint.toString());
            }
        });
        filter(adapter, "");
        assertSame(all, adapter.getCursor());
        // Night yields a new cursor; the adapter closes the one it replaces, the re-laid-out list
        // shows only the matching album, and its click reports position 0.
        filter(adapter, "Night");
        assertTrue(all.isClosed());
        assertEquals(Arrays.asList("Night Streets"), show(list, null));
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList(0), clicks);
    }

    @Test // CursorAdapter: _id required at first; on swap the id falls back _id, bucket_id, album_id, else keeps its index
    public void idColumnFallback() {
        try {
            // A first cursor without _id is rejected in the constructor.
            new AlbumAdapter(context, query(new String[]{"title"}, null));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        AlbumAdapter adapter = new AlbumAdapter(context, query(new String[]{"title", "_id"}, "_id = 4"));
        assertEquals(4, adapter.getItemId(0));
        // _id is present alongside the other candidates and wins, so the id stays 4.
        adapter.swapCursor(query(new String[]{"album_id", "date_added AS bucket_id", "_id"}, "_id = 4"));
        assertEquals(4, adapter.getItemId(0));
        // Without _id the id comes from bucket_id (here date_added), and in the next swap from
        // album_id; the expected numbers are those columns' stored values for the selected row.
        adapter.swapCursor(query(new String[]{"album_id", "date_added AS bucket_id"}, "_id = 4"));
        assertEquals(3, adapter.getItemId(0));
        adapter.swapCursor(query(new String[]{"title", "album_id"}, "_id = 4"));
        assertEquals(2, adapter.getItemId(0));
        // None of the three names exists, so the id is read from the column index kept from the
        // previous cursor, index 1 here.
        adapter.swapCursor(query(new String[]{"title", "date_added"}, "_id = 6"));
        assertEquals(1, adapter.getItemId(0));
        Cursor last = adapter.getCursor();
        // Swapping in the cursor already held returns null and changes nothing.
        assertNull(adapter.swapCursor(last));
        // swapCursor hands back the old cursor without closing it; with no cursor, both the count
        // and the id fall back to 0.
        assertSame(last, adapter.swapCursor(null));
        assertFalse(last.isClosed());
        assertEquals(0, adapter.getItemCount());
        assertEquals(0, adapter.getItemId(0));
    }

    @Test // CursorAdapter: setting no cursor, or the cursor going invalid, reports the rows shown as removed
    public void removalsReportTheRowsShown() {
        final List<String> removed = new ArrayList<>();
        AlbumAdapter adapter = new AlbumAdapter(context, albums(""));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart + "+" + itemCount);
            }
        });
        // changeCursor(null) reports the three album rows shown as removed from position 0;
        // swapping in a cursor while none is held reports no removal.
        adapter.changeCursor(null);
        adapter.swapCursor(albums("Night"));
        // Closing the held cursor invalidates it, and the adapter reports its single row removed,
        // giving 0+1.
        adapter.getCursor().close();
        assertEquals(Arrays.asList("0+3", "0+1"), removed);
        assertEquals(0, adapter.getItemCount());
    }

    @Test // MediaItemAdapter: a non-audio type is a gallery cell, an audio or empty type a folder row, no items the default type
    public void mediaItemViewTypes() {
        // With no items, getItemViewType answers 0 even for position 0.
        MediaItemAdapter adapter = new MediaItemAdapter(context, new ArrayList<MediaItem>(), listener);
        assertEquals(0, adapter.getItemViewType(0));
        // The type lives in each item's subtitle: image is not audio, so it gets the gallery cell;
        // audio/mpeg and the empty string both take the folder row.
        adapter.setItems(Arrays.asList(item("Coastline", "image"), item("Low Tide", "audio/mpeg"), item("Misc", "")));
        assertEquals(MediaItemAdapter.TYPE_GALLERY, adapter.getItemViewType(0));
        assertEquals(MediaItemAdapter.TYPE_FOLDER, adapter.getItemViewType(1));
        assertEquals(MediaItemAdapter.TYPE_FOLDER, adapter.getItemViewType(2));
        SuperRecyclerView list = new SuperRecyclerView(context);
        assertEquals(Arrays.asList("Coastline", "Low Tide", "Misc"), show(list, adapter));
        // Only the gallery cell's layout carries a playIndicator view.
        assertTrue(list.getChildAt(0).findViewById(com.belbefen.apps.musicplayer.R.id.playIndicator) != null);
        assertNull(list.getChildAt(1).findViewById(com.belbefen.apps.musicplayer.R.id.playIndicator));
    }

    private static MediaItem item(String title, String type) {
        // The title doubles as media id, and the type string goes in the display subtitle, which
        // MediaItemAdapter reads to choose the view type.
        return new MediaItem(new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, title)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, type).build().getDescription(), MediaItem.FLAG_PLAYABLE);
    }
}
