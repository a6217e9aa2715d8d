/*
 * Answers the mutual-follow question through a callback, either straight from a list kept in
 * static fields or after one GET of the signed-in user's mutual follows. A successful reply is
 * turned into a set of user ids. That set is stored together with the uid it belongs to, and the
 * listener gets its answer from it. Because the fields are static, every instance reads and
 * changes the same list. removeFromCache only edits that set, so it matters only after a fetch has
 * succeeded.
 */
package com.evrerio.wishbone.networkhandlers;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrerio.wishbone.entity.MutualFollowers;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Answers whether a user and the signed-in user follow each other. The signed-in user's mutual
 * list is fetched once and kept; unfollowing someone removes them from it.
 */
public class MutualListHandler {

    private static final String TAG = MutualListHandler.class.getSimpleName();

    /**
     * Null until the first successful fetch. This is how isMutualFollower tells "never fetched"
     * apart from "fetched and empty".
     */
    private static Set<String> mutualUserIds;
    /**
     * The uid the kept set was fetched for. If a different uid is signed in, the set is treated as
     * stale and fetched again.
     */
    private static String mutualListOwner;

    public interface onMutualListFetchListener {
        void onFetchComplete(boolean isMutualFollower);
    }

    /**
     * Answers from the kept list, or after fetching it. A failed fetch answers false and is tried
     * again on the next call.
     */
    public void isMutualFollower(final String userId, final onMutualListFetchListener listener) {
        final String uid = Utility.getUID();
        // With no signed-in user, the answer is false and no request is made.
        if (TextUtils.isEmpty(uid)) {
            listener.onFetchComplete(false);
            return;
        }
        // Example: the set was fetched for "u1" and Utility.getUID() now returns "u2", so this
        // test fails and a new fetch replaces the set.
        if (mutualUserIds != null && uid.equals(mutualListOwner)) {
            listener.onFetchComplete(mutualUserIds.contains(userId));
            return;
        }
        String url = WishboneConstants.NetworkURLs.BASE_URLS + "/user/" + uid + "/follows?mutual";
        HeaderJsonObjRequest request = new HeaderJsonObjRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Followers that are null or have an empty user_id are skipped. A reply
                        // with no data gives an empty set, which is still kept, so later calls
                        // answer false without fetching again.
                        Set<String> ids = new HashSet<String>();
                        MutualFollowers mutualFollowers = new Gson().fromJson(response.toString(), MutualFollowers.class);
                        if (mutualFollowers != null && mutualFollowers.getData() != null) {
                            for (MutualFollowers.Follower follower : mutualFollowers.getData()) {
                                if (follower != null && !TextUtils.isEmpty(follower.getUser_id()))
                                    ids.add(follower.getUser_id());
                            }
                        }
                        // The set and its owner are replaced together, and only on success. The
                        // error path leaves both untouched, which is why the next call retries.
                        mutualUserIds = ids;
                        mutualListOwner = uid;
                        listener.onFetchComplete(ids.contains(userId));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "mutual list not fetched: " + error);
                listener.onFetchComplete(false);
            }
        });
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), request);
    }

    /**
     * Has no effect before the first successful fetch. The owner is left as it is, so the trimmed
     * set keeps answering for the same uid.
     */
    public void removeFromCache(String userId) {
        if (mutualUserIds != null)
            mutualUserIds.remove(userId);
    }
}
