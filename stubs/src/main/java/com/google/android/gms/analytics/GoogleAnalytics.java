// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics). Nothing is
// sent: activity start and stop reports and the hits of its trackers are kept in memory, e.g.
// "start SplashActivity".
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<String> reports = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized void reportActivityStart(Activity activity) {
        reports.add("start " + activity.getClass().getSimpleName());
    }

    public synchronized void reportActivityStop(Activity activity) {
        reports.add("stop " + activity.getClass().getSimpleName());
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this);
    }

    synchronized void report(String line) {
        reports.add(line);
    }

    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }
}
