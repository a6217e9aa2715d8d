/*
 * Static typed get/put helpers over one private SharedPreferences file named by
 * SciMoConstants.PREFERENCES_FILE. Every helper reopens that file by name, so all callers share
 * the same stored values.
 */
package com.evrerio.scimo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SciMoConstants.PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as 0, 0f, null or false. For example, an unset CHOSEN_ENVIRONMENT reads
     * as 0, which is ENV_PROD.
     */
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background,
        // reporting no success or failure to the caller.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static float getFloat(Context context, String key) {
        return getPreferences(context).getFloat(key, 0f);
    }

    public static void putFloat(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

}
