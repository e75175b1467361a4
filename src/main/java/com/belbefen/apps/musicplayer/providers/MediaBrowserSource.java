/*
 * Gives access to a MediaBrowserCompat held by the implementing object.
 */
package com.belbefen.apps.musicplayer.providers;

import android.support.v4.media.MediaBrowserCompat;

public interface MediaBrowserSource {
    MediaBrowserCompat getMediaBrowser();
}
