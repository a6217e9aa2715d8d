/*
 * Typed get and set helpers over the private SharedPreferences file "wishbone_prefs", kept
 * separate from PermanentPreferences. Writes use apply(), which updates the in-memory values at
 * once and writes to disk in the background, so a read later in the same process already sees the
 * new value. clearPreferences also drops the cached session in SavedResponseData and calls
 * VoteManager.clearAll(), so one call resets the stored values, the session and the vote data
 * together.
 */
package com.evrerio.wishbone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishboneapp.WishboneApplicaiton;
import com.evrerio.wishboneapp.dataManagers.VoteManager;

/**
 * The class used to store/retrieve values from sharedpreferences
 */

public class PreferencesManager {

    private static final String SHARED_PREFERENCES_NAME = "wishbone_prefs";

    public static String getValueForKey(String key) {
        SharedPreferences sp = WishboneApplicaiton.getContxt().
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        return sp.getString(key, null);
    }

    /**
     * SharedPreferences keeps the type each value was stored with. A key written through the long
     * overload of setValueForKey must be read with getLongValueForKey, because getInt on it throws
     * ClassCastException.
     */
    public static int getValueForKey(String key, int defaultVaule) {
        SharedPreferences sp = WishboneApplicaiton.getContxt().
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        return sp.getInt(key, defaultVaule);
    }

    public static long getLongValueForKey(String key,long defVal) {
        SharedPreferences sp = WishboneApplicaiton.getContxt().
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        return sp.getLong(key, defVal);
    }

    /**
     * Which overload runs depends on the argument's static type: setValueForKey(key, 5) stores an
     * int and setValueForKey(key, 5L) stores a long, and each must be read back with the matching
     * getter.
     */
    public static void setValueForKey(String key, int value) {
        SharedPreferences.Editor editor = WishboneApplicaiton.getContxt().
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setValueForKey(String key, long value) {
        SharedPreferences.Editor editor = WishboneApplicaiton.getContxt().
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setValueForKey(String key, String value) {
        SharedPreferences.Editor editor = WishboneApplicaiton.getContxt().
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor = context.
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        // Once session is null, ShareTextGenerator falls back to SavedResponseData.configureParams
        // when it looks up share message templates.
        SavedResponseData.session = null;
        editor.clear();
        editor.apply();
        VoteManager.getInstance().clearAll();
    }

    public static boolean getBooleanValueForKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static void setValueForKey(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
