/*
 * Static helpers over one private SharedPreferences file: each getter opens it by name and returns
 * a fixed default for a missing key, and each setter saves with apply, which updates memory at
 * once and writes to disk in the background.
 */
package com.evrerio.mammothsdk.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrerio.mammothsdk.utility.MammothConstants.PreferenceConstants;

public class PreferencesManager {


    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PreferenceConstants.PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // The defaults 0, 0 and false for int, float and boolean mean a stored zero or false
        // cannot be told apart from an absent key.
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static float getFloat(Context context, String key) {
        return getPreferences(context).getFloat(key, 0);
    }

    public static void putFloat(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }


    public static String getString(Context context, String key) {
        // Returns null for a missing key, so callers check with TextUtils.isEmpty to treat null
        // and empty alike.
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
