/*
 * Tests that JsonMusicProvider turns a JSON catalogue into MediaMetadataCompat tracks. Each test
 * writes a catalogue into a temporary folder and serves that folder with CatalogueServer while the
 * provider is built and its iterator taken. It then checks the resulting metadata or the failure.
 * entry builds one track object, optionally with one key renamed away, and check compares every
 * field a track must carry.
 */
package com.belbefen.apps.musicplayer.model;

import android.support.v4.media.MediaMetadataCompat;

import com.belbefen.apps.musicplayer.host.CatalogueServer;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class JsonMusicProviderTest {

    /**
     * Expected base for relative source and image values: the folder the catalogue is served from.
     */
    private static final String FOLDER = "https://storage.googleapis.com/automotive-media/";

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private static String entry(String source, String image, String dropKey) {
        String json = "{'title':'T-" + source + "','album':'Al','artist':'Ar','genre':'Jazz','source':'" + source
                + "','image':'" + image + "','trackNumber':2,'totalTrackCount':9,'duration':215}";
        // Single quotes keep the template readable and become double quotes at the end. dropKey
        // renames that key, so duration turns ,'duration':215 into ,'xduration':215 and the track
        // lacks duration. An empty dropKey matches nothing, and title, having no leading comma,
        // can't be dropped this way.
        return json.replace(",'" + dropKey + "':", ",'x" + dropKey + "':").replace('\'', '"');
    }

    private Iterator<MediaMetadataCompat> fetch(String catalogue) throws Exception {
        // The file sits under automotive-media, the last segment of FOLDER; a null catalogue
        // leaves whatever file is already there, or none.
        File json = new File(served.getRoot(), "automotive-media/music.json");
        if (catalogue != null) {
            json.getParentFile().mkdirs();
            Files.write(json.toPath(), catalogue.getBytes(StandardCharsets.UTF_8));
        }
        try (CatalogueServer server = new CatalogueServer(served.getRoot())) {
            // The iterator is taken before the server closes, so the provider must have read the
            // catalogue by the time iterator() returns.
            return new JsonMusicProvider(RuntimeEnvironment.getApplication()).iterator();
        }
    }

    private static void check(MediaMetadataCompat m, String source, String image) {
        // The media id is the decimal hashCode of the resolved source, and duration is given in
        // seconds but read back in milliseconds: 215 becomes 215000.
        assertEquals(String.valueOf(source.hashCode()), m.getString("android.media.metadata.MEDIA_ID"));
        assertEquals(source, m.getString("__SOURCE__"));
        assertEquals(image, m.getString("android.media.metadata.ALBUM_ART_URI"));
        assertEquals(215000, m.getLong("android.media.metadata.DURATION"));
        assertEquals("Al|Ar|Jazz|2|9", m.getString("android.media.metadata.ALBUM") + "|"
                + m.getString("android.media.metadata.ARTIST") + "|" + m.getString("android.media.metadata.GENRE")
                + "|" + m.getLong("android.media.metadata.TRACK_NUMBER") + "|"
                + m.getLong("android.media.metadata.NUM_TRACKS"));
    }

    // job 18: the downloaded catalogue becomes metadata, relative source and image resolved against the JSON's folder
    @Test
    public void catalogueBecomesMetadata() throws Exception {
        // The first entry is relative and is resolved against FOLDER; the second is absolute and
        // passes through unchanged.
        Iterator<MediaMetadataCompat> tracks = fetch("{\"music\":[" + entry("jazz/a.mp3", "art/a.jpg", "")
                + "," + entry("https://cdn.example/b.mp3", "http://cdn.example/b.png", "") + "]}");
        MediaMetadataCompat first = tracks.next();
        check(first, FOLDER + "jazz/a.mp3", FOLDER + "art/a.jpg");
        assertEquals("T-jazz/a.mp3", first.getString("android.media.metadata.TITLE"));
        check(tracks.next(), "https://cdn.example/b.mp3", "http://cdn.example/b.png");
        assertFalse(tracks.hasNext());
    }

    // job 18: a missing required key fails the whole list with a RuntimeException; a failed download gives no tracks
    @Test
    public void missingKeyThrowsAndFailedDownloadIsEmpty() throws Exception {
        // One list has a track without duration, the other names its array songs instead of music;
        // either way a JSONException ends up as the cause.
        String[] catalogues = {"{\"music\":[" + entry("a.mp3", "a.jpg", "") + "," + entry("b.mp3", "b.jpg", "duration") + "]}",
                "{\"songs\":[" + entry("a.mp3", "a.jpg", "") + "]}"};
        for (String catalogue : catalogues) {
            try {
                fetch(catalogue);
                fail(catalogue);
            } catch (RuntimeException e) {
                assertEquals("Could not retrieve music list", e.getMessage());
                assertTrue(e.getCause() instanceof JSONException);
            }
        }
        // With the file gone, the fetch fails and the provider yields an empty iterator rather
        // than throwing.
        Files.delete(new File(served.getRoot(), "automotive-media/music.json").toPath());
        assertFalse(fetch(null).hasNext());
    }
}
