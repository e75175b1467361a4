package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the analytics entry point, written from this app's calls: getInstance(ctx),
 * enableAutoActivityReports(Application) (nothing is reported) and newTracker(trackingId), which
 * MusicApplication uses to make its trackers. Nothing leaves the process.
 */
public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {}

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void enableAutoActivityReports(Application application) {}

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
