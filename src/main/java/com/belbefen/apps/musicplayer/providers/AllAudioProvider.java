/*
 * Exposes music tracks from the external media store both as a cursor and as media browser items.
 * The constructor sets a projection, a music-only filter and newest-first order. query resets the
 * filter, optionally narrows it by a title search or replaces it with the caller's selection, then
 * calls getMediaItems. getMediaItems runs the store query with those fields and turns each row
 * into a playable item, whose extras query copies into a MatrixCursor keyed by the requested
 * column names. Subclasses reuse getMediaItems after changing the shared fields through
 * applySelectionFilter and configureQuery.
 */
package com.belbefen.apps.musicplayer.providers;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.belbefen.apps.musicplayer.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class AllAudioProvider extends AllScreenProvider {

    private String[] projection;
    private String selection;
    private String sortOrder;
    /**
     * Prefix for each item's media ID. The track's file path is appended directly, with no
     * separator added between the two.
     */
    private String baseUri = "content://com.belbefen.apps.chrome.providers.local.allAudio";
    private Uri contentUri;


    public AllAudioProvider() {

        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

// Column order matters because getMediaItems reads by index: 0 title, 1 album, 2 album ID, 3 file
// path, 4 MIME type, 5 row ID, 6 duration. The aliases only rename the columns.
projection = new String[] {
            MediaStore.Audio.Media.TITLE + " as title",
            MediaStore.Audio.Media.ALBUM + " as description",
            MediaStore.Audio.Media.ALBUM_ID + " as thumbnail",
            MediaStore.Audio.Media.DATA + " as _data",
            MediaStore.Audio.Media.MIME_TYPE + " as mime_type",
            MediaStore.Audio.Media._ID + " as _id",
            MediaStore.Audio.Media.DURATION + " as duration"

};
        // Keeps only rows the media store marks as music.
        selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
    }

    /**
     * Synchronized because query writes the shared selection field that getMediaItems then reads,
     * so overlapping calls would otherwise mix filters.
     */
    @Nullable
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (projection ==null) projection = defaultProjection;
        MatrixCursor cursor = new MatrixCursor(projection);
        // Reset on each call so that a filter from an earlier query does not carry over.
        this.selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        if ((selectionArgs!= null)&&(selectionArgs[0]!= null)) {
            // Only the first selection argument is read. Single quotes are doubled so the search
            // text stays inside the SQL string literal; for example rock'n gives TITLE LIKE
            // '%rock''n%' AND (is_music != 0).
            this.selection = MediaStore.Audio.Media.TITLE + " LIKE '%" + selectionArgs[0].replace("'", "''") + "%' AND (" + this.selection + ")";
        }

        // A non-empty caller selection replaces the whole filter, including any title search just
        // built.
        if (!TextUtils.isEmpty(selection)){
            this.selection = selection;
        }

        List<MediaBrowserCompat.MediaItem> items = getMediaItems(uri);

        if (items != null) {

            for (MediaBrowserCompat.MediaItem item : items) {

                Bundle bundle = item.getDescription().getExtras();
                List<String> vals = new ArrayList<>();

                for (String s : projection) {

                    // Duration is stored as a long in the extras, so it is converted to text.
                    // Every other column is read as a string, and keys missing from the extras
                    // give null cells.
                    if (s.equals(MediaMetadataCompat.METADATA_KEY_DURATION)){vals.add(String.valueOf(bundle.getLong(s)));
                    }
                    else
                      vals.add(bundle.getString(s));
                }
                cursor.addRow(vals);
            }
        }
        return cursor;
    }

    @Override
    protected List<MediaBrowserCompat.MediaItem> getMediaItems(Uri parentId) {

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // The uri argument plays no part here; rows are chosen only by this class's contentUri,
        // projection, selection and sortOrder fields.
        Cursor c = getContext().getContentResolver().query(contentUri, projection, selection, null, sortOrder);

        if ((c != null) && ( c.moveToFirst() )) {

            do {

                Bundle bundle = new Bundle();
                bundle.putString(MediaMetadataCompat.METADATA_KEY_TITLE, c.getString(0));
                bundle.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, c.getString(1));
                // The album ID in column 2 is turned into an artwork URI by MediaUtils.
                bundle.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, MediaUtils.getAlbumArtUri(c.getLong(2)));

                bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, c.getString(3));
                bundle.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, c.getString(4));
                bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, c.getString(5));
                bundle.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, c.getLong(6));

                // The media ID joins baseUri and the file path, so a path /sdcard/a.mp3 gives the
                // prefix followed by /sdcard/a.mp3.
                MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder().setExtras(bundle)
                        .setTitle(c.getString(0))
                        .setDescription(c.getString(1))
                        .setIconUri(Uri.parse(MediaUtils.getAlbumArtUri(c.getLong(2))))
                        .setMediaUri(Uri.parse(c.getString(3)))
                        .setMediaId(new StringBuffer(baseUri).append(c.getString(3)).toString())
                        .build();

                mediaItems.add(new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            } while (c.moveToNext());
        }

        // A null cursor from the resolver leaves the list empty. A non-null one is closed only
        // after every row has been read.
        if (c != null)
            c.close();

        return mediaItems;
    }

    /**
     * Sets this class's selection to a title search ANDed with the given clause when a first
     * argument exists, and to the clause alone otherwise. Subclasses call it before
     * super.getMediaItems to list the tracks of one album or artist.
     */
    public void applySelectionFilter(String selection1, String[] selectionArgs) {

        if ( (selectionArgs!= null)&&(selectionArgs[0]!= null) )
            this.selection = MediaStore.Audio.Media.TITLE + " LIKE '%"+ selectionArgs[0].replace("'", "''") +"%' AND ("+ selection1+")";
        else
            this.selection = selection1;
    }

    /**
     * Swaps the source URI and projection that getMediaItems uses and resets the selection to
     * music-only, plus an optional title search. The sort order stays newest-first. The new
     * projection must keep the seven-column order that getMediaItems reads by index.
     */
    public void configureQuery(Uri contentUri1, String[] projection1, String[] selectionArgs) {

        this.projection = projection1;
        this.contentUri = contentUri1;
        if ((selectionArgs != null) && (selectionArgs[0] != null)) {
            this.selection = MediaStore.Audio.Media.TITLE + " LIKE '%" + selectionArgs[0].replace("'", "''") + "%' AND (" + MediaStore.Audio.Media.IS_MUSIC + " != 0)";
        } else {
            this.selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        }
    }

}
