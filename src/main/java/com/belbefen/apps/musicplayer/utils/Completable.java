/*
 * Declares a single no-argument callback, onComplete, for implementers to receive.
 */
package com.belbefen.apps.musicplayer.utils;

public interface Completable {
    void onComplete();
}
