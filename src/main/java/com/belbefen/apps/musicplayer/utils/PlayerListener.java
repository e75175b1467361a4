/*
 * Two PlayerView callbacks: readiness, and state changes carrying a media id.
 */
package com.belbefen.apps.musicplayer.utils;

public interface PlayerListener {

    void onPlayerReady(PlayerView player);

    void onPlayerStateChanged(PlayerView player, int mediaId, boolean newDevice);
}
