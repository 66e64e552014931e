// Stand-in for Google Analytics, which needs Google's servers and build plugins: it hands out trackers that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Process-wide analytics entry point; newTracker gives one Tracker per tracking id.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
