/*
 * Reads and writes string and boolean values in the private SharedPreferences file
 * "wishbone_permanent". This file is separate from the one PreferencesManager uses, so clearing
 * either file leaves the other intact. The string methods reach the file through the application
 * context from WishboneApplicaiton.getContxt(), while the boolean methods and clearPreferences
 * take a Context from the caller. Every write uses commit(), which blocks the calling thread until
 * the value is on disk.
 */
package com.evrerio.wishbone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrerio.wishboneapp.WishboneApplicaiton;

/**
 * The class used to store/retrieve values from permanent sharedpreferences
 */

public class PermanentPreferences {

    private static final String SHARED_PREFERENCES_NAME = "wishbone_permanent";

    public static String KEY_CONTACTS = "contactscacheforwb";
    public static String KEY_LAST_FETCHTIME = "contactscachelastfetchedtime";

    public static String getValueForKey(String key) {
        SharedPreferences sp = WishboneApplicaiton.getContxt().
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key returns null, so callers must null-check before using the cached value.
        return sp.getString(key, null);
    }

    public static void setValueForKey(String key, String value) {
        SharedPreferences.Editor editor = WishboneApplicaiton.getContxt().
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor = context.
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    public static boolean getBooleanValueForKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, which cannot be told apart from a stored false.
        return sp.getBoolean(key, false);
    }

    public static void setValueForKey(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
