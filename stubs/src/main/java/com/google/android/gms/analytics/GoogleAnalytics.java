// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics). Nothing is
// sent: activity start and stop reports and the hits of its trackers go to the device log, e.g.
// "start SplashActivity".
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        report("start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        report("stop " + activity.getClass().getSimpleName());
    }

    public Tracker newTracker(String trackingId) {
        // trackingId is ignored; Google Analytics sends each tracker's hits to that property.
        return new Tracker(this);
    }

    void report(String line) {
        Log.d(TAG, line);
    }
}
