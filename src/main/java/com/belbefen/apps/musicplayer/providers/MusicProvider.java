/*
 * Loads media rows from a content URI in the background and keeps them as browsable or playable
 * MediaItems, together with the queue state used for skipping. queryMedia runs the ContentResolver
 * query on an AsyncTask, turns each row into a Bundle, a MediaMetadataCompat and a MediaItem, and
 * fills items, metadataList and mediaEntries with the playable rows before sending the whole list
 * to the browser Result. findItem sets currentItem, which getNextMediaId and getPreviousMediaId
 * use to step through items, or through shuffledItems while shuffle is on. items is written by the
 * background task and read by the lookup and skip methods.
 */
package com.belbefen.apps.musicplayer.providers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.belbefen.apps.musicplayer.model.MediaEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ART_URI;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DURATION;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_GENRE;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_ID;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_URI;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_NUM_TRACKS;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER;

public class MusicProvider {
    private Context context;
    /**
     * Keyed by the media id stored in each metadata; insertion order is kept and copied by
     * getShuffledMetadata. queryMedia adds to it but does not clear it, so entries from earlier
     * queries stay.
     */
    private LinkedHashMap<String, MediaEntry> mediaEntries;
    /**
     * Metadata of the playable rows from the latest query that returned rows.
     */
    private List<MediaMetadataCompat> metadataList;
    /**
     * The plain queue: playable items of the latest query that returned rows, each carrying the
     * row's full column bundle as extras.
     */
    private List<MediaBrowserCompat.MediaItem> items;

    /**
     * Shuffled copy of items while shuffle is on; an empty list means shuffle is off.
     */
    private List<MediaBrowserCompat.MediaItem> shuffledItems;

    /**
     * Set only by findItem on a match; null until the first successful lookup.
     */
    private MediaBrowserCompat.MediaItem currentItem;

    private WeakHashMap<String, List<MediaBrowserCompat.MediaItem>> mediaCache = new WeakHashMap<>();

    /**
     * The lists start empty, so the skip methods return null until a query fills items.
     */
    public MusicProvider(final Context context, final MediaSessionCompat mediaSessionCompat) {
        this.items = new ArrayList<>();
        this.shuffledItems = new ArrayList<>();

        this.context = context;

        mediaEntries = new LinkedHashMap<>();
        metadataList = new ArrayList<>();
    }

    /**
     * Linear scan by media id; on a match the item also becomes currentItem. When nothing matches
     * it returns null and leaves currentItem unchanged; extras is not read.
     */
    public MediaBrowserCompat.MediaItem findItem(final String searchTerm, final Bundle extras) {
        for (MediaBrowserCompat.MediaItem item : items) {
            if (item.getMediaId().equals(searchTerm)) {
                currentItem = item;
                return item;
            }
        }
        return null;
    }

    public MediaBrowserCompat.MediaItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The media id after the current track (skip to next); wraps to the first track, so repeat all
     * loops the list. Walks shuffledItems while shuffle is on.
     */
    public String getNextMediaId() {
        // Four items with the current one at index 3 give (3 + 1) % 4 = 0, the first item. If
        // currentItem is not in the queue, indexOfCurrent gives -1 and (-1 + 1) % size also picks
        // the first item.
        final List<MediaBrowserCompat.MediaItem> queue = shuffledItems.isEmpty() ? items : shuffledItems;
        return queue.isEmpty() ? null : queue.get((indexOfCurrent(queue) + 1) % queue.size()).getMediaId();
    }

    /**
     * Clears only items; shuffledItems keeps its copy, so with shuffle on, skipping still walks
     * that list.
     */
    public void clearQueue() {
        items.clear();
    }

    /**
     * The media id before the current track (skip to previous); null at the first track.
     */
    public String getPreviousMediaId() {
        final List<MediaBrowserCompat.MediaItem> queue = shuffledItems.isEmpty() ? items : shuffledItems;
        // Both -1 (not found) and 0 (first item) give null.
        final int index = indexOfCurrent(queue);
        return index > 0 ? queue.get(index - 1).getMediaId() : null;
    }

    public int getQueueSize() {
        // Counts the plain queue, not the shuffled copy.
        return items.size();
    }

    /**
     * Matches by media id rather than by object, so the current track is found in shuffledItems
     * and also in items after a new query has rebuilt it with new objects.
     */
    private int indexOfCurrent(final List<MediaBrowserCompat.MediaItem> queue) {
        for (int i = 0; currentItem != null && i < queue.size(); i++) {
            if (queue.get(i).getMediaId().equals(currentItem.getMediaId())) {
                return i;
            }
        }
        return -1;
    }

    public MediaMetadataCompat getMetadata(final String mediaId) {
        // Unknown ids give null.
        if (mediaEntries.containsKey(mediaId)) {
            return mediaEntries.get(mediaId).metadata;
        }
        return null;
    }

    public Iterable<MediaMetadataCompat> getShuffledMetadata() {
        // A fresh list each call, filled in mediaEntries' insertion order and then shuffled, so
        // each caller gets its own order and the map is untouched.
        final List<MediaMetadataCompat> shuffledTracks = new ArrayList<>(mediaEntries.size());

        for (MediaEntry entry : mediaEntries.values()) {
            shuffledTracks.add(entry.metadata);
        }

        Collections.shuffle(shuffledTracks);

        return shuffledTracks;
    }

    public Iterable<MediaMetadataCompat> getMetadataList(final String filter) {
        // The filter is not used and the list itself is returned, so its contents change when the
        // next query refills it.
        return metadataList;
    }

    /**
     * Synchronized on the provider, so two updates don't interleave. It builds a copy of the
     * stored metadata with the two bitmaps added and stores it back in the entry; the else branch
     * throws IllegalStateException when mediaEntries has no entry for mediaId.
     */
    public synchronized void updateAlbumArt(final String mediaId, final Bitmap albumArt, final Bitmap icon) {
        MediaMetadataCompat metadata = getMetadata(mediaId);
        metadata = new MediaMetadataCompat.Builder(metadata)

                .putBitmap(METADATA_KEY_ALBUM_ART, albumArt)
                .putBitmap(METADATA_KEY_DISPLAY_ICON, icon)
                .build();

        final MediaEntry entry = mediaEntries.get(mediaId);
        if (entry != null) {
            entry.metadata = metadata;
        } else {
            throw new IllegalStateException("Unexpected error: Inconsistent data structures in " +
                    "MusicProvider");
        }
    }

    /**
     * Set the shuffled state of the music
     *
     * @param shuffled boolean to indicate whether the list of media items should be shuffled
     */
    public void setShuffleMode(final boolean shuffled) {
        if (shuffled) {
            // A new list replaces the field, so the shuffled order is a snapshot of items taken
            // now, seeded with the current time.
            this.shuffledItems = new ArrayList<MediaBrowserCompat.MediaItem>(items);
            Collections.shuffle(shuffledItems, new Random(System.currentTimeMillis()));
        } else {
            // Emptying the list is what switches getNextMediaId and getPreviousMediaId back to
            // items.
            shuffledItems.clear();
        }
    }

    /**
     * parentId is parsed as the content URI to query; options must carry the query arguments under
     * PROJECTION, SELECTION, SELECTION_ARGS and SORT_ORDER.
     */
    public void queryMedia(final String parentId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result,
                           final Bundle options) {

        AsyncTask<Void, Void, List<MediaBrowserCompat.MediaItem>> task = new AsyncTask<Void, Void, List<MediaBrowserCompat.MediaItem>>() {

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the thread calling execute, before queryMedia returns,
                // which is when MediaBrowserServiceCompat needs detach for a result sent later.
                result.detach();
            }

            @Override
            protected List<MediaBrowserCompat.MediaItem> doInBackground(Void... voids) {
                // Runs on the AsyncTask background thread.
                return queryMediaItems(voids);
            }

            @Override
            protected void onPostExecute(List<MediaBrowserCompat.MediaItem> mediaItems) {
                // Runs on the main thread and sends the list even when it is empty.
                deliverResult(mediaItems);
            }

            protected List<MediaBrowserCompat.MediaItem> queryMediaItems(Void... voids) {
                final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
                Cursor cursor = null;

                try {
                    // Any exception in the query or the row loop, including one from a null
                    // options bundle, is caught below and the rows gathered so far are still
                    // returned.
                    cursor = context
                            .getContentResolver()
                            .query(Uri.parse(parentId),
                                    options.getStringArray("PROJECTION"),
                                    options.getString("SELECTION"),
                                    options.getStringArray("SELECTION_ARGS"),
                                    options.getString("SORT_ORDER")
                            );

                    // Both lists are cleared only when the cursor has a first row, so an empty
                    // result leaves the previous queue in place.
                    if (cursor != null && cursor.moveToFirst()) {
                        metadataList.clear();
                        items.clear();

                        do {
                            final Bundle bndl = new Bundle();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {

                                // Each column is copied under its own name, so the projection's
                                // column names must be the MediaMetadataCompat keys read below;
                                // only the duration column is stored as a long.
                                if (cursor.getColumnName(i).equals(METADATA_KEY_DURATION)) {
                                    bndl.putLong(cursor.getColumnName(i), cursor.getLong(i));
                                } else {
                                    bndl.putString(cursor.getColumnName(i), cursor.getString(i));
                                }
                            }

                            // Keeps the row's own media id and URI; it decides browsable versus
                            // playable and supplies the id given to the entry.
                            final MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                                    .setExtras(bndl)
                                    .setTitle(bndl.getString(METADATA_KEY_TITLE))
                                    .setMediaUri(Uri.parse(bndl.getString(METADATA_KEY_MEDIA_URI)))
                                    .setMediaId(bndl.getString(METADATA_KEY_MEDIA_ID))
                                    .build();

                            String mediaId = bndl.getString(METADATA_KEY_MEDIA_URI);

                            if (!bndl.getString(METADATA_KEY_MEDIA_URI).contains(parentId)) {
                                final StringBuffer sBuffer = new StringBuffer(parentId)
                                        .append(bndl.getString(METADATA_KEY_MEDIA_URI));

                                mediaId = sBuffer.toString();
                            }

                            // Uses the computed id and keeps the raw row URI under the __SOURCE__
                            // key; title, subtitle, artist, duration and art URIs come from the
                            // bundle.
                            final MediaMetadataCompat mediaMetadataCompat = new MediaMetadataCompat.Builder()
                                    .putString(METADATA_KEY_MEDIA_ID, mediaId)
                                    .putString("__SOURCE__", bndl.getString(METADATA_KEY_MEDIA_URI))
                                    .putString(METADATA_KEY_ALBUM, "testAlbum")
                                    .putString(METADATA_KEY_ARTIST, bndl.getString(METADATA_KEY_DISPLAY_SUBTITLE))
                                    .putString(METADATA_KEY_DISPLAY_SUBTITLE, bndl.getString(METADATA_KEY_DISPLAY_SUBTITLE))
                                    .putLong(METADATA_KEY_DURATION, bndl.getLong(METADATA_KEY_DURATION))
                                    .putString(METADATA_KEY_GENRE, "genre")
                                    .putString(METADATA_KEY_ALBUM_ART_URI, bndl.getString(METADATA_KEY_ALBUM_ART_URI))
                                    .putString(METADATA_KEY_ART_URI, bndl.getString(METADATA_KEY_ART_URI))
                                    .putString(METADATA_KEY_TITLE, bndl.getString(METADATA_KEY_TITLE))
                                    .putLong(METADATA_KEY_TRACK_NUMBER, 5L)
                                    .putLong(METADATA_KEY_NUM_TRACKS, 10L)
                                    .build();

                            MediaBrowserCompat.MediaItem mediaItem;

                            if (description.getMediaUri().toString().startsWith("content://")) {
                                mediaItem = new MediaBrowserCompat.MediaItem(mediaMetadataCompat.getDescription(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                            } else {
                                mediaItem = new MediaBrowserCompat.MediaItem(mediaMetadataCompat.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

                                metadataList.add(mediaMetadataCompat);
                                // The queue item carries the full column bundle as extras; both
                                // players read the media URI from it.
                                items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                                        .setExtras(bndl).setMediaId(mediaId).build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

                                // The map key is the computed media id, while the entry is built
                                // with the description's id from the row's media id column.
                                mediaEntries.put(mediaMetadataCompat.getDescription().getMediaId(), new MediaEntry(description.getMediaId(), mediaMetadataCompat));
                            }

                            mediaItems.add(mediaItem);

                        } while (cursor.moveToNext());

                        cursor.close();
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Browsable and playable items together, in cursor order.
                return mediaItems;
            }

            protected void deliverResult(List<MediaBrowserCompat.MediaItem> mediaItems) {
                result.sendResult(mediaItems);
            }
        };

        task.execute();
    }
}
