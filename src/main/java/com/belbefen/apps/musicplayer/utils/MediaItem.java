/*
 * Serializable value object describing one media file: its type, path, title and thumbnail, plus a
 * duration with formatted text for non-images. It can be built from a path, from a cursor row or
 * empty, and extra files, subtitle files and album art can be attached later. Setting the MIME
 * type also sets the image flag. Setting the path reads the duration through MediaUtils unless the
 * item is an image, so the MIME type must be set before the path.
 */
package com.belbefen.apps.musicplayer.utils;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class MediaItem implements Serializable {
    private long dateAdded;
    private String title;
    private String path;
    private String thumbnail;
    private long duration;
    private String mimeType;
    private String durationText;
    private String album;
    private boolean image;
    private String artist;
    private String folderName;
    private boolean selected;
    private ArrayList<File> files;
    private String subtitlePath;
    private ArrayList<File> subtitleFiles;
    private File albumArtFile;

    public MediaItem() {
    }

    /**
     * An empty mimeType is resolved from the path, and the path itself serves as the thumbnail.
     */
    public MediaItem(String path, String title, String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            this.setMimeType(MediaUtils.getMimeType(path));
        } else {
            this.setMimeType(mimeType);
        }

        if (getMimeType().contains("image")) {
            this.setImage(true);
        } else {
            this.setImage(false);
        }
        this.setPath(path);
        this.setThumbnail(path);

        // Without a title, the file name up to its first dot is used: "my.song.mp3" gives "my",
        // and a name without a dot is kept whole.
        if (TextUtils.isEmpty(title)) {
            File file = new File(path);
            String fileName = file.getName();
            int dotIndex = fileName.indexOf(".");
            this.setTitle(dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName);
        } else {
            this.setTitle(title);
        }
    }

    /**
     * Reads fixed column positions: 1 is the title, 2 the path and 3 the MIME type, and for audio
     * column 5 goes to MediaUtils.getAlbumArtUri. The cursor's projection must keep that order.
     */
    public MediaItem(Cursor cursor) {
        this.setMimeType(cursor.getString(3));

        if (getMimeType().contains("image")) {
            this.setImage(true);
        } else {
            this.setImage(false);
        }
        this.setPath(cursor.getString(2));
        this.setTitle(cursor.getString(1));

        if (getMimeType().contains("audio")) {
            this.setThumbnail(MediaUtils.getAlbumArtUri(cursor.getLong(5)));
        } else {
            this.setThumbnail(getPath());
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // For images the duration fields keep whatever values they already had.
        if (!isImage()) {
            this.duration = (MediaUtils.getDuration(path));
            this.durationText = DateUtils.formatElapsedTime(duration / 1000);
        }
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
        // contains is case sensitive, and a null mimeType throws NullPointerException here.
        if (mimeType.contains("image")) {
            this.setImage(true);
        } else {
            this.setImage(false);
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Milliseconds are truncated to whole seconds before formatting: 125,900 ms becomes 125 s,
        // shown as "02:05".
        this.durationText = DateUtils.formatElapsedTime(duration / 1000);
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    /**
     * The list is created on the first add, so getFiles returns null until a file is added or a
     * list is set.
     */
    public void addFile(File file) {
        if (this.files == null) {
            this.files = new ArrayList<>();
        }
        this.files.add(file);
    }

    /**
     * The list is stored as given, so later addFile calls append to the caller's list.
     */
    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public ArrayList<File> getSubtitleFiles() {
        return subtitleFiles;
    }

    public void setSubtitleFiles(ArrayList<File> subtitleFiles) {
        this.subtitleFiles = subtitleFiles;
    }

    /**
     * Created lazily like the files list; getSubtitleFiles returns null until then.
     */
    public void addSubtitleFile(File file) {
        if (this.subtitleFiles == null) {
            this.subtitleFiles = new ArrayList<>();
        }
        this.subtitleFiles.add(file);
    }

    public File getAlbumArtFile() {
        return albumArtFile;
    }

    public void setAlbumArtFile(File albumArtFile) {
        this.albumArtFile = albumArtFile;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }
}
