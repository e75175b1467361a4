package com.belbefen.apps.musicplayer.model;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.text.TextUtils;

import com.belbefen.apps.musicplayer.providers.MusicProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to help on queue related tasks.
 * <p/>
 */
public class QueueHelper {

    private static final String LOG_TAG = AppLog.makeLogTag(QueueHelper.class);
    private static final int MAX_QUEUE_SIZE = 10;

    /**
     * Builds the queue from every track the provider returns for mediaId. The id must split into
     * at least two hierarchy parts, or reading parsedMediaId[1] throws.
     */
    public static List<QueueItem> createPlayingQueue(String mediaId, MusicProvider musicProvider) {
        String[] parsedMediaId = MediaIdUtils.getHierarchy(mediaId);
        String categoryType = parsedMediaId[0];
        String categoryValue = parsedMediaId[1];

        AppLog.debug(LOG_TAG, "Creating playing queue for ", categoryType, ",  ", categoryValue);

        Iterable<MediaMetadataCompat> tracks = musicProvider.getMetadataList(mediaId);

        return toQueueItems(tracks, parsedMediaId[0], parsedMediaId[1]);
    }

    /**
     * Returns the position of the first item whose description's media id equals mediaId. Returns -1 when nothing
     * matches or the queue is empty. mediaId must not be null.
     */
    public static int indexOfMediaId(Iterable<QueueItem> queue, String mediaId) {
        int index = 0;
        for (QueueItem item : queue) {
            if (mediaId.equals(item.getDescription().getMediaId())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Same search as indexOfMediaId, but on the queue id. The first match wins, and -1 means no match.
     */
    public static int indexOfQueueId(Iterable<QueueItem> queue, long queueId) {
        int index = 0;
        for (QueueItem item : queue) {
            if (queueId == item.getQueueId()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Each item gets its list position as the second constructor argument, so the values run 0, 1,
     * 2... in track order.
     */
    private static List<QueueItem> toQueueItems(Iterable<MediaMetadataCompat> tracks,
                                                String... mediaId) {
        List<QueueItem> queue = new ArrayList<>();
        for (MediaMetadataCompat track : tracks) {
            QueueItem item = new QueueItem(track.getDescription(), queue.size());
            queue.add(item);
        }
        return queue;
    }

    /**
     * Create a random queue from at most {@link #MAX_QUEUE_SIZE} tracks of the music provider.
     *
     * @param musicProvider provider of the tracks
     */
    public static List<QueueItem> getRandomQueue(MusicProvider musicProvider) {
        List<MediaMetadataCompat> result = new ArrayList<>(MAX_QUEUE_SIZE);
        // Stops after MAX_QUEUE_SIZE tracks. A provider with only 4 shuffled tracks yields a queue
        // of 4.
        for (MediaMetadataCompat track : musicProvider.getShuffledMetadata()) {
            if (result.size() == MAX_QUEUE_SIZE)
                break;
            result.add(track);
        }
        AppLog.debug(LOG_TAG, "getRandomQueue: result.size=", result.size());

        return toQueueItems(result, "__BY_SEARCH__", "random");
    }

    public static boolean isValidIndex(int index, List<QueueItem> queue) {
        return queue != null && index >= 0 && index < queue.size();
    }

    /**
     * Determine if two queues contain identical queue ids and media ids in identical order.
     *
     * @param list1 containing QueueItems
     * @param list2 containing QueueItems
     * @return <code>true</code> if both lists contain the same queue ids and media ids in the
     * same order.
     */
    public static boolean isSameQueue(List<QueueItem> list1, List<QueueItem> list2) {
        // The same instance counts as equal, and so do two nulls.
        if (list1 == list2) {
            return true;
        }
        if (list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so items whose media id is null on both
            // sides still match.
            if (list1.get(i).getQueueId() != list2.get(i).getQueueId() ||
                    !TextUtils.equals(list1.get(i).getDescription().getMediaId(), list2.get(i).getDescription().getMediaId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Helper method to check if a specified {@link QueueItem} is the active queue item of the
     * activity's media controller and matches the music id of the current metadata.
     *
     * @param ctx  activity holding the media controller
     * @param item {@link QueueItem} to check for a 'currently playing' state.
     * @return <code>true</code> for a queue item that is currently queued to be
     * played or <code>false</code> for all other items. This also will be
     * <code>false</code> if there is no media controller, no playback state or no metadata.
     */
    public static boolean isCurrentlyPlaying(Context ctx, QueueItem item) {
        // ctx must be a FragmentActivity, or this cast throws ClassCastException.
        MediaControllerCompat controller = ((FragmentActivity) ctx).getSupportMediaController();
        if (controller == null || controller.getPlaybackState() == null || controller.getMetadata() == null) {
            return false;
        }

        long validQueueItem = controller.getPlaybackState().getActiveQueueItemId();

        String currentPlayingId = controller.getMetadata().getDescription().getMediaId();
        String itemMusicId = MediaIdUtils.extractMusicId(item.getDescription().getMediaId());

        // Both conditions must hold: the queue id must equal the controller's value, and the extracted id
        // must equal the current one.
        if (item.getQueueId() == validQueueItem && currentPlayingId != null &&
                TextUtils.equals(currentPlayingId, itemMusicId)) {
            return true;
        }
        return false;
    }
}
