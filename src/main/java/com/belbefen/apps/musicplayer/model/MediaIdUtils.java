package com.belbefen.apps.musicplayer.model;

import android.text.TextUtils;

/**
 * Splits the app's media ids. MusicProvider.queryMedia makes a track's id from the provider uri of
 * its list followed by the track's path, e.g. "content://...local.allAudio/music/a.mp3" or
 * "content://...local.audioAlbum/5/music/a.mp3". The list uri is "content://" and the authority,
 * plus the next path segment when that segment is a row id (all digits: album, artist, playlist).
 */
public class MediaIdUtils {

    private static final String CONTENT = "content://";

    /**
     * Returns {list uri, track path}; an id that is no content uri gives {"", mediaId}.
     */
    public static String[] getHierarchy(String mediaId) {
        if (!mediaId.startsWith(CONTENT)) {
            return new String[] {"", mediaId};
        }
        int end = mediaId.indexOf('/', CONTENT.length());
        if (end < 0) {
            end = mediaId.length();
        } else {
            int next = mediaId.indexOf('/', end + 1);
            if (next < 0) {
                next = mediaId.length();
            }
            if (next > end + 1 && TextUtils.isDigitsOnly(mediaId.substring(end + 1, next))) {
                end = next;
            }
        }
        return new String[] {mediaId.substring(0, end), mediaId.substring(end)};
    }

    /**
     * The id a track is known by to MusicProvider and in the session's metadata (MEDIA_ID): the
     * whole media id, since the same file in two lists is two entries there.
     */
    public static String extractMusicId(String mediaId) {
        return mediaId;
    }
}
