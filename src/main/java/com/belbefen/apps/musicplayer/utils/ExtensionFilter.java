/*
 * File-name filter that accepts directories and names whose lower-cased form ends with a given
 * suffix.
 */
package com.belbefen.apps.musicplayer.utils;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilter implements FilenameFilter {
    private String[] extensions;

    public ExtensionFilter(String... extensions) {
        super();
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File dir, String filename) {
        boolean result = false;
        for (String extension : extensions) {
            // Suffixes must be lower case: ".mp3" accepts "Song.MP3". With no suffixes the loop
            // never runs, so even directories are rejected.
            result |= filename.toLowerCase().endsWith(extension) || new File(dir, filename).isDirectory();
        }
        return result;
    }
}
