// Stand-in for the Crashlytics crash reporting SDK (com.crashlytics.android.Crashlytics). No
// report is sent: log lines, logged exceptions and custom keys are kept in memory.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final List<String> log = new ArrayList<>();
    private static final Map<String, Object> keys = new HashMap<>();

    private Crashlytics() {
    }

    public static synchronized void log(String message) {
        Log.d(TAG, message);
        log.add(message);
    }

    public static synchronized void logException(Throwable throwable) {
        Log.w(TAG, throwable);
        log.add(String.valueOf(throwable));
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setBool(String key, boolean value) {
        keys.put(key, value);
    }

    public static synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    public static synchronized Object getKey(String key) {
        return keys.get(key);
    }
}
