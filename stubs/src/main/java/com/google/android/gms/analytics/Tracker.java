// Stand-in for Google Analytics' Tracker: each hit goes to the GoogleAnalytics stand-in's log.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

    private final GoogleAnalytics analytics;
    private String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        analytics.report("hit " + (screenName == null ? "" : screenName + " ") + hit);
    }
}
