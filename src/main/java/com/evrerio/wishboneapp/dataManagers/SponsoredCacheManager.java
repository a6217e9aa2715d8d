/*
 * Stores sponsored cards per topic in a private SharedPreferences file, as one Gson JSON string
 * under each topic name. The application context is used, so no Activity is needed, and
 * clearPreferences drops every topic at once.
 */
package com.evrerio.wishboneapp.dataManagers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrerio.wishbone.entity.card.SponsoredCard;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SponsoredCacheManager {
    private static final String SHARED_PREFERENCES_NAME = "sponsored_prefs";

    /**
     * A null or empty topic cannot serve as a key and is ignored. commit writes synchronously, so
     * a read straight after this call sees the new list.
     */
    public static void setSponsoredCardsForTopic(String topicName, ArrayList<SponsoredCard> sponsoredCards) {
        if (null == topicName || topicName.isEmpty()) {
            return;
        }
        Context context = WishboneApplicaiton.getContxt();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String jsonString = gson.toJson(sponsoredCards);
        editor.putString(topicName, jsonString);
        editor.commit();
    }

    /**
     * Returns null when the topic is null or empty or nothing was stored under it. Otherwise the
     * JSON is decoded with a TypeToken, so Gson builds SponsoredCard elements rather than generic
     * maps.
     */
    public static ArrayList<SponsoredCard> getSponsoredCardForTopic(String topicName) {
        ArrayList<SponsoredCard> sponsoredCards = null;
        if (topicName == null || topicName.isEmpty()) {
            return sponsoredCards;
        }
        Context context = WishboneApplicaiton.getContxt();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
        final String jsonString = sharedPreferences.getString(topicName, null);
        if (sharedPreferences.getString(topicName, null) != null) {
            Type test = new TypeToken<ArrayList<SponsoredCard>>() {
            }.getType();
            Gson gson = new Gson();
            sponsoredCards = gson.fromJson(jsonString, test);
        }
        return sponsoredCards;
    }

    /**
     * Removes the entries for all topics, not just one.
     */
    public static void clearPreferences() {
        SharedPreferences sharedPreferences = WishboneApplicaiton.getContxt().getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
