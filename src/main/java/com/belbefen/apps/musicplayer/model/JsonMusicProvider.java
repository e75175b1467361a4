/*
 * Builds a track list from a JSON catalog downloaded over HTTP. iterator() downloads and parses
 * the file on the calling thread each time it is called, with nothing cached between calls. Every
 * element of the top-level "music" array goes through toMediaMetadata, which resolves relative
 * paths and derives the media id. A network failure gives an empty iterator, while malformed JSON
 * or a missing field ends in a RuntimeException.
 */
package com.belbefen.apps.musicplayer.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to get a list of MusicTrack's based on a server-side JSON configuration.
 */
public class JsonMusicProvider implements MusicProviderSource {

    /**
     * Relative source and image paths are resolved against this URL's directory.
     */
    protected static final String MUSIC_URL = "https://storage.googleapis.com/automotive-media/music.json";
    /**
     * Keys read from the catalog. MUSIC_KEY names the top-level array; the others name fields of
     * each track.
     */
    private static final String MUSIC_KEY = "music";
    private static final String TITLE_KEY = "title";
    private static final String ALBUM_KEY = "album";
    private static final String ARTIST_KEY = "artist";
    private static final String GENRE_KEY = "genre";
    private static final String SOURCE_KEY = "source";
    private static final String IMAGE_KEY = "image";
    private static final String TRACK_NUMBER_KEY = "trackNumber";
    private static final String TOTAL_TRACK_COUNT_KEY = "totalTrackCount";
    private static final String DURATION_KEY = "duration";
    private static final String LOG_TAG = AppLog.makeLogTag(JsonMusicProvider.class);
    private Context context;
    private String mediaId;
    private Bundle extras;

    public JsonMusicProvider(Context context) {
        this.context = context;
    }


    /**
     * Get an iterator over the list of musicTracks
     *
     * @return musicTracks
     */
    @Override
    public Iterator<MediaMetadataCompat> iterator() {
        try {
            int slashPos = MUSIC_URL.lastIndexOf('/');
            // The prefix keeps the last slash: a URL ending in /dir/music.json gives a prefix
            // ending in /dir/, to which a track's relative file name is appended.
            String path = MUSIC_URL.substring(0, slashPos + 1);
            JSONObject jsonObj = fetchJson(MUSIC_URL);
            ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
            // fetchJson returns null on network or read errors, which turns into an empty list
            // rather than an exception.
            if (jsonObj != null) {
                JSONArray jsonTracks = jsonObj.getJSONArray(MUSIC_KEY);

                if (jsonTracks != null) {
                    for (int j = 0; j < jsonTracks.length(); j++) {
                        // One track missing a required key throws JSONException here, and then the
                        // whole list fails, not just that track.
                        tracks.add(toMediaMetadata(jsonTracks.getJSONObject(j), path));
                    }
                }
            }
            return tracks.iterator();
        } catch (JSONException e) {
            AppLog.debug(LOG_TAG, e, "Could not retrieve music list");
            // Parse failures reach the caller unchecked, so callers of iterator() must expect a
            // RuntimeException.
            throw new RuntimeException("Could not retrieve music list", e);
        }
    }

    @Override
    public void setup(String mediaId, Bundle extras) {
        this.mediaId = mediaId;
        this.extras = extras;
    }

    private MediaMetadataCompat toMediaMetadata(JSONObject jsonObj, String path)
            throws JSONException {
        String title = jsonObj.getString(TITLE_KEY);
        String album = jsonObj.getString(ALBUM_KEY);
        String artist = jsonObj.getString(ARTIST_KEY);
        String genre = jsonObj.getString(GENRE_KEY);
        String source = jsonObj.getString(SOURCE_KEY);
        String iconUrl = jsonObj.getString(IMAGE_KEY);
        // getString and getInt throw JSONException when a key is absent, so all ten fields are
        // required.
        int trackNumber = jsonObj.getInt(TRACK_NUMBER_KEY);
        int totalTrackCount = jsonObj.getInt(TOTAL_TRACK_COUNT_KEY);
        // The catalog gives seconds. For example, 215 becomes 215000 ms in int arithmetic before
        // being stored as a long.
        int duration = jsonObj.getInt(DURATION_KEY) * 1000; // ms

        AppLog.debug(LOG_TAG, "Found music track: ", jsonObj);

        // Media is stored relative to JSON file
        if (!source.startsWith("http")) {
            source = path + source;
        }
        if (!iconUrl.startsWith("http")) {
            iconUrl = path + iconUrl;
        }
        // The media id is made from the hashcode of the music source.
        String id = String.valueOf(source.hashCode());

        //noinspection ResourceType
        return new MediaMetadataCompat.Builder()
                .putString("android.media.metadata.MEDIA_ID", id)
                .putString("__SOURCE__", source)
                .putString("android.media.metadata.ALBUM", album)
                .putString("android.media.metadata.ARTIST", artist)
                .putLong("android.media.metadata.DURATION", duration)
                .putString("android.media.metadata.GENRE", genre)
                .putString("android.media.metadata.ALBUM_ART_URI", iconUrl)
                .putString("android.media.metadata.TITLE", title)
                .putLong("android.media.metadata.TRACK_NUMBER", trackNumber)
                .putLong("android.media.metadata.NUM_TRACKS", totalTrackCount)
                .build();
    }

    /**
     * Download a JSON file from a server, parse the content and return the JSON
     * object.
     *
     * @param urlString URL to retrieve the json file.
     * @return the parsed JSON object, or <code>null</code> if it could not be read.
     */
    private JSONObject fetchJson(String urlString) throws JSONException {
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            // ISO-8859-1 maps each byte to one char, so multi-byte UTF-8 text in titles is not
            // decoded as UTF-8.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "iso-8859-1"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine() drops line breaks and the lines are joined without a separator, which
                // JSON tolerates between tokens.
                sb.append(line);
            }
            return new JSONObject(sb.toString());
        } catch (JSONException e) {
            // Parse errors are rethrown separately so they are not swallowed by the general catch
            // below, which handles only URL and I/O failures.
            throw e;
        } catch (Exception e) {
            AppLog.error(LOG_TAG, "Failed to parse the json for media list", e);
            return null;
        } finally {
            // The reader is closed on every path, and a failure while closing is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
