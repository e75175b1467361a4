/*
 * Keeps the media content control permission name as a constant inside a nested class.
 */
package com.belbefen.apps.musicplayer;

public final class Permissions {

    public static final class MediaPermissions {
        public static final String MEDIA_CONTENT_CONTROL_PERMISSION =
                                "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
