// Stand-in for the Crashlytics crash reporting SDK (com.crashlytics.android.Crashlytics). No
// report is sent: log lines and logged exceptions go to the device log; custom keys are dropped.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String message) {
        // Crashlytics keeps such lines for its reports, not logcat.
        Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void setString(String key, String value) {
    }

    public static void setBool(String key, boolean value) {
    }
}
