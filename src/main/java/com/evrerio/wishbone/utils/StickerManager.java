/*
 * Stores sticker state in a private preferences file through static getters and setters, and each
 * of them reopens that file from the application context. Two values are kept: the remaining
 * count, stored as a string, and an availability flag. clearSavedSticekrs wipes both of them
 * together.
 */
package com.evrerio.wishbone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrerio.wishboneapp.WishboneApplicaiton;

public class StickerManager {

    private static final String SHARED_PREFERENCES_NAME = "sticker_prefs";
    private static final String KEY_REMAINING = "sticker_remaining";
    private static final String KEY_ISAVAILABLE = "sticker_AVAILABLE";

    public static String getRemainingStickers() {

        SharedPreferences sharedPreferences = WishboneApplicaiton.getContxt().getSharedPreferences(
                StickerManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // This returns null until setRemainingStickers has stored a value, and again after the
        // file is cleared, so callers must handle null before parsing it.
        String remaining = sharedPreferences.getString(StickerManager.KEY_REMAINING, null);
        return remaining;

    }

    public static void setRemainingStickers(String remaining) {

        SharedPreferences sharedPreferences = WishboneApplicaiton.getContxt().getSharedPreferences(
                StickerManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(KEY_REMAINING, remaining);
        // commit() writes synchronously on the calling thread, and its success result is dropped.
        edit.commit();

    }

    public static boolean isStickerAvailable() {

        SharedPreferences sharedPreferences = WishboneApplicaiton.getContxt().getSharedPreferences(
                StickerManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A flag that was never set, or was cleared, reads as false.
        boolean isAvailable = sharedPreferences.getBoolean(KEY_ISAVAILABLE, false);
        return isAvailable;

    }

    public static void setStickerAvailable(boolean isAvailable) {

        SharedPreferences sharedPreferences = WishboneApplicaiton.getContxt().getSharedPreferences(
                StickerManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(KEY_ISAVAILABLE, isAvailable);
        edit.commit();

    }

    public static void clearSavedSticekrs() {

        SharedPreferences sharedPreferences = WishboneApplicaiton.getContxt().getSharedPreferences(
                StickerManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // clear() drops both stored keys, so later reads give null and false.
        edit.clear();
        edit.commit();

    }

}
