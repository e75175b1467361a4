/*
 * Shared constants for the player: a default request code, small integer codes, broadcast action
 * names, intent-extra keys, remote service endpoints and keys, two bit flags and four enums.
 * Fields in an interface are implicitly public static final, and these are compile-time constants,
 * so they are inlined into the classes that use them. Changing one therefore means recompiling its
 * users. Extra keys must match exactly between the sender and the receiver of an intent.
 */
package com.belbefen.apps.musicplayer.utils;

public interface PlayerConstants {

    int REQUEST_CODE_DEFAULT = 100;
    int CODE_ZERO = 0;
    int CODE_ONE = 1;
    int CODE_TWO = 2;
    int CODE_THREE = 3;
    int CODE_FOUR = 4;

    int CODE_FIVE = 5;

    /**
     * These repeat the values of CODE_ONE and CODE_TWO, so a switch cannot list both constants of
     * a pair as case labels, and comparisons cannot tell them apart.
     */
    int CODE_ONE_ALT = 1;
    int CODE_TWO_ALT = 2;

    String ACTION_UPDATE_STATUS = "UPDATE_STATUS";
    String ACTION_VOLUME_CHANGE = "ACTION_CHANGE_VOLUME";

    String CAST_CATEGORY = "com.belbefen.cast.category.ALLSCREEN";
    String CHROME_RESOURCE_URI_PREFIX = "android.resource://com.belbefen.apps.chrome/";
    String EXTRA_CLEAR_PLAYLIST = "CLEAR_PLAYLIST";
    String EXTRA_AUDIO_FROM = "AUDIO_FROM";
    String EXTRA_DROPBOX_TOKEN = "DROPBOX_TOKEN";
    String DROPBOX_FILES_URL = "https://content.dropboxapi.com/1/files/auto";
    String DROPBOX_THUMBNAILS_URL = "https://content.dropboxapi.com/1/thumbnails/auto";
    String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    String GOOGLE_URL = "http://www.google.com";
    String EXTRA_TYPE = "TYPE";
    String EXTRA_TITLE = "TITLE";
    String EXTRA_IMAGE_PATH = "IMAGE_PATH";
    String INSTAGRAM_USERS_URL = "https://api.instagram.com/v1/users/";
    String INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    String INSTAGRAM_CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    String GOOGLE_WEBSITE_URL = "http://www.google.com";
    String INSTAGRAM_API_URL = "https://api.instagram.com/v1/users/";
    String GOOGLE_DRIVE_HOST_URL = "https://googledrive.com/host/";
    String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    String EXTRA_DEFAULT_DATA = "DEFAULT_DATA";
    String EXTRA_PLAY_NEXT = "PLAY_NEXT";
    String EXTRA_APPLE_PASSWORD = "APPLE_PASSWORD";
    String EXTRA_VOLUME_CONTROL = "VOLUME_CONTROL";
    String EXTRA_IS_SEARCH = "IS_SEARCH";
    String EXTRA_URI = "URI";
    String EXTRA_PROJECTION = "PROJECTION";
    String EXTRA_SELECTION = "SELECTION";
    String EXTRA_SEARCH_SELECTION = "SEARCH_SELECTION";
    String EXTRA_SORT_ORDER = "SORT_ORDER";
    String EXTRA_SELECTION_ARGS = "SELECTION_ARGS";
    String EXTRA_ALBUM_NAME = "ALBUM_NAME";
    String EXTRA_FINISH_ALL = "FINSIH_ALL";
    String EXTRA_DEFAULT_DEVICE = "DEFAULT_DEVICE";
    String EXTRA_INCOMING_CALL_PAUSE = "INCOMING_CALL_PAUSE";
    String EXTRA_PREVIOUS_SEEK = "PREVIOUS_SEEK";
    String EXTRA_NEXT_SEEK = "NEXT_SEEK";
    String EXTRA_IMAGE_TIME = "IMAGE_TIME";
    String EXTRA_FIRST_RUN = "FIRST_RUN";
    String EXTRA_SELECTED_ACCOUNT = "SELECTED_ACCOUNT";
    String EXTRA_MEDIA_OBJECT = "MEDIA_OBJECT";
    String EXTRA_PLAYER_CAST_STATE = "PLAYER_CAST_STATE";
    String EXTRA_PLAYER_SEEK_STATE = "PLAYER_SEEK_STATE";
    String EXTRA_PLAYER_SEEK_MILLIS = "PLAYER_SEEK_MILLIS";
    String EXTRA_PLAYER_PLAYBACK_STATE = "PLAYER_PLAYBACK_STATE";
    String EXTRA_AUTO_PLAY = "AUTO_PLAY";
    String EXTRA_DEVICE_SELECTED = "DeviceSelected";
    String EXTRA_FROM_INTENT = "FromIntent";
    /**
     * Shares its key string with EXTRA_FROM_INTENT, so if both are put into one intent only the
     * value written last remains.
     */
    String EXTRA_FROM_INTENT_SOURCE = "FromIntent";
    String EXTRA_SUBTITLE_AVAILABLE = "SUBTITLE_AVAILABLE";
    String OPENSUBTITLES_SIGNUP_URL = "http://www.opensubtitles.org/en/newuser";
    String EXTRA_OS_USERNAME = "OS_USERNAME";
    String EXTRA_OS_PASSWORD = "OS_PASSWORD";
    String EXTRA_IS_IMAGE = "IS_IMAGE";
    /**
     * Distinct bits that combine with OR: SCOPE_ONE | SCOPE_TWO is 0b11 (3), and (flags &
     * SCOPE_TWO) != 0 tests for one of them.
     */
    int SCOPE_ONE = 0b1;

    int SCOPE_TWO = 0b10;

    /**
     * Nested enums in an interface are implicitly public and static; ordinal() follows the
     * declared order, so RepeatMode.ALL is 2.
     */
    public static enum RepeatMode {
        OFF,
        ONE,
        ALL
    }

    public static enum MediaType {
        AUDIO,
        OTHERS,
        IMAGES,
        VIDEO
    }

    public static enum GroupBy {
        ALBUM, ARTIST, PLAY_LIST
    }

    public static enum BrowseMode {ALL, ALBUMS, VIDEOS, AUDIO, AUDIO_ALBUMS, AUDIO_FROM_ALBUMS, IMAGES_FROM_ALBUMS, VIDEO_FRAM_ALBUMS, AUDIO_ARTIST, PLAY_LIST, PLAY_LIST_DIALOG}
}
