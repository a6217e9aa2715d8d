/*
 * Keeps one process-wide copy of the current user's block lists: the users they blocked and the
 * users who blocked them. The single instance fetches both lists from the server when first
 * created, stores the parsed result and answers membership checks from memory. Block and unblock
 * calls change the local list at once and then send the change to the server, calling an optional
 * listener when the request ends either way. Request type 35 tags the list fetch in this handler's
 * callbacks, and the isFetchingFromServer flag keeps to one fetch in flight.
 */
package com.evrerio.wishbone.networkhandlers;

import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlackListHandler implements WebServiceCallback {
    /**
     * Singleton instance; killObject clears it so the next getInstance builds a new handler and
     * fetches again.
     */
    private static BlackListHandler listFetcher;
    /**
     * Last parsed lists; null until the first fetch ends, and every query here treats null as not
     * blocked.
     */
    private BlackList blockList;
    private WebServiceManager webServiceManager = new WebServiceManager();
    /**
     * Only one waiting listener is held: a second getBlocked_users call before the fetch ends
     * replaces the first, and the listener is cleared after it is called.
     */
    private OnBlackListFetchListner fetchListner;
    /**
     * Separate Volley queue, built with CustomHttpStack, used only for unblock requests.
     */
    private RequestQueue requesQueueforDelete;
    /**
     * True from sending the fetch until its type 35 success or failure callback runs.
     */
    private boolean isFetchingFromServer;

    private BlackListHandler() {
        requesQueueforDelete = getRequesQueueforDelete();
    }

    /**
     * Builds the queue lazily on the first call and returns the same queue on later calls.
     */
    private RequestQueue getRequesQueueforDelete() {
        if (requesQueueforDelete == null) {
            String packageName = null;
            String versionCode = null;
            try {
                packageName = WishboneApplicaiton.getContxt().getPackageName();
                versionCode = packageName + "/"
                        + WishboneApplicaiton.getContxt().getPackageManager()
                        .getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            requesQueueforDelete = Volley.newRequestQueue(WishboneApplicaiton.getContxt(), new CustomHttpStack());

        }
        return requesQueueforDelete;
    }

    /**
     * Not synchronized; the first call creates the instance and starts its fetch, and later calls
     * return the same object.
     */
    public static BlackListHandler getInstance() {
        if (listFetcher == null) {
            listFetcher = new BlackListHandler();
            listFetcher.fetchFromServer();
        }

        return listFetcher;
    }

    /**
     * With a list already held, the listener is called at once on the caller's thread; otherwise
     * it waits for the fetch's onSuccess or onFailure. If a fetch is already running, no second
     * request is made, and the stored listener is called when that one ends.
     */
    public void getBlocked_users(OnBlackListFetchListner fetchListner) {
        this.fetchListner = fetchListner;
        if (blockList == null) {
            fetchFromServer();
        } else {
            fetchListner.onListFetched(blockList);
            this.fetchListner = null;
        }
    }

    /**
     * Checks if current user has blocked the given user id or the given user has blocked current user.
     *
     * @param gid
     * @return true if blacklisted , if not blacklisted then return false.
     */
    public boolean containsUid(String gid) {
        // Before any list is loaded this returns false, so callers cannot tell an unknown state
        // from not blocked.
        if (blockList == null || blockList.getBlacklisted_users() == null
                || blockList.getUsers_blacklisted_me() == null) {
            return false;
        }
        // Ids are compared in prefixed form, matching how add and remove store them.
        gid = getGOIString(gid);
        boolean isblocked = false;
        if (blockList.getBlacklisted_users().contains(gid)
                || blockList.getUsers_blacklisted_me().contains(gid)) {

            isblocked = true;
        }
        return isblocked;
    }

    /**
     * Prefixes the global_user_id string unless the id already starts with it: with prefix P,
     * "123" becomes P+"123" and P+"123" comes back unchanged, so calling it twice is harmless;
     * null becomes "".
     */
    private String getGOIString(String gid) {
        if (gid == null)
            return "";
        if (gid.startsWith(WishboneApplicaiton.getContxt().getString(R.string.global_user_id))) {
            return gid;
        } else {
            return WishboneApplicaiton.getContxt().getString(R.string.global_user_id) + gid;
        }

    }

    /**
     * Checks if the given user has blocked current user or not.
     * @param gid
     * @return true of blacklisted otherwise false.
     */
    public boolean isUserBlackListedMe(String gid) {
        boolean isBlocked = false;
        // Only the users-who-blocked-me list is checked here; a missing or empty list gives false.
        if (blockList != null && blockList.getUsers_blacklisted_me() != null &&
                blockList.getUsers_blacklisted_me().size() > 0) {
            gid = getGOIString(gid);
            if (blockList.getUsers_blacklisted_me().contains(gid)) {
                isBlocked = true;
            }

        }
        return isBlocked;

    }

    /**
     * Returns early while a fetch is running, so onresume and getInstance cannot stack requests.
     */
    private void fetchFromServer() {
        if (isFetchingFromServer)
            return;
        String guid = WishboneApplicaiton.getContxt().getString(R.string.global_user_id) + Utility.getUID();
        // The endpoint is the hash of the prefixed current user id, not the raw id.
        String endpoint = Utility.computeMD5Hash(guid);
        isFetchingFromServer = true;
        webServiceManager.fetchBlockedList(endpoint, 35, this);
    }

    @Override
    public void onSuccess(int requestType, JSONArray array) {

    }

    @Override
    public void onSuccess(int requestType, JSONObject object) {
        // Only the list-fetch response is handled; other request types are ignored.
        if (requestType == 35) {
            isFetchingFromServer = false;
            Gson gson = new Gson();
            // Gson fills the BlackList fields by matching JSON key names, replacing any earlier
            // list.
            blockList = gson.fromJson(object.toString(), BlackList.class);
            if (fetchListner != null) {
                fetchListner.onListFetched(blockList);
                fetchListner = null;
            }

        }
    }

    @Override
    public void onSuccess(int requestType, String response) {

    }

    @Override
    public void onFailure(int requestType, VolleyError error) {
        // Clearing the flag lets a later fetch run after a failure.
        if (requestType == 35) {
            isFetchingFromServer = false;
            // An empty list is stored and handed over only when a listener waits; with none,
            // blockList keeps its previous value, possibly null. Once the empty list is stored,
            // getBlocked_users no longer refetches, and only onresume asks again.
            if (fetchListner != null && error != null) {
                blockList = new BlackList();
                blockList.setBlacklisted_users(new String[0]);
                blockList.setUsers_blacklisted_me(new String[0]);
                fetchListner.onListFetched(blockList);
                fetchListner = null;
            }
        }
    }

    /**
     * Overload without a completion listener; it does the same local update and server call.
     */
    public void addToBlackList(String gid) {
        gid = getGOIString(gid);
        // A null or empty id becomes "" and stops here, as does a missing list, so nothing is
        // sent.
        if (blockList == null || gid == null || gid.isEmpty()) {
            return;
        }
        // The getter returns a copy, so the change only takes effect through the setter below. A
        // duplicate id is not added twice, but the block request is still sent.
        ArrayList<String> temp = blockList.getBlacklisted_users();
        if (!temp.contains(gid)) {
            temp.add(gid);
            String[] guids = new String[temp.size()];
            guids = temp.toArray(guids);
            blockList.setBlacklisted_users(guids);
        }

        sendBlocktoServer(gid, null);
    }

    /**
     * Blocks a user
     * @param gid -> GUID of user to be blocked
     * @param onAPIListener callback to be called when Request is completed, Irrespective of the success or failure
     */
    public void addToBlackList(String gid, final OnAPIListener onAPIListener) {
        gid = getGOIString(gid);
        if (blockList == null || gid == null || gid.isEmpty()) {
            return;
        }
        ArrayList<String> temp = blockList.getBlacklisted_users();
        if (!temp.contains(gid)) {
            temp.add(gid);
            String[] guids = new String[temp.size()];
            guids = temp.toArray(guids);
            blockList.setBlacklisted_users(guids);
        }

        sendBlocktoServer(gid, onAPIListener);
    }

    /**
     * Sends a one-id array with the prefixed current user as blocker. The listener runs on every
     * success type and on failure alike, so callers cannot tell the outcome.
     */
    private void sendBlocktoServer(String gid, final OnAPIListener onAPIListener) {
        gid = getGOIString(gid);
        webServiceManager.blockUser(WishboneApplicaiton.getContxt().getString(R.string.global_user_id) + Utility.getUID(),
                new String[]{gid}, 35,
                new WebServiceCallback() {
                    @Override
                    public void onSuccess(int requestType, JSONArray array) {
                        if (onAPIListener != null)
                            onAPIListener.onCallback();

                    }

                    @Override
                    public void onSuccess(int requestType, JSONObject object) {
                        if (onAPIListener != null)
                            onAPIListener.onCallback();
                    }

                    @Override
                    public void onSuccess(int requestType, String response) {
                        if (onAPIListener != null)
                            onAPIListener.onCallback();

                    }

                    @Override
                    public void onFailure(int requestType, VolleyError error) {
                        if (onAPIListener != null)
                            onAPIListener.onCallback();

                    }
                });

    }

    /**
     * removes user from black list.
     *
     * @param gid
     * @param onAPIListener  callback to be called when Request is completed, Irrespective of the success or failure
     */
    public void removeFromBlackList(String gid, final OnAPIListener onAPIListener) {
        gid = getGOIString(gid);
        if (blockList == null || gid == null || gid.isEmpty()) {
            return;
        }
        // Removes the first matching id from the copy and writes the rest back; an id not in the
        // list still leads to an unblock request.
        ArrayList<String> temp = blockList.getBlacklisted_users();
        if (temp.contains(gid)) {
            temp.remove(temp.indexOf(gid));
            String[] guids = new String[temp.size()];
            guids = temp.toArray(guids);
            blockList.setBlacklisted_users(guids);
        }

        sendUnblocktoServer(gid, onAPIListener);
    }

    /**
     * Unblocks go through the dedicated queue with request type 1, while blocks pass no queue and
     * use type 35 with their own callback.
     */
    private void sendUnblocktoServer(String gid, final OnAPIListener onAPIListener) {
        gid = getGOIString(gid);
        requesQueueforDelete = getRequesQueueforDelete();
        webServiceManager.unBlockUser(requesQueueforDelete, WishboneApplicaiton.getContxt().getString(R.string.global_user_id) + Utility.getUID(),
                gid, 1, new WebServiceCallback() {
                    @Override
                    public void onSuccess(int requestType, JSONArray array) {
                        if (onAPIListener != null) {

                            onAPIListener.onCallback();
                        }
                    }

                    @Override
                    public void onSuccess(int requestType, JSONObject object) {
                        if (onAPIListener != null) {

                            onAPIListener.onCallback();
                        }

                    }

                    @Override
                    public void onSuccess(int requestType, String response) {
                        if (onAPIListener != null) {

                            onAPIListener.onCallback();
                        }

                    }

                    @Override
                    public void onFailure(int requestType, VolleyError error) {
                        if (onAPIListener != null) {

                            onAPIListener.onCallback();
                        }

                    }
                });

    }

    /**
     * Shape of the server response. Getters build fresh ArrayLists, so editing them never changes
     * the stored arrays; both arrays must be set before a getter is called, since Arrays.asList
     * needs a non-null array.
     */
    public class BlackList {

        public ArrayList<String> getBlacklisted_users() {
            return new ArrayList<String>(Arrays.asList(blacklisted_users));
        }

        public void setBlacklisted_users(String[] blacklisted_users) {
            this.blacklisted_users = blacklisted_users;
        }

        String blacklisted_users[];
        String users_blacklisted_me[];

        public ArrayList<String> getUsers_blacklisted_me() {

            return new ArrayList<String>(Arrays.asList(users_blacklisted_me));
        }

        public void setUsers_blacklisted_me(String[] users_blacklisted_me) {
            this.users_blacklisted_me = users_blacklisted_me;
        }
    }

    /**
     * Refreshes the lists when the screen resumes; it is ignored while a fetch is already running.
     */
    public void onresume() {
        fetchFromServer();
    }

    /**
     * Drops the cached list and the singleton, so the next getInstance creates a new handler and
     * fetches again.
     */
    public void killObject() {
        blockList = null;
        listFetcher = null;
    }

    /**
     * Single completion signal for block and unblock requests, whatever their result.
     */
    public interface OnAPIListener {
        /**
         * called when request is completed because this is asynchronous request
         */
        void onCallback();
    }

    /**
     * Receives the lists after a fetch, or an empty list when the fetch fails.
     */
    public interface OnBlackListFetchListner {
        void onListFetched(BlackList list);
    }
}
