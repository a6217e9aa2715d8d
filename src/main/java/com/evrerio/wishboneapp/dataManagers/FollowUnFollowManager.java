/*
 * Follow and unfollow taps are queued in memory and flushed through WebServiceManager by
 * sendPendingCall. That method snapshots and clears both queues, sends the follows, starts the
 * unfollows from the follows' completion, and then reports the combined results. A batch that
 * fails goes back through followUser or unFollowUser, so the cancel rules apply to it as well. The
 * two lookup methods pass the raw server reply to a FollowerStatusListener without parsing it.
 */
package com.evrerio.wishboneapp.dataManagers;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrerio.wishbone.entity.FollowUnFollowDetails;
import com.evrerio.wishbone.networkhandlers.Callback;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants.NetworkURLs;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects follow and unfollow taps and sends them together in sendPendingCall: first all follows
 * in one request, then all unfollows in another. A tap that undoes a pending one cancels it
 * instead of being queued. Also looks up follow status, for one user or in bulk.
 */
public class FollowUnFollowManager {

    private static final String TAG = FollowUnFollowManager.class.getSimpleName();
    private static FollowUnFollowManager followUnFollowManager;

    /**
     * A single WebServiceManager carries every request this manager makes.
     */
    private final WebServiceManager webServiceManager = new WebServiceManager();
    // Pending follows as user ids, and pending unfollows as unfollow keys by user id.
    private final ArrayList<String> pendingFollows = new ArrayList<>();
    /**
     * Being a LinkedHashMap, it sends unfollows in tap order. A second unfollow of the same user
     * replaces that user's key but keeps the first position.
     */
    private final LinkedHashMap<String, String> pendingUnFollows = new LinkedHashMap<>();

    /**
     * statusObject is the raw reply, or null when the request failed.
     */
    public interface FollowerStatusListener {
        void onFollowStatusReceived(Object statusObject);
    }

    /**
     * Gets the follows and unfollows that reached the server, as sent by one sendPendingCall.
     */
    public interface OnBackendCallListener {
        /**
         * Runs once both batches have finished, whether they succeeded or failed. A failed batch
         * adds nothing, so the list can be empty.
         */
        void onCallComplete(ArrayList<FollowUnFollowDetails> followUnFollowDetails);
    }

    /**
     * Lazily created on first use, and shared by every caller so that all taps land in the same
     * queues.
     */
    public static FollowUnFollowManager getInstance() {
        if (followUnFollowManager == null) {
            followUnFollowManager = new FollowUnFollowManager();
        }
        return followUnFollowManager;
    }

    public void followUser(String userId) {
        // If an unfollow of the same user is pending, remove returns its key and both taps cancel,
        // so nothing is sent. For example, unFollowUser("7", k) followed by followUser("7") leaves
        // both queues empty. Otherwise the id is queued at most once.
        if (pendingUnFollows.remove(userId) == null && !pendingFollows.contains(userId)) {
            pendingFollows.add(userId);
        }
    }

    public void unFollowUser(String userId, String unFollowKey) {
        // remove(Object) is the overload used because userId is a String. It drops the single
        // queued follow, since followUser never queues duplicates. A cancelled follow queues no
        // unfollow; otherwise the key is stored, replacing an earlier one for that user.
        if (!pendingFollows.remove(userId)) {
            pendingUnFollows.put(userId, unFollowKey);
        }
    }

    /**
     * The reply is the follow record of actorId following targetId, empty when there is none.
     */
    public void getFollowerStatus(String actorId, String targetId, int requestId, final FollowerStatusListener listener) {
        // requestId is passed through to the web service untouched. The listener receives the
        // reply on success and null on failure.
        webServiceManager.getFollowStatus(actorId, targetId, requestId, new Callback() {
            @Override
            public void onSuccess(int requestId, Object response) {
                listener.onFollowStatusReceived(response);
            }

            @Override
            public void onFailure(int requestId, VolleyError error) {
                Log.e(TAG, "getFollowerStatus() failed for " + targetId, error);
                listener.onFollowStatusReceived(null);
            }
        });
    }

    /**
     * userIds is a comma-separated list; the reply lists the signed-in user's follow records for
     * those users.
     */
    public void getFollowDetailsInBulk(String userIds, final FollowerStatusListener listener) {
        // The ids go into the query string exactly as given under the signed-in user's path; for
        // example "3,9" gives .../user/<uid>/following?users=3,9.
        String url = NetworkURLs.BASE_URL_IO + "/user/" + Utility.getUID() + "/following?users=" + userIds;
        webServiceManager.getFollowDetailsInBulk(url, WebServiceRequestIDs.API_REQUESTID_FOLLOW_DETAILS_BULK, new Callback() {
            @Override
            public void onSuccess(int requestId, Object response) {
                listener.onFollowStatusReceived(response);
            }

            @Override
            public void onFailure(int requestId, VolleyError error) {
                Log.e(TAG, "getFollowDetailsInBulk() failed", error);
                listener.onFollowStatusReceived(null);
            }
        });
    }

    /**
     * Sends every queued tap and empties the queue. A batch that fails goes back into the queue
     * for the next call. The results are also added to SavedResponseData.followUnFollowDetailses
     * for the screens that read it. listener may be null.
     */
    public void sendPendingCall(final OnBackendCallListener listener) {
        // The queues are copied and emptied before any request is sent. Taps made while these
        // requests are in flight therefore wait for the next call instead of joining this batch.
        final ArrayList<String> follows = new ArrayList<>(pendingFollows);
        final LinkedHashMap<String, String> unFollows = new LinkedHashMap<>(pendingUnFollows);
        pendingFollows.clear();
        pendingUnFollows.clear();
        // Both batches share one results list. Follow results are added first because the unfollow
        // request starts only after the follow callback.
        final ArrayList<FollowUnFollowDetails> results = new ArrayList<>();
        // Unfollows start only from the follow batch's completion runnable, so the two requests
        // never overlap and the server sees follows before unfollows.
        sendFollows(follows, results, new Runnable() {
            @Override
            public void run() {
                sendUnFollows(unFollows, results, new Runnable() {
                    @Override
                    public void run() {
                        // Results are appended to the shared static list before the listener is
                        // told, so screens reading that list already see them.
                        SavedResponseData.followUnFollowDetailses.addAll(results);
                        if (listener != null) {
                            listener.onCallComplete(results);
                        }
                    }
                });
            }
        });
    }

    /**
     * The reply's follow_details carry the unfollow key of each new follow.
     */
    private void sendFollows(final ArrayList<String> follows, final ArrayList<FollowUnFollowDetails> results, final Runnable onDone) {
        // An empty batch completes at once without a request, which keeps the chain moving on to
        // unfollows.
        if (follows.isEmpty()) {
            onDone.run();
            return;
        }
        JSONObject jsonObject = getRequestObject();
        try {
            // The ids are copied into the ids_following array, for example ["3","9"].
            jsonObject.put("ids_following", new JSONArray(follows));
        } catch (JSONException e) {
            Log.e(TAG, "sendFollows()", e);
        }
        webServiceManager.sendFollowList(NetworkURLs.BASE_URLS + NetworkURLs.FOLLOW, jsonObject,
                WebServiceRequestIDs.API_REQUESTID_SET_FOLLOWSTAUS, new Callback() {
                    @Override
                    public void onSuccess(int requestId, Object response) {
                        // If the reply is not a JSONObject or has no follow_details, no results
                        // are added. The follows still count as sent and are not queued again.
                        JSONArray followDetails = response instanceof JSONObject
                                ? ((JSONObject) response).optJSONArray("follow_details") : null;
                        if (followDetails != null) {
                            FollowUnFollowDetails[] details = new Gson().fromJson(followDetails.toString(), FollowUnFollowDetails[].class);
                            for (FollowUnFollowDetails detail : details) {
                                // The follow flag is set here rather than read from the reply, so
                                // every entry from this batch reads as a follow.
                                detail.setIsfollow(true);
                            }
                            results.addAll(Arrays.asList(details));
                        }
                        onDone.run();
                    }

                    @Override
                    public void onFailure(int requestId, VolleyError error) {
                        Log.e(TAG, "sendFollows() failed", error);
                        // The ids are re-queued through followUser. An unfollow tapped meanwhile
                        // for the same user then cancels against it instead of both being kept.
                        for (String userId : follows) {
                            followUser(userId);
                        }
                        // onDone runs on failure too, so unfollows are still sent when the follows
                        // failed.
                        onDone.run();
                    }
                });
    }

    /**
     * All pending unfollows go out as one request. Because its reply is not read, the results are
     * built from the snapshot the caller passed in.
     */
    private void sendUnFollows(final LinkedHashMap<String, String> unFollows, final ArrayList<FollowUnFollowDetails> results, final Runnable onDone) {
        if (unFollows.isEmpty()) {
            onDone.run();
            return;
        }
        JSONObject jsonObject = getRequestObject();
        JSONArray unFollowKeys = new JSONArray();
        try {
            for (String userId : unFollows.keySet()) {
                // Each entry pairs a user with its key, for example
                // {"uid":"7","unfollow_key":"k7"}.
                unFollowKeys.put(new JSONObject().put("uid", userId).put("unfollow_key", unFollows.get(userId)));
            }
            jsonObject.put("unfollow_keys", unFollowKeys);
        } catch (JSONException e) {
            Log.e(TAG, "sendUnFollows()", e);
        }
        webServiceManager.sendFollowList(NetworkURLs.BASE_URLS + NetworkURLs.UNFOLLOW, jsonObject,
                WebServiceRequestIDs.API_REQUESTID_SET_UNFOLLOWSTAUS, new Callback() {
                    @Override
                    public void onSuccess(int requestId, Object response) {
                        // Builds one result per user sent, each marked as not followed and
                        // carrying the key that was used.
                        for (String userId : unFollows.keySet()) {
                            FollowUnFollowDetails details = new FollowUnFollowDetails();
                            details.setIsfollow(false);
                            details.setFollowed_user_id(userId);
                            details.setUnfollow_key(unFollows.get(userId));
                            results.add(details);
                        }
                        onDone.run();
                    }

                    @Override
                    public void onFailure(int requestId, VolleyError error) {
                        Log.e(TAG, "sendUnFollows() failed", error);
                        // The keys are re-queued through unFollowUser. A follow tapped meanwhile
                        // for the same user then cancels against it.
                        for (String userId : unFollows.keySet()) {
                            unFollowUser(userId, unFollows.get(userId));
                        }
                        onDone.run();
                    }
                });
    }

    /**
     * Fields every follow and unfollow request carries.
     */
    private JSONObject getRequestObject() {
        // device_type is sent as the string "2". auth_token is the stored token_verifier
        // preference, the same key AppTest.storeLogin writes.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_type", "2");
            jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        } catch (JSONException e) {
            Log.e(TAG, "getRequestObject()", e);
        }
        return jsonObject;
    }
}
