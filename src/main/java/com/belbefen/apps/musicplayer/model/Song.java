package com.belbefen.apps.musicplayer.model;

import java.io.File;

/**
 * A row of FolderAdapter: a file (audio file or folder) and the name shown for it.
 */
public class Song {
    public File file;
    public String name;
}
