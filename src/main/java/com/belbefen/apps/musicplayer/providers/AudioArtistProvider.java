/*
 * Lists artists from the external media store, or the tracks of one artist when the URI path
 * starts with an artist ID. With an empty path, query sets this class's own selection, which
 * closes the WHERE clause early and groups rows so each artist comes back once, and getMediaItems
 * builds a browsable item per artist. With a path, an artist_id clause goes to the inherited
 * applySelectionFilter, and the parent's getMediaItems returns that artist's tracks as playable
 * items. Both paths copy the items' extras into a MatrixCursor.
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

import java.util.ArrayList;
import java.util.List;

public class AudioArtistProvider extends AllAudioProvider {

    /**
     * These private fields hide the parent's fields of the same names, and only this class's
     * getMediaItems reads them.
     */
    private String[] projection;
    private String selection;
    private String sortOrder;
    private String baseUri = "content://com.belbefen.apps.chrome.providers.local.audioArtist/";
    private Uri contentUri;

    public AudioArtistProvider() {

        super();
        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The artist name fills title and description. Artwork and MIME type are SQL nulls, and
        // column 5 is the artist ID used for each item's URI and media ID.
        projection = new String[] {
                MediaStore.Audio.Media.ARTIST + " as title",
                MediaStore.Audio.Media.ARTIST + " as description",
                "null as thumbnail",
                MediaStore.Audio.Media._ID + " as _data",
                "null as mime_type",
                MediaStore.Audio.Media.ARTIST_ID + " as _id",
                MediaStore.Audio.Media.DURATION + " as duration"

        };
        // closes the WHERE clause early so that the rows are grouped
        selection = "1) GROUP BY 1,(5";
        sortOrder = MediaStore.Audio.Media.ARTIST;
    }

    @Nullable
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (projection ==null) projection = defaultProjection;
        MatrixCursor cursor = new MatrixCursor(projection);
        List<MediaBrowserCompat.MediaItem> items;

        // An empty path asks for the artist list itself; otherwise the first path segment is taken
        // as the artist ID.
        if (TextUtils.isEmpty(uri.getPath()) ) {

            if ((selectionArgs!= null)&&(selectionArgs[0]!= null)) {
                // With a search term, for example blue, the filter becomes ARTIST LIKE '%blue%')
                // GROUP BY (2, with single quotes in the term doubled.
                this.selection = MediaStore.Audio.Media.ARTIST + " LIKE '%" + selectionArgs[0].replace("'", "''") + "%') GROUP BY (2";
            } else {
                this.selection = "1) GROUP BY 1,(5";
            }
            items = getMediaItems(uri);
        } else {

            // parseLong throws NumberFormatException when the first segment is not a number. Any
            // title search from selectionArgs is ANDed with the artist clause.
            applySelectionFilter("artist_id=" + Long.parseLong(uri.getPathSegments().get(0)), selectionArgs);
            // The parent's version is called so that the artist's tracks come back as playable
            // items, using the parent's sort order and projection.
            items = super.getMediaItems(contentUri);
        }

        if (items != null) {

            for (MediaBrowserCompat.MediaItem item : items) {

                Bundle bundle = item.getDescription().getExtras();
                List<String> vals = new ArrayList<>();

                for (String s : projection) {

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

    //  artists
    @Override
    protected List<MediaBrowserCompat.MediaItem> getMediaItems(Uri parentId){

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        Cursor c = getContext().getContentResolver().query(contentUri, projection, selection, null,  sortOrder);

        if ((c != null) && ( c.moveToFirst() )) {

            do {
                Bundle bundle = new Bundle();
                bundle.putString(MediaMetadataCompat.METADATA_KEY_TITLE, c.getString(0));
                bundle.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, c.getString(1));
                // Column 2 is projected as null, so the stored art URI is null.
                bundle.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, c.getString(2));
                bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, baseUri+ c.getString(5));
                bundle.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "image");
                // The media ID takes the form artist_id=N, for example artist_id=7, while the
                // media URI ends in the bare ID.
                bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "artist_id="+ c.getString(5));
                bundle.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, c.getLong(6));

                MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder().setExtras(bundle)
                        .setTitle(bundle.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                        .setMediaUri(Uri.parse(bundle.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)))
                        .setMediaId(bundle.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                        .build();
                if (desc.getMediaUri().toString().startsWith("content://"))
                    mediaItems.add(new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                else
                    mediaItems.add(new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }return mediaItems; }

}
