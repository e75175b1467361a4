/*
 * Robolectric tests of MediaUtils' duration formatting, extension-based mime lookup, metadata
 * reads and album art lookups, plus the path and cursor constructors of MediaItem. Before each
 * test, setUp installs the host part, which fills the media store the album art and cursor checks
 * query. It also registers title and duration for MORNING and a duration for URL in the
 * MediaMetadataRetriever shadow. Any other path has no metadata, so those lookups fall back to the
 * file name and 0.
 */
package com.belbefen.apps.musicplayer.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.belbefen.apps.musicplayer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    /**
     * No file exists at this path; its metadata comes only from the shadow entries added in setUp.
     */
    private static final String MORNING = "/sdcard/Music/Coastline/01 Morning Light.mp3";
    /**
     * Its registered duration of 1000 lets the test tell a URL's expected 0 apart from a value
     * read from metadata.
     */
    private static final String URL = "http://example.com/a.mp3";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Must run before the queries below, since it creates the media store rows the album art
        // and cursor checks read.
        Host.install(RuntimeEnvironment.getApplication());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(MORNING),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Morning Light");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(MORNING),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "214000");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(URL), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
    }

    @Test // formatting: seconds to hh:mm:ss, each part padded to two digits; only 0..9 get a leading zero
    public void formatsDurations() {
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds.
        assertEquals("01:02:05", MediaUtils.formatDuration(3725));
        assertEquals("00:00:59", MediaUtils.formatDuration(59));
        assertEquals("10:00:00", MediaUtils.formatDuration(36000));
        assertEquals("00", MediaUtils.formatTwoDigits(0));
        assertEquals("09", MediaUtils.formatTwoDigits(9));
        assertEquals("10", MediaUtils.formatTwoDigits(10));
        assertEquals("-5", MediaUtils.formatTwoDigits(-5));
    }

    @Test // mime: from the extension after the last dot; unknown or none is "image"; isVideo follows it
    public void mimeTypeFromExtension() {
        // The upper-case extension still maps to audio/mpeg, so the lookup ignores case.
        assertEquals("audio/mpeg", MediaUtils.getMimeType("/sdcard/Music/a/song.MP3"));
        assertEquals("audio/mpeg", MediaUtils.getMimeType("song.live.mp3"));
        assertEquals("image", MediaUtils.getMimeType("/sdcard/notes.qqq"));
        assertEquals("image", MediaUtils.getMimeType("/sdcard/Music/Coastline"));
        // The only dot is in a folder name, not the file name, so there is no extension and the
        // result is image.
        assertEquals("image", MediaUtils.getMimeType("/sdcard/music.dir/track"));
        assertTrue(MediaUtils.isVideo("/sdcard/Movies/clip.mp4"));
        assertFalse(MediaUtils.isVideo("/sdcard/Movies/clip"));
        assertFalse(MediaUtils.isVideo(MORNING));
    }

    @Test // track title and duration from the file's metadata, else its file name and 0 (always 0 for a URL); album art uri by path from the media store
    public void metadataAndAlbumArtLookups() {
        assertEquals("Morning Light", MediaUtils.getTrackTitle(context, MORNING));
        // With no metadata for this path the title is the whole file name, extension kept.
        assertEquals("02 Salt and Stone.mp3", MediaUtils.getTrackTitle(context, "/sdcard/Music/Coastline/02 Salt and Stone.mp3"));
        assertEquals(214000, MediaUtils.getDuration(MORNING));
        assertEquals(0, MediaUtils.getDuration("/sdcard/Music/Coastline/02 Salt and Stone.mp3"));
        assertEquals(0, MediaUtils.getDuration(URL));
        // The uri ends with the album_id of the store row whose _data equals the path; the
        // catalogue in use is expected to give that album id 3.
        assertEquals("content://media/external/audio/albumart/3",
                MediaUtils.getAlbumArtUriForPath(context, "/sdcard/Music/Field Notes/01 Paper Birds.mp3"));
        assertNull(MediaUtils.getAlbumArtUriForPath(context, "/sdcard/Music/none.mp3"));
    }

    @Test // album art of a missing audio file whose stream is no image: the default art, also the second time
    public void undecodableArtGivesDefaultArt() throws Exception {
        File text = File.createTempFile("cover", ".txt");
        text.deleteOnExit();
        Files.write(text.toPath(), "no image".getBytes());
        // The BitmapFactory shadow then yields no bitmap for bytes that are no image, so decoding
        // the text file fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MediaItem song = new MediaItem(Uri.fromFile(text).toString(), "Lost Song", "audio/mpeg");
        // The second identical call checks that the fallback does not depend on a first attempt.
        assertEquals("no_name.png", MediaUtils.getAlbumArtFile(context, song).getName());
        assertEquals("no_name.png", MediaUtils.getAlbumArtFile(context, song).getName());
    }

    @Test // utils.MediaItem: mime from the path when not given, title up to the first dot, duration text; cursor rows by column
    public void mediaItemFromPathAndCursor() {
        // With a null title the title comes from the file name; 214000 ms is 214 s, which is 3
        // minutes 34 seconds, so minutes and seconds only: "03:34".
        MediaItem song = new MediaItem(MORNING, null, null);
        assertEquals("audio/mpeg", song.getMimeType());
        assertEquals("01 Morning Light", song.getTitle());
        assertEquals("03:34", song.getDurationText());
        // An empty title counts as none, and the name is cut at its first dot, so "song.live.mp3"
        // gives "song".
        assertEquals("song", new MediaItem("/sdcard/song.live.mp3", "", null).getTitle());
        MediaItem photo = new MediaItem("/sdcard/DCIM/photo.jpg", "Photo", "image/jpeg");
        assertTrue(photo.isImage());
        assertEquals("Photo", photo.getTitle());
        assertNull(photo.getDurationText());
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "_data", "mime_type", "duration", "album_id"}, "_id = 6", null, null)) {
            cursor.moveToFirst();
            MediaItem row = new MediaItem(cursor);
            assertEquals("Paper Birds", row.getTitle());
            assertEquals("/sdcard/Music/Field Notes/01 Paper Birds.mp3", row.getPath());
            assertFalse(row.isImage());
            assertEquals("content://media/external/audio/albumart/3", row.getThumbnail());
        }
    }
}
