package com.belbefen.apps.musicplayer.model;

import android.support.v4.media.MediaMetadataCompat;

/**
 * One playable track kept by MusicProvider; its metadata is replaced when album art arrives.
 */
public class MediaEntry {
    public final String mediaId;
    public MediaMetadataCompat metadata;

    public MediaEntry(String mediaId, MediaMetadataCompat metadata) {
        this.mediaId = mediaId;
        this.metadata = metadata;
    }
}
