/*
 * Fetches lists of users for a leaderboard, for suggested friends and for free-text search, and
 * merges follow status into them. Each public method builds a search URL from its type.
 * searchFriends then fetches and parses a page of profiles and the total count. getFollowDetails
 * asks FollowUnFollowManager for follow status of all those ids in one request and marks matching
 * profiles before calling the listener. The query string is handed back as the listener's request
 * identifier, so leaderboard and suggestion results come back with null there.
 */
package com.evrerio.wishboneapp.dataManagers;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.evrerio.wishbone.entity.FollowingUserDetails;
import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishbone.networkhandlers.Callback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchManger {
    /**
     * Used by getUsers to choose the URL's type parameter.
     */
    public static final int TYPE_LEADER_BOARD = 1;
    public static final int TYPE_RECOMMENDED = 2;
    public static final int TYPE_USER_SEARCH = 3;


    public interface OnLoadCompleteListener {
        /**
         * requestID carries the query that started the request. On failure userProfiles is null
         * and totalAvailableUsers is 0.
         */
        void onLoadComplete(String requestID, ArrayList<UserProfile> userProfiles, int totalAvailableUsers);
    }

    public void getLeaderBoardUsers(OnLoadCompleteListener onLoadCompleteListener) {
        getUsers(TYPE_LEADER_BOARD, null, onLoadCompleteListener);
    }

    public void getSuggestedUsers(OnLoadCompleteListener onLoadCompleteListener) {
        getUsers(TYPE_RECOMMENDED,null, onLoadCompleteListener);
    }

    public void searchUsers(int start, int limit, String query, OnLoadCompleteListener onLoadCompleteListener) {
        getUsers(TYPE_USER_SEARCH, query, start, limit, onLoadCompleteListener);
    }

    /**
     * Sets offset 0 and limit 20 as defaults, but only the user-search type writes offset and
     * limit into the URL, so these values never reach the server.
     */
    private void getUsers(int type, String query, OnLoadCompleteListener onLoadCompleteListener) {
        getUsers(type, query, 0, 20, onLoadCompleteListener);
    }


    /**
     * An unrecognised type leaves the URL with no type parameter.
     */
    private void getUsers(int type, String query, int start, int limit, OnLoadCompleteListener onLoadCompleteListener) {
        String url = WishboneConstants.NetworkURLs.BASE_URL_IO + "/user/search";
        switch (type) {
            case TYPE_LEADER_BOARD:
                url += "?type=LEADERBOARD";
                break;
            case TYPE_RECOMMENDED:
                url += "?type=FRIENDS_YOU_MAY_KNOW";
                break;
            case TYPE_USER_SEARCH:
                // The query is URL-encoded, so spaces, "&" or "#" in it reach the server as typed.
                url += "?type=ADV&q=" + Uri.encode(query) + "&offset=" + start + "&limit=" + limit;
                break;
        }
        searchFriends(query, url, onLoadCompleteListener);
    }


    /**
     * Request id 1 is passed through to the callback. A missing "total" field counts as 0, while a
     * body that is not JSON or has no "results" array reports null profiles.
     */
    private void searchFriends(final String searchQuery, String searchUrl, final OnLoadCompleteListener onLoadCompleteListener) {
        WebServiceManager webServiceManager = new WebServiceManager();
        webServiceManager.searchUsers(searchUrl, 1, new Callback() {
            @Override
            public void onSuccess(int requestId, Object userListResponse) {
                if (null != userListResponse && !(userListResponse.toString().isEmpty())) {
                    try {
                        JSONObject jsonObject = new JSONObject(userListResponse.toString());
                        int totalCount;

                        if (jsonObject.has("total")) {
                            totalCount = jsonObject.getInt("total");
                        } else {
                            totalCount = 0;
                        }

                        Type type = new com.google.common.reflect.TypeToken<List<UserProfile>>() {
                        }.getType();

                        Gson gson = new Gson();
                        final ArrayList<UserProfile> userProfiles = gson.fromJson(jsonObject.getJSONArray("results").toString(), type);

                        // The joined ids become one bulk follow-status request; when no profile
                        // has a usable id, an empty string is still sent.
                        final String id = getUserIds(userProfiles);
                        Log.i("TAG", "request ids" + id);
                        getFollowDetails(id, searchQuery, userProfiles, totalCount, onLoadCompleteListener);

                    } catch (JSONException e) {
                        if (null != onLoadCompleteListener) {
                            onLoadCompleteListener.onLoadComplete(searchQuery, null, 0);
                        }
                    }
                } else {
                    if (null != onLoadCompleteListener) {
                        onLoadCompleteListener.onLoadComplete(searchQuery, null, 0);
                    }
                }
            }

            @Override
            public void onFailure(int requestId, VolleyError volleyError) {
                if (null != onLoadCompleteListener) {
                    onLoadCompleteListener.onLoadComplete(searchQuery, null, 0);
                }
            }
        });
    }

    /**
     * Joins ids with commas, skipping null profiles and empty ids; ids "7", "" and "9" give "7,9".
     * Returns "" for a null or empty list.
     */
    private String getUserIds(ArrayList<UserProfile> userProfiles) {
        String id = "";
        if (userProfiles != null && userProfiles.size() > 0) {
            for (UserProfile profile : userProfiles) {
                if (profile != null && !TextUtils.isEmpty(profile.getId())) {
                    if (TextUtils.isEmpty(id)) {
                        id = profile.getId();
                    }
                    else {
                        id = id + "," + profile.getId();
                    }
                }
            }
        }

        return id;
    }

    /**
     * When the follow response is null or empty, or when parsing throws, the listener still
     * gets the search results, without follow status merged in.
     */
    private void getFollowDetails(final String userIds, final String query, final ArrayList<UserProfile> userProfiles, final int totalAvailableCards, final OnLoadCompleteListener onLoadCompleteListener) {
        FollowUnFollowManager.getInstance().getFollowDetailsInBulk(userIds, new FollowUnFollowManager.FollowerStatusListener() {
            @Override
            public void onFollowStatusReceived(Object response) {
                Log.i("UserSearchManger","response " + response);
                ArrayList<UserProfile> result = userProfiles;
                if (null != response && !response.toString().isEmpty()) {
                    Log.i("TAG", "response ids" + userIds);
                    try {
                        Type type = new TypeToken<List<FollowingUserDetails>>() {
                        }.getType();

                        Gson gson = new Gson();
                        ArrayList<FollowingUserDetails> followingUserDetails = gson.fromJson(response.toString(), type);
                        Log.i("UserSearchManger", "following details " + followingUserDetails);
                        // ArrayList.clone is shallow: the copy holds the same UserProfile objects,
                        // so the follow fields set below also change the entries in userProfiles.
                        ArrayList<UserProfile> cloneProfiles = (ArrayList<UserProfile>) userProfiles.clone();
                        if (followingUserDetails != null && followingUserDetails.size() > 0 && cloneProfiles.size() > 0) {
                            // Checks every follow record against every profile. A match needs the
                            // profile id to equal the followed user's id as a string, for example
                            // profile "42" and followingUserId 42.
                            for (int i = 0; i < followingUserDetails.size(); i++) {
                                for (int j = 0; j < cloneProfiles.size(); j++) {
                                    String id = "";

                                    if (cloneProfiles.get(j) != null) {
                                        id = cloneProfiles.get(j).getId();
                                    }
                                    // This comparison throws if a non-null profile has a null id;
                                    // the catch below then passes the results on without further merging.
                                    if (id.equals(String.valueOf(followingUserDetails.get(i).getFollowingUserId()))) {
                                        // Only a positive follow id marks the profile as followed
                                        // and stores that id as its unfollow id; other matches
                                        // leave the profile untouched.
                                        if (followingUserDetails.get(i).getFollowId() > 0) {
                                            cloneProfiles.get(j).setUnFollowId(String.valueOf(followingUserDetails.get(i).getFollowId()));
                                            cloneProfiles.get(j).setFollowing(true);
                                        }
                                    }

                                }
                            }
                        }
                        result = cloneProfiles;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (null != onLoadCompleteListener) {
                    onLoadCompleteListener.onLoadComplete(query, result, totalAvailableCards);
                }
            }
        });

    }

    /**
     * Returns the first profile whose id equals userId written in decimal, or null when none
     * matches.
     */
    private UserProfile getFollowingIdforUser(long userId, ArrayList<UserProfile> userProfiles) {
        for (UserProfile userProfile :
                userProfiles) {
            if (String.valueOf(userId).equals(userProfile.getId())) {
                return userProfile;
            }
        }
        return null;
    }


}
