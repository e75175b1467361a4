/*
 * Queries several content providers under one authority prefix through the app's ContentResolver
 * and checks the rows they return. The tests cover the local song, album, artist and playlist
 * lists, search through selection args, item media uris, and a filesystem explorer. column() reads
 * one key from each row by finding the key's index in AllScreenProvider.defaultProjection, so
 * every provider queried here is expected to use that column order. The last test binds a
 * MediaBrowserServiceCompat that hands subscriptions to ExplorerProvider and checks what a browser
 * receives.
 */
package com.belbefen.apps.musicplayer.providers;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.belbefen.apps.musicplayer.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Every query appends a provider name to this prefix, optionally followed by an item id or a
     * folder path.
     */
    private static final String BASE = "content://com.belbefen.apps.chrome.providers.";
    private static final String TITLE = MediaMetadataCompat.METADATA_KEY_TITLE;

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
    }

    /**
     * Passes the projection as null, and passes null selection args when none are given, so the
     * provider sees an unfiltered query. A key missing from defaultProjection gives index -1, and
     * getString fails.
     */
    private List<String> column(String uri, String key, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Uri.parse(BASE + uri), null, null, args.length == 0 ? null : args, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(Arrays.asList(AllScreenProvider.defaultProjection).indexOf(key)));
            }
        }
        return values;
    }

    private List<String> titles(String uri, String... args) {
        return column(uri, TITLE, args);
    }

    // Job 12: each provider lists the store and opens one album / artist / playlist.
    // Coastline holds an .mp3 and an .m4a: it is listed once, with its own album id.
    @Test
    public void listsAndOneOfEach() {
        assertEquals(Arrays.asList("Morning Light", "Salt and Stone", "Low Tide", "City Rain", "Neon Walk", "Paper Birds"),
                titles("local.allAudio"));
        assertEquals(Arrays.asList("Coastline", "Field Notes", "Night Streets"), titles("local.audioAlbum"));
        // Albums come out ordered by title, not by id: Coastline is 1, Field Notes is 3 and Night
        // Streets is 2. Coastline mixes an .mp3 and an .m4a but still appears only once.
        assertEquals(Arrays.asList(BASE + "local.audioAlbum/1", BASE + "local.audioAlbum/3", BASE + "local.audioAlbum/2"),
                column("local.audioAlbum", MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
        assertEquals(Arrays.asList("Morning Light", "Salt and Stone", "Low Tide"), titles("local.audioAlbum/1"));
        assertEquals(Arrays.asList("Mara Vell", "Okon Trio", "The Harbour Lights"), titles("local.audioArtist"));
        assertEquals(Arrays.asList("City Rain", "Neon Walk"), titles("local.audioArtist/2"));
        assertEquals(Arrays.asList("Road Trip", "Quiet Evening"), titles("local.audioPlaylist"));
        assertEquals(Arrays.asList("Morning Light", "City Rain", "Paper Birds"), titles("local.audioPlaylist/1"));
        // These media ids match the songs' positions in allAudio: Morning Light is 1st, City Rain
        // 4th and Paper Birds 6th.
        assertEquals(Arrays.asList("1", "4", "6"), column("local.audioPlaylist/1", MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    }

    // Search args: each list filters by its own column; quotes are escaped; grouping stays.
    @Test
    public void searchArgsFilterEachList() {
        // The lower-case "rain" matches "City Rain", so the match ignores case.
        assertEquals(Arrays.asList("City Rain"), titles("local.allAudio", "rain"));
        // A search text that contains a quote returns an empty list instead of making the query
        // fail.
        assertEquals(Arrays.asList(), titles("local.allAudio", "it's"));
        assertEquals(Arrays.asList("Night Streets"), titles("local.audioAlbum", "night"));
        // "o" matches Coastline and Field Notes but not Night Streets, which has no o.
        assertEquals(Arrays.asList("Coastline", "Field Notes"), titles("local.audioAlbum", "o"));
        assertEquals(Arrays.asList("Okon Trio"), titles("local.audioArtist", "okon"));
        assertEquals(Arrays.asList("Quiet Evening"), titles("local.audioPlaylist", "quiet"));
        // An unfiltered query after the searches still returns all three albums, so earlier args
        // do not carry over.
        assertEquals(3, titles("local.audioAlbum").size());
    }

    // Search inside one album / playlist: its own songs matching the text, whatever came before.
    @Test
    public void searchInsideOneListKeepsItsFilter() {
        // All three songs of album 1 contain an "o", so the search keeps them all and returns no
        // song from outside the album.
        assertEquals(Arrays.asList("Morning Light", "Salt and Stone", "Low Tide"), titles("local.audioAlbum/1", "o"));
        assertEquals(Arrays.asList("Salt and Stone"), titles("local.audioAlbum/1", "salt"));
        assertEquals(Arrays.asList("Low Tide"), titles("local.audioAlbum/1", "tide"));
        assertEquals(Arrays.asList("City Rain"), titles("local.audioPlaylist/1", "rain"));
        assertEquals(Arrays.asList("Paper Birds"), titles("local.audioPlaylist/1", "paper"));
        assertEquals(3, titles("local.audioPlaylist/1").size());
    }

    // An album's, artist's or playlist's item carries the uri of its own list, which opens that list.
    @Test
    public void itemMediaUriOpensItsList() {
        List<String> opened = new ArrayList<>();
        for (String list : new String[]{"local.audioAlbum", "local.audioArtist", "local.audioPlaylist"}) {
            // The local provider instance is fetched so getMediaItems can be called directly; the
            // cast expects each of these providers to be an AllScreenProvider.
            AllScreenProvider provider = (AllScreenProvider) app.getContentResolver()
                    .acquireContentProviderClient(Uri.parse(BASE + list)).getLocalContentProvider();
            String uri = provider.getMediaItems(Uri.parse(BASE + list)).get(0).getDescription().getMediaUri().toString();
            // BASE is stripped because titles() adds it back.
            opened.add(uri.substring(BASE.length()) + " " + titles(uri.substring(BASE.length())));
        }
        assertEquals(Arrays.asList("local.audioAlbum/1 [Morning Light, Salt and Stone, Low Tide]",
                "local.audioArtist/2 [City Rain, Neon Walk]",
                "local.audioPlaylist/1 [Morning Light, City Rain, Paper Birds]"), opened);
    }

    /**
     * Builds a fixture with three audio files of different extension case, two non-audio files,
     * and a sub-folder that holds one .mp3.
     */
    private File folder() throws Exception {
        File root = tmp.newFolder("music");
        for (String name : new String[]{"b.mp3", "A.M4A", "notes.txt", "z.aac", "cover.jpg"}) {
            new File(root, name).createNewFile();
        }
        new File(root, "C-folder").mkdir();
        new File(root, "C-folder/d.mp3").createNewFile();
        return root;
    }

    // filesExplorer: sub-folders and audio files only, sorted by name ignoring case.
    @Test
    public void explorerListsFolderSorted() throws Exception {
        File root = folder();
        // notes.txt and cover.jpg are dropped, and the sort ignores case, giving A, b, C, z.
        assertEquals(Arrays.asList("A.M4A", "b.mp3", "C-folder", "z.aac"), titles("filesExplorer" + root.getPath()));
        // Files carry their plain path as media uri, while the folder carries a filesExplorer
        // provider uri, so opening it queries the provider again.
        assertEquals(Arrays.asList(root.getPath() + "/A.M4A", root.getPath() + "/b.mp3", BASE + "filesExplorer" + root.getPath() + "/C-folder",
                root.getPath() + "/z.aac"), column("filesExplorer" + root.getPath(), MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
        // A folder that does not exist yields an empty list rather than an error.
        assertEquals(Arrays.asList(), titles("filesExplorer" + root.getPath() + "/missing"));
    }

    // ExplorerProvider.loadChildren / loadDirectoryInto answer a browser's subscription.
    @Test
    public void explorerAnswersBrowserResult() throws Exception {
        File root = folder();
        // Builds the service in the test and registers its binder for the bind intent, so the
        // browser connects to this very instance.
        ExplorerService service = Robolectric.buildService(ExplorerService.class).create().get();
        ComponentName name = new ComponentName(app, ExplorerService.class);
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        MediaBrowserCompat browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        shadowOf(Looper.getMainLooper()).idle();
        final List<List<String>> answers = new ArrayList<>();
        MediaBrowserCompat.SubscriptionCallback subscriber = new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children, Bundle options) {
                List<String> ids = new ArrayList<>();
                for (MediaBrowserCompat.MediaItem item : children) {
                    ids.add(item.getDescription().getTitle() + (item.isBrowsable() ? "/" : ""));
                }
                answers.add(ids);
            }
        };
        // The two subscribe forms differ only in options, null versus a Bundle, which sends them
        // to loadChildren and loadDirectoryInto respectively.
        browser.subscribe(root.getPath(), null, subscriber);
        browser.subscribe(root.getPath() + "/C-folder", new Bundle(), subscriber);
        // Polls up to 200 times with 10 ms sleeps until both answers have arrived.
        for (int i = 0; i < 200 && answers.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Browsable items are marked with a trailing "/", so only C-folder is browsable. The index
        // checks expect the root answer to arrive first.
        assertEquals(Arrays.asList("A.M4A", "b.mp3", "C-folder/", "z.aac"), answers.get(0));
        assertEquals(Arrays.asList("d.mp3"), answers.get(1));
        // results receives one null marker for each subscription that has options. A size of 1
        // shows that only the Bundle subscription reached loadDirectoryInto and that the call left
        // the list at that single entry.
        assertEquals(1, service.results.size());
    }

    /**
     * A browser service used only by the test: its root id is "/", and onLoadChildren picks the
     * ExplorerProvider method according to whether options is null.
     */
    public static class ExplorerService extends MediaBrowserServiceCompat {
        final ExplorerProvider explorer = new ExplorerProvider();
        final List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

        @Override
        public BrowserRoot onGetRoot(String pkg, int uid, Bundle hints) {
            return new BrowserRoot("/", null);
        }

        @Override
        public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result, Bundle options) {
            if (options == null) {
                explorer.loadChildren(parentId, result);
            } else {
                results.add(null);
                explorer.loadDirectoryInto(parentId, result, results);
            }
        }
    }
}
