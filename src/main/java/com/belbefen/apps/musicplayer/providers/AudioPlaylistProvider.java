/*
 * Lists user playlists from the external media store, or the tracks of one playlist when the URI
 * path starts with a playlist ID. Its fields carry a 2 suffix and are separate from the parent's,
 * and getMediaItems reads them to build one browsable item per playlist. For a single playlist,
 * query points the parent's query at the playlist members URI with memberColumns through
 * configureQuery, then relies on the parent's getMediaItems to build playable track items. Both
 * paths copy the items' extras into a MatrixCursor.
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

public class AudioPlaylistProvider  extends AllAudioProvider {

    private String[] projection2;
    /**
     * Columns for the members query, in the seven-slot order the parent's getMediaItems reads by
     * index. Slot 5 holds the member track's audio ID.
     */
    String[] memberColumns;
    private String   selection2;
    private String baseUri2 = "content://com.belbefen.apps.chrome.providers.local.audioPlaylist/";
    private Uri contentUri2;

    public AudioPlaylistProvider() {

        super();
        contentUri2 = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // playlists: column 0 is the id, column 1 the name
        projection2 = new String[] {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
        };
        // A null selection returns every playlist.
        selection2 = null;

        memberColumns = new String[] {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Media.DURATION
        };

    }

    @Nullable
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (projection ==null) projection = defaultProjection;
        MatrixCursor cursor = new MatrixCursor(projection);
        List<MediaBrowserCompat.MediaItem> items;

        if (TextUtils.isEmpty(uri.getPath())) {

            if ((selectionArgs != null) && (selectionArgs[0] != null)) {
                // Matches playlist names, with single quotes in the term doubled; for example mix
                // gives NAME LIKE '%mix%'.
                this.selection2=  MediaStore.Audio.Playlists.NAME+" LIKE '%"+selectionArgs[0].replace("'", "''")+"%' ";
            } else {
                this.selection2 = null;
            }
            items = getMediaItems(uri);
        }
        else {

            // Builds the members URI for the playlist ID in the first path segment. A non-numeric
            // segment makes parseLong throw.
            Uri userPlaylistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(uri.getPathSegments().get(0)));

            // This changes the parent's source URI and projection, and they stay set on this
            // instance for later calls. The parent's newest-first sort order still applies.
            configureQuery(userPlaylistUri, memberColumns, selectionArgs);

            // The parent ignores this argument and reads the contentUri that configureQuery just
            // set.
            items = super.getMediaItems(userPlaylistUri);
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

    //  playlists
    @Override
    protected List<MediaBrowserCompat.MediaItem> getMediaItems(Uri parentId){

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        // No sort order is passed, so the order of playlists is left to the media store.
        Cursor c = getContext().getContentResolver().query(contentUri2, projection2, selection2, null,  null);

        if ((c != null) && ( c.moveToFirst() )) {

            do {
                // Playlist items store no duration or artwork. When query reads them, the duration
                // cell is 0 because Bundle.getLong returns 0 for a missing key.
                Bundle bundle = new Bundle();
                bundle.putString(MediaMetadataCompat.METADATA_KEY_TITLE, c.getString(1)); // playlist name display
                bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, c.getString(0));
                bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, baseUri2+ c.getString(0));
                bundle.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "audio");

                MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder().setExtras(bundle)
                        .setTitle(c.getString(1))
                        .setMediaUri(Uri.parse(bundle.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)))
                        .setMediaId(c.getString(0))
                        .build();

                // Every playlist is marked browsable, so a client can open it to reach its tracks.
                mediaItems.add(new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }return mediaItems;
    }

}
