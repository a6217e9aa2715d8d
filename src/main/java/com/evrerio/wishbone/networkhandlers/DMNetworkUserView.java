/*
 * Fetches the member profiles of a conversation with one POST, then routes the parsed reply to an
 * inbox adapter, an open chat fragment, or both. pendingKeys ties the start of a request to its
 * callbacks: a key is added before sending and removed on every outcome, and a key left behind
 * would block lookups for that conversation for good. Requests go through the shared VolleyManager
 * queue with the application context.
 */
package com.evrerio.wishbone.networkhandlers;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrerio.wishbone.adapters.InboxListAdapter;
import com.evrerio.wishboneapp.ChatServiceFragment;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the profiles of the users in a direct-message conversation and hands them to the inbox
 * row or the open chat that asked for them.
 */
public class DMNetworkUserView {

    private static final String TAG = DMNetworkUserView.class.getSimpleName();

    /**
     * Keys whose lookup is still running, so a row bound again meanwhile does not ask twice.
     */
    private final Set<String> pendingKeys = new HashSet<String>();

    /**
     * Request body: {"uid": ["12", "40"]}.
     */
    public static class UserRequest {
        /**
         * Serialized under the name uid, so the field name is the JSON key.
         */
        private String[] uid;

        public void setUid(String[] uid) {
            this.uid = uid;
        }
    }

    /**
     * Reply: {"data": [{"user_id", "username", "name", "profile_picture_url"}, ...]}.
     */
    public static class UserDetailsResponse {
        private Data[] data;

        public Data[] getData() {
            return data;
        }

        public void setData(Data[] data) {
            this.data = data;
        }

        /**
         * Keeps positions, so a null entry gives a null id at the same index; with no data it
         * returns an empty array, never null. For example, entries for users 12 and 40 give ["12",
         * "40"].
         */
        public String[] getAllUserIds() {
            if (data == null)
                return new String[0];
            String[] ids = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                ids[i] = data[i] == null ? null : data[i].getUser_id();
            }
            return ids;
        }

        public static class Data {
            private String user_id;
            private String username;
            private String name;
            private String profile_picture_url;

            public String getUser_id() {
                return user_id;
            }

            public String getUsername() {
                return username;
            }

            public String getName() {
                return name;
            }

            public String getProfile_picture_url() {
                return profile_picture_url;
            }
        }
    }

    /**
     * POSTs the uids to url. The result goes to adapter under key (the conversation md5) and/or
     * to the chat screen. When the lookup fails the chat screen still gets its messages loaded,
     * just without user details.
     */
    public void fetchUserDetails(String url, UserRequest userRequest, final String key,
                                 final InboxListAdapter adapter, final ChatServiceFragment chatServiceFragment) {
        // A null key skips the duplicate check. A repeated non-null key returns at once with no
        // callback at all, even when the second call passes a different fragment.
        if (key != null && !pendingKeys.add(key))
            return;
        JSONObject body;
        try {
            // Gson leaves out null fields by default, so a request without uids is sent as {}.
            body = new JSONObject(new Gson().toJson(userRequest));
        } catch (JSONException e) {
            // Released here because no callback will run for this call.
            pendingKeys.remove(key);
            Log.e(TAG, "bad user request", e);
            return;
        }
        HeaderJsonObjRequest request = new HeaderJsonObjRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Released first, so a lookup started from inside these callbacks is not
                        // refused.
                        pendingKeys.remove(key);
                        // Gson fills only matching keys, so a reply without "data" gives an object
                        // whose getAllUserIds returns an empty array.
                        UserDetailsResponse details = new Gson().fromJson(response.toString(), UserDetailsResponse.class);
                        if (adapter != null && details != null)
                            adapter.addItemToList(key, details);
                        // isAdded skips a fragment that was detached while the request was
                        // running.
                        if (chatServiceFragment != null && chatServiceFragment.isAdded())
                            chatServiceFragment.setInvovledUserDetailsResponse(details);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pendingKeys.remove(key);
                // The adapter is not told of the failure, so the row stays without details until
                // another lookup is made for it.
                Log.e(TAG, "user details not fetched: " + error);
                if (chatServiceFragment != null && chatServiceFragment.isAdded())
                    chatServiceFragment.setInvovledUserDetailsResponse((UserDetailsResponse) null);
            }
        });
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), request);
    }
}
