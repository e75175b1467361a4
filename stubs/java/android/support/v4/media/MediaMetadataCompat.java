/*
 * Builder gathers values in a Bundle that build copies, and getDescription derives its description
 * once and then caches it.
 */
package android.support.v4.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the support library's MediaMetadataCompat, written from this app's calls: an
 * immutable set of values under the framework's metadata keys, its description and the builder
 * {@link Builder}.
 */
public class MediaMetadataCompat {
    public static final String METADATA_KEY_TITLE = "android.media.metadata.TITLE";
    public static final String METADATA_KEY_ARTIST = "android.media.metadata.ARTIST";
    public static final String METADATA_KEY_ALBUM = "android.media.metadata.ALBUM";
    public static final String METADATA_KEY_DURATION = "android.media.metadata.DURATION";
    public static final String METADATA_KEY_GENRE = "android.media.metadata.GENRE";
    public static final String METADATA_KEY_ALBUM_ART_URI = "android.media.metadata.ALBUM_ART_URI";
    public static final String METADATA_KEY_ART_URI = "android.media.metadata.ART_URI";
    public static final String METADATA_KEY_MEDIA_ID = "android.media.metadata.MEDIA_ID";
    public static final String METADATA_KEY_MEDIA_URI = "android.media.metadata.MEDIA_URI";
    public static final String METADATA_KEY_DISPLAY_SUBTITLE = "android.media.metadata.DISPLAY_SUBTITLE";
    public static final String METADATA_KEY_DISPLAY_DESCRIPTION = "android.media.metadata.DISPLAY_DESCRIPTION";
    public static final String METADATA_KEY_DISPLAY_ICON = "android.media.metadata.DISPLAY_ICON";
    public static final String METADATA_KEY_ALBUM_ART = "android.media.metadata.ALBUM_ART";
    public static final String METADATA_KEY_ART = "android.media.metadata.ART";
    public static final String METADATA_KEY_NUM_TRACKS = "android.media.metadata.NUM_TRACKS";
    public static final String METADATA_KEY_TRACK_NUMBER = "android.media.metadata.TRACK_NUMBER";

    private final Bundle values;
    private MediaDescriptionCompat description;

    private MediaMetadataCompat(Bundle values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public long getLong(String key) {
        return values.getLong(key, 0L);
    }

    /** The bitmap under key, or null. */
    public Bitmap getBitmap(String key) {
        return values.getParcelable(key);
    }

    /**
     * A description made from the metadata: media id, title, subtitle, description, icon uri
     * (art uri, else album art uri), media uri; its extras are a copy of all the values.
     */
    public MediaDescriptionCompat getDescription() {
        if (description == null) {
            String icon = getString(METADATA_KEY_ART_URI);
            if (icon == null) {
                icon = getString(METADATA_KEY_ALBUM_ART_URI);
            }
            String uri = getString(METADATA_KEY_MEDIA_URI);
            // The support library uses the display-title keys when they are set, otherwise fills
            // the texts from title, artist, album and similar keys, and adds an icon bitmap; this
            // reads only the keys shown.
            description = new MediaDescriptionCompat.Builder()
                    .setMediaId(getString(METADATA_KEY_MEDIA_ID))
                    .setTitle(getString(METADATA_KEY_TITLE))
                    .setSubtitle(getString(METADATA_KEY_DISPLAY_SUBTITLE))
                    .setDescription(getString(METADATA_KEY_DISPLAY_DESCRIPTION))
                    .setIconUri(icon == null ? null : Uri.parse(icon))
                    .setMediaUri(uri == null ? null : Uri.parse(uri))
                    .setExtras(new Bundle(values))
                    .build();
        }
        return description;
    }

    @Override
    public String toString() {
        return "MediaMetadata{" + getString(METADATA_KEY_MEDIA_ID) + ", " + getString(METADATA_KEY_TITLE) + "}";
    }

    /** Builder. */
    public static class Builder {
        private final Bundle values;

        public Builder() {
            values = new Bundle();
        }

        /** A builder starting from a copy of the given metadata's values. */
        public Builder(MediaMetadataCompat source) {
            values = new Bundle(source.values);
        }

        /**
         * The support library throws IllegalArgumentException when a known key gets a value of
         * another type, but none of these put methods check the type.
         */
        public Builder putString(String key, String value) {
            values.putString(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            values.putLong(key, value);
            return this;
        }

        public Builder putBitmap(String key, Bitmap value) {
            values.putParcelable(key, value);
            return this;
        }

        public MediaMetadataCompat build() {
            return new MediaMetadataCompat(new Bundle(values));
        }
    }
}
