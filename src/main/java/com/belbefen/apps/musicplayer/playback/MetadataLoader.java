package com.belbefen.apps.musicplayer.playback;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;

import com.belbefen.apps.musicplayer.model.MediaIdUtils;
import com.belbefen.apps.musicplayer.model.QueueHelper;
import com.belbefen.apps.musicplayer.providers.MusicProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the playing queue and the position in it, and hands its listener the queue and the
 * metadata of the current track whenever either changes.
 */
public class MetadataLoader {

    private final MusicProvider musicProvider;

    private final MetadataListener listener;

    private List<QueueItem> queue = new ArrayList<>();

    private String title;

    private int index = -1;

    public interface MetadataListener {
        void onMetadataLoaded(MediaMetadataCompat mediaMetadata);

        void onMetadataError();

        /** The current position in the queue moved to index. */
        void onIndexError(int index);

        void onQueueLoaded(String title, List<QueueItem> queue);
    }

    public MetadataLoader(MusicProvider musicProvider, Context context, MetadataListener listener) {
        this.musicProvider = musicProvider;
        this.listener = listener;
    }

    public boolean hasQueue() {
        return !queue.isEmpty();
    }

    public QueueItem getCurrentItem() {
        return QueueHelper.isValidIndex(index, queue) ? queue.get(index) : null;
    }

    /**
     * The songs of the list mediaId belongs to become the queue, positioned on mediaId.
     */
    public void loadQueue(String mediaId, boolean shuffle) {
        setQueue(MediaIdUtils.getHierarchy(mediaId)[0],
                QueueHelper.createPlayingQueue(mediaId, musicProvider), mediaId, shuffle);
    }

    public void loadRandomQueue() {
        setQueue("random", QueueHelper.getRandomQueue(musicProvider), null, false);
    }

    /**
     * Shuffles the queue with the current track first, or puts it back in list order (the queue
     * ids are the list positions).
     */
    public void shuffle(boolean shuffle) {
        if (hasQueue()) {
            QueueItem current = getCurrentItem();
            setQueue(title, queue, current == null ? null : current.getDescription().getMediaId(), shuffle);
        }
    }

    public boolean canSkip(int amount) {
        return getCurrentItem() != null && QueueHelper.isValidIndex(index + amount, queue);
    }

    /**
     * Moves amount places in the queue; with wrap, past either end continues at the other one.
     */
    public boolean skip(int amount, boolean wrap) {
        int next = index + amount;
        if (wrap && hasQueue()) {
            next = (next % queue.size() + queue.size()) % queue.size();
        }
        if (!QueueHelper.isValidIndex(next, queue)) {
            return false;
        }
        setIndex(next);
        return true;
    }

    private void setQueue(String title, List<QueueItem> items, String mediaId, boolean shuffle) {
        List<QueueItem> order = new ArrayList<>(items);
        if (shuffle) {
            Collections.shuffle(order);
        } else {
            Collections.sort(order, new Comparator<QueueItem>() {
                @Override
                public int compare(QueueItem first, QueueItem second) {
                    return Long.compare(first.getQueueId(), second.getQueueId());
                }
            });
        }
        int start = mediaId == null ? 0 : QueueHelper.indexOfMediaId(order, mediaId);
        if (shuffle && start > 0) {
            order.add(0, order.remove(start));
            start = 0;
        }
        this.title = title;
        queue = order;
        listener.onQueueLoaded(title, queue);
        setIndex(start);
    }

    private void setIndex(int index) {
        this.index = index;
        listener.onIndexError(index);
        QueueItem item = getCurrentItem();
        MediaMetadataCompat metadata = item == null ? null : musicProvider.getMetadata(item.getDescription().getMediaId());
        if (metadata == null) {
            listener.onMetadataError();
        } else {
            listener.onMetadataLoaded(metadata);
        }
    }
}
