/*
 * Holds a media item's fields unchanged; writeToParcel writes them in field order, and CREATOR
 * must read them back in that same order.
 */
package android.support.v4.media;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Stand-in for the support library's MediaDescriptionCompat, written from this app's calls: a
 * Parcelable description of a media item (id, title, subtitle, description, icon uri, media uri,
 * extras) and its {@link Builder}.
 */
public class MediaDescriptionCompat implements Parcelable {
    private final String mediaId;
    private final CharSequence title;
    private final CharSequence subtitle;
    private final CharSequence description;
    private final Uri iconUri;
    private final Uri mediaUri;
    private final Bundle extras;

    private MediaDescriptionCompat(String mediaId, CharSequence title, CharSequence subtitle,
                                   CharSequence description, Uri iconUri, Uri mediaUri, Bundle extras) {
        this.mediaId = mediaId;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.iconUri = iconUri;
        this.mediaUri = mediaUri;
        this.extras = extras;
    }

    /** Media id. */
    public String getMediaId() {
        return mediaId;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Subtitle. The app's builders never set one but put it (the item's type) in the extras under
     * METADATA_KEY_DISPLAY_SUBTITLE, so it is read from there when not set.
     */
    public CharSequence getSubtitle() {
        // This fallback to the extras' display subtitle is not in the support library, whose
        // getSubtitle returns only the subtitle the builder set.
        if (subtitle == null && extras != null) {
            return extras.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
        }
        return subtitle;
    }

    /** Description. */
    public CharSequence getDescription() {
        return description;
    }

    /** Icon uri. */
    public Uri getIconUri() {
        return iconUri;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    @Override
    public String toString() {
        return title + ", " + subtitle + ", " + description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(subtitle, dest, flags);
        TextUtils.writeToParcel(description, dest, flags);
        dest.writeParcelable(iconUri, flags);
        dest.writeParcelable(mediaUri, flags);
        dest.writeBundle(extras);
    }

    public static final Creator<MediaDescriptionCompat> CREATOR = new Creator<MediaDescriptionCompat>() {
        @Override
        public MediaDescriptionCompat createFromParcel(Parcel in) {
            ClassLoader loader = MediaDescriptionCompat.class.getClassLoader();
            return new MediaDescriptionCompat(in.readString(),
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in),
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in),
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in),
                    (Uri) in.readParcelable(loader), (Uri) in.readParcelable(loader), in.readBundle(loader));
        }

        @Override
        public MediaDescriptionCompat[] newArray(int size) {
            return new MediaDescriptionCompat[size];
        }
    };

    /** Builder. */
    public static class Builder {
        private String mediaId;
        private CharSequence title;
        private CharSequence subtitle;
        private CharSequence description;
        private Uri iconUri;
        private Uri mediaUri;
        private Bundle extras;

        public Builder() {
        }

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * This is package-private here, but public in the support library.
         */
        Builder setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setIconUri(Uri iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        public Builder setMediaUri(Uri mediaUri) {
            this.mediaUri = mediaUri;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public MediaDescriptionCompat build() {
            return new MediaDescriptionCompat(mediaId, title, subtitle, description, iconUri, mediaUri, extras);
        }
    }
}
