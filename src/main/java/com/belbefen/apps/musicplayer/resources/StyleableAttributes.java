package com.belbefen.apps.musicplayer.resources;

import com.belbefen.apps.musicplayer.R;

/**
 * Styleable attribute sets read by the app's custom views.
 */
public class StyleableAttributes {
    /** SuperRecyclerView: index 0 empty text (string), index 1 show progress (boolean). */
    public static final int[] superRecyclerView = R.styleable.SuperRecyclerView;
}
