/*
 * Resolves the author of a comment with a GET on the author endpoint and passes the parsed name
 * and image to UserCommentsAdapter under the md5 key. A per-instance set of md5 keys in flight
 * blocks duplicate requests while one is pending. The key is removed on both success and error, so
 * a later call can ask again.
 */
package com.evrerio.wishbone.networkhandlers;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrerio.wishbone.adapters.UserCommentsAdapter;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Looks up the author of a comment and hands the details to the comments adapter, which redraws
 * every row by that author.
 */
public class NetworkUserView {

    private static final String TAG = NetworkUserView.class.getSimpleName();

    /**
     * Keyed by md5, not by uid. It belongs to this instance, so two NetworkUserView objects can
     * each fetch the same author.
     */
    private final Set<String> pendingAuthors = new HashSet<String>();

    /**
     * Reply of the user view endpoint: {"uid", "name", "image"}.
     */
    public static class UserDetailsResponse {
        /**
         * Gson fills these private fields by name from the reply. There are no setters.
         */
        private String uid;
        private String name;
        private String image;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * uid is the comment's author id, with or without the global user id prefix; md5 is the key
     * the adapter caches the author under. Only one lookup per author runs at a time.
     */
    public void fetchDetails(View convertView, final UserCommentsAdapter adapter, final String md5, String uid,
                             TextView textViewUsername, ImageView imageViewAvatar) {
        // Set.add returns false when the key is already present, so a second call for the same md5
        // returns here until the first request ends. An empty uid never adds a key.
        if (TextUtils.isEmpty(uid) || !pendingAuthors.add(md5))
            return;
        String globalUserId = WishboneApplicaiton.getContxt().getString(R.string.global_user_id);
        // Example: when uid is the global_user_id prefix followed by 42, authorId is 42. A uid
        // without the prefix is used unchanged.
        String authorId = uid.startsWith(globalUserId) ? uid.substring(globalUserId.length()) : uid;
        String url = WishboneConstants.JsonConstants.COMMENT_AUTHER_ID + authorId;

        HeaderJsonObjRequest request = new HeaderJsonObjRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Removed before parsing, so the author can be fetched again even if the
                        // adapter step is skipped.
                        pendingAuthors.remove(md5);
                        UserDetailsResponse details = new Gson().fromJson(response.toString(), UserDetailsResponse.class);
                        // Without an adapter the details are parsed and then dropped.
                        if (details != null && adapter != null)
                            adapter.addItemToList(md5, details);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pendingAuthors.remove(md5);
                Log.e(TAG, "author details not fetched: " + error);
            }
        });
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), request);
    }
}
