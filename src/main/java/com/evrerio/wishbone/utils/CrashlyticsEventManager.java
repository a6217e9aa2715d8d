/*
 * Static helpers that set Crashlytics custom keys, which are attached to later crash reports to
 * show the screen, feed, ad and background state at that moment; each call overwrites its key's
 * previous value.
 */
package com.evrerio.wishbone.utils;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsEventManager {

    public static void setViewName(final String viewName) {
        Crashlytics.setString("viewName", viewName);
    }

    public static void setFeedType(final String feedType) {
        Crashlytics.setString("feedType", feedType);
    }

    public static void setAdPlaying(final boolean isAdPlaying) {
        Crashlytics.setBool("isAdPlaying", isAdPlaying);
    }

    public static void setAdNetworkName(final String adNetworkName) {
        Crashlytics.setString("adNetworkName", adNetworkName);
    }

    public static void setAppInBackground(final boolean isAppInBackground) {
        Crashlytics.setBool("isAppInBackground", isAppInBackground);
    }
}
