/*
 * Creates and caches one analytics tracker per TrackerId, all from the same tracking id, the first
 * time each id is requested.
 */
package com.belbefen.apps.musicplayer.activities;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics tracker per {@link TrackerId}, made on first request.
 */
public class MusicApplication extends Application {
    private static final String TRACKING_ID = "UA-00000000-1";

    public enum TrackerId {
        APP_TRACKER
    }

    private final HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    /**
     * Synchronized so the lookup and the put happen together: two threads asking for the same id
     * at once get one tracker, not two.
     */
    public synchronized Tracker getTracker(TrackerId trackerId) {
        Tracker tracker = trackers.get(trackerId);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
