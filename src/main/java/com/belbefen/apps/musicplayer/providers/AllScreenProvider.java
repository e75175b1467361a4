/*
 * Base content provider that turns a subclass's media browser items into a read-only table. query
 * asks getMediaItems for the items behind the given URI and copies each item's extras into one
 * row. The projection serves as both the column names and the extras keys, and defaultProjection
 * is used when the caller gives none. Insert, update, delete and type lookup do nothing.
 */
package com.belbefen.apps.musicplayer.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class AllScreenProvider  extends ContentProvider {

    public static final String  rootId = "__ROOT__";
    public static final String  emptyRootId ="__EMPTY_ROOT__";
    protected SharedPreferences preferences;
    private MediaSessionCompat  mediaSession;
    /**
     * These are MediaMetadataCompat keys, so each one names both a cursor column and the extras
     * entry that fills it.
     */
    public static final String[] defaultProjection  = new String[] {
            MediaMetadataCompat.METADATA_KEY_TITLE,
            MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION,
            MediaMetadataCompat.METADATA_KEY_ART_URI,
            MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
            MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
            MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
            MediaMetadataCompat.METADATA_KEY_DURATION
    };

    public AllScreenProvider() {
    }

    @Override
    public boolean onCreate() {
        // Loads the default shared preferences once the provider has a context, so subclasses can
        // read them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return true;
    }

    protected boolean isAvailable() {
        return true;
    }

    protected abstract List<MediaBrowserCompat.MediaItem> getMediaItems(Uri parentId);

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (projection == null)
            projection = defaultProjection;
        MatrixCursor cursor = new MatrixCursor(projection);
        // A null list gives a null cursor here, while an empty list gives an empty cursor.
        List<MediaBrowserCompat.MediaItem> items = getMediaItems(uri);

        if (items != null) {

            for (MediaBrowserCompat.MediaItem item : items) {
                Bundle bundle = item.getDescription().getExtras();
                List<String> vals = new ArrayList<>();
                for (String s : projection) {
                    // Every value is read as a string, whatever type the extras hold.
                    vals.add(bundle.getString(s));
                }
                cursor.addRow(vals);
            }
        }
        else
            cursor = null;
        return cursor;
    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Writes are not supported: insert returns null, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
