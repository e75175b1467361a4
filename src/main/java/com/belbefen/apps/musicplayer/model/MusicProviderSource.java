package com.belbefen.apps.musicplayer.model;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

/**
 * A source of track metadata (JsonMusicProvider), set up for a media id before it is iterated.
 */
public interface MusicProviderSource extends Iterable<MediaMetadataCompat> {
    void setup(String mediaId, Bundle extras);
}
