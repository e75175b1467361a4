/*
 * Lists albums from the external media store, or the tracks of one album when the URI path starts
 * with an album ID. With an empty path, query sets this class's own selection, which ends the
 * store's WHERE clause early and adds GROUP BY so each album comes back once, and getMediaItems
 * turns each row into a browsable album item. With a path, query hands an album_id clause to the
 * inherited applySelectionFilter and calls the parent's getMediaItems. That method reads the
 * parent's own fields, so the two paths share no query state. Both paths copy the items' extras
 * into a MatrixCursor.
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

public class AudioAlbumProvider extends AllAudioProvider {

    /**
     * These private fields hide the parent's fields of the same names, and only this class's
     * getMediaItems reads them.
     */
    private String[] projection;
    private String selection;
    private String sortOrder;
    private String baseUri = "content://com.belbefen.apps.chrome.providers.local.audioAlbum/";
    private Uri contentUri;

    public AudioAlbumProvider() {
        super();
        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The album name fills both title and description. The album ID sits in both column 2 and
        // column 5, and getMediaItems reads it from column 5.
        projection = new String[] {
                MediaStore.Audio.Media.ALBUM + " as title",
                MediaStore.Audio.Media.ALBUM + " as description",
                MediaStore.Audio.Media.ALBUM_ID + " as thumbnail",
                MediaStore.Audio.Media.DATA + " as _data",
                MediaStore.Audio.Media.MIME_TYPE + " as mime_type",
                MediaStore.Audio.Media.ALBUM_ID + " as _id",
                MediaStore.Audio.Media.DURATION + " as duration"
        };
        // closes the WHERE clause early so that the rows are grouped
        selection = "1) GROUP BY 1,(6";
        sortOrder = MediaStore.Audio.Media.ALBUM;
    }

    @Nullable
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (projection == null) projection = defaultProjection;
        MatrixCursor cursor = new MatrixCursor(projection);
        List<MediaBrowserCompat.MediaItem> items;

        // An empty path asks for the album list itself; otherwise the first path segment is taken
        // as the album ID.
        if (TextUtils.isEmpty(uri.getPath())) {

            if ((selectionArgs!= null)&&(selectionArgs[0]!= null)) {
                // With a search term, for example jazz, the filter becomes ALBUM LIKE '%jazz%')
                // GROUP BY (2, grouping by the second projected column. The default groups by
                // columns 1 and 6.
                this.selection = MediaStore.Audio.Media.ALBUM + " LIKE '%" + selectionArgs[0].replace("'", "''") + "%') GROUP BY (2";
            } else {
                this.selection = "1) GROUP BY 1,(6";
            }

            items = getMediaItems(uri);
        } else {

            // parseLong throws NumberFormatException when the first segment is not a number. Any
            // title search from selectionArgs is ANDed with the album clause, and the caller's
            // selection and sortOrder are not used.
            applySelectionFilter("album_id=" + Long.parseLong(uri.getPathSegments().get(0)), selectionArgs);
            // The parent's version is called so that each track of the album comes back as a
            // playable item.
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

    //  albums
    @Override
    protected List<MediaBrowserCompat.MediaItem> getMediaItems(Uri parentId){

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        Cursor c = getContext().getContentResolver().query(contentUri, projection, selection, null,  sortOrder);

        if ((c != null) && ( c.moveToFirst() )) {

            do {
                Bundle bundle = new Bundle();
                bundle.putString(MediaMetadataCompat.METADATA_KEY_TITLE, c.getString(0)); // album name display
                bundle.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, c.getString(1)); // under album name display
                // Artwork is looked up from the album ID in column 5.
                bundle.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, MediaUtils.getAlbumArtUri(c.getLong(5)));
                bundle.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "image");
                bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, c.getString(5));
                bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, baseUri+ c.getString(5));
                // This replaces the media ID put two lines earlier, so the extras end up holding
                // album_id= plus the ID, for example album_id=12, while the media URI ends in the
                // bare ID.
                bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "album_id="+ c.getString(5));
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
        } return mediaItems;
    }
}
