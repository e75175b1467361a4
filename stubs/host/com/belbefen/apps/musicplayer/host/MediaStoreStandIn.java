/*
 * Backs the content uris the app queries with SQLite tables filled by load, which must be called
 * after onCreate has made them.
 */
package com.belbefen.apps.musicplayer.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media store (authority "media"), part of the host under Robolectric,
 * which has none. An in-memory SQLite database filled from a catalogue file of songs and
 * playlists serves the audio, playlist and playlist member uris the app queries, through
 * SQLiteQueryBuilder so that the providers' own selections reach SQL as a device would run them.
 */
public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER,"
                + " album TEXT, album_id INTEGER, _data TEXT, mime_type TEXT, duration INTEGER,"
                + " is_music INTEGER, date_added INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        return true;
    }

    /** Fills the store from a catalogue: {"songs": [{title, artist, album, path, mime (audio/mpeg if none), duration}], "playlists": [{name, songs: [song numbers from 1]}]}. */
    public void load(String cataloguePath) throws Exception {
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8));
        JSONArray songs = catalogue.getJSONArray("songs");
        Map<String, Long> albums = new LinkedHashMap<>();
        Map<String, Long> artists = new LinkedHashMap<>();
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("_id", i + 1);
            values.put("title", song.getString("title"));
            values.put("artist", song.getString("artist"));
            values.put("artist_id", idOf(artists, song.getString("artist")));
            values.put("album", song.getString("album"));
            values.put("album_id", idOf(albums, song.getString("album")));
            values.put("_data", song.getString("path"));
            values.put("mime_type", song.optString("mime", "audio/mpeg"));
            values.put("duration", song.getLong("duration"));
            values.put("is_music", 1);
            // date_added here counts down from the number of songs, so the first catalogue song is
            // newest; the device store keeps seconds since the epoch.
            values.put("date_added", songs.length() - i);
            db.insert("audio", null, values);
        }
        JSONArray playlists = catalogue.optJSONArray("playlists");
        for (int p = 0; playlists != null && p < playlists.length(); p++) {
            JSONObject playlist = playlists.getJSONObject(p);
            ContentValues values = new ContentValues();
            values.put("_id", p + 1);
            values.put("name", playlist.getString("name"));
            db.insert("playlists", null, values);
            JSONArray members = playlist.getJSONArray("songs");
            for (int m = 0; m < members.length(); m++) {
                ContentValues member = new ContentValues();
                member.put("playlist_id", p + 1);
                member.put("audio_id", members.getLong(m));
                member.put("play_order", m);
                db.insert("members", null, member);
            }
        }
    }

    private static long idOf(Map<String, Long> ids, String name) {
        if (!ids.containsKey(name)) {
            ids.put(name, (long) ids.size() + 1);
        }
        return ids.get(name);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // external/audio/media, external/audio/playlists, external/audio/playlists/<id>/members
        List<String> path = uri.getPathSegments();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        if (path.size() == 3 && "media".equals(path.get(2))) {
            builder.setTables("audio");
        } else if (path.size() == 3 && "playlists".equals(path.get(2))) {
            builder.setTables("playlists");
        } else if (path.size() == 5 && "members".equals(path.get(4))) {
            builder.setTables("members JOIN audio ON members.audio_id = audio._id");
            builder.appendWhere("playlist_id = ?");
            String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            args[0] = path.get(3);
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
            if (sortOrder == null) {
                sortOrder = "play_order";
            }
        } else {
            return null;
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Unlike the device store, nothing is inserted and no uri comes back.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed and 0 is always returned, unlike the device store.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed and 0 is always returned, unlike the device store.
        return 0;
    }
}
