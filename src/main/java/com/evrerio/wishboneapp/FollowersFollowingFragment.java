/*
 * Shows one page at a time of a user's followers or following list, and keeps follow and unfollow
 * taps as pending changes until they are sent. setMode and setAuth must be called before the view
 * is created, because onCreateView and getList read mode and auth to pick the endpoint, the header
 * text and whether the find-friends header row appears. List pages arrive through the
 * WebServiceCallback methods under request code 26. Pending changes live in followeList and
 * unfollowList and are sent by sendListToServer when saveUserAction runs or a profile row is
 * tapped. handleOption then clears both lists and either opens the tapped profile or goes back.
 */
package com.evrerio.wishboneapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrerio.wishbone.adapters.FollowAdapter;
import com.evrerio.wishbone.entity.FollowEntitiy;
import com.evrerio.wishbone.entity.FollowUnFollowDetails;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.SessionSummary;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.dataManagers.ProfileManager;
import com.evrerio.wishboneapp.fragments.NewFindFriendsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersFollowingFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, View.OnKeyListener, WebServiceCallback {


    public static final String EXTRA_MODE = "MODE";
    public static final String EXTRA_AUTH_TOKEN = "auth";

    /**
     * The mode field holds one of these. Any value other than MODE_FOLLOWERS picks the following
     * endpoint, title and screen name, but the find-friends header needs exactly MODE_FOLLOWING.
     */
    public static final int MODE_FOLLOWERS = 1;
    public static final int MODE_FOLLOWING = 2;

    private WebServiceManager webServiceManager;

    private ListView followList = null;
    /**
     * The pull-to-refresh wrapper owns the list; followList is its inner ListView, taken from
     * getRefreshableView.
     */
    private PullToRefreshListView mPullRefreshListView;

    private FollowAdapter followAdapter;
    private View headerFollowing;

    private ProgressBar progressBar;
    private int mode;
    /**
     * Zero-based page index. It goes up on each pull and back down when that load fails, and page 0
     * makes the adapter replace its data instead of appending.
     */
    private int page = 0;
    /**
     * Token of the user whose list is shown. It is sent with every page request and compared with
     * the signed-in uid to decide on the header row.
     */
    private String auth;
    /**
     * Keeps the last username dialog so showErrorAlert can skip opening a second one while it is
     * visible, and so its buttons can dismiss it.
     */
    AlertDialog alert = null;
    /**
     * Uids tapped for follow that the server has not been told about yet. A second tap on the same
     * user takes the uid out again.
     */
    ArrayList<String> followeList = new ArrayList<String>();
    /**
     * Pending unfollows, each holding the uid and the unfollow_key the server needs. The list is
     * emptied only by handleOption, after a successful send.
     */
    ArrayList<UnfollowModel> unfollowList = new ArrayList<FollowersFollowingFragment.UnfollowModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_followersfollowing, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Key events on the root view go to onKey, so the back key saves pending changes before
        // leaving.
        view.setOnKeyListener(this);
        webServiceManager = new WebServiceManager();
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.follwListView);
        // More pages load by pulling up at the end of the list. onSuccess later switches this to
        // DISABLED once a short page comes back.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        followList = mPullRefreshListView.getRefreshableView();
        followList.setOnItemClickListener(this);

        View back = view.findViewById(R.id.imageView_back);
        back.setOnClickListener(this);

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                mPullRefreshListView.demo();
            }
        });

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number goes up before the request is made. A failed load steps it
                // back in onFailure, so the next pull asks for the same page again.
                page++;
                try {
                    getList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The signed-in uid comes from preferences first and from the saved session second. If
        // neither has one, it stays empty.
        String uid = "";
        if (PreferencesManager.getValueForKey("uidofuser") != null) {
            uid = PreferencesManager
                    .getValueForKey("uidofuser");
        } else if (SavedResponseData.session != null) {
            uid = SavedResponseData.session.getUid();
        }
        // The first page is requested only when no adapter exists yet. When the view is rebuilt
        // for a fragment instance that already has an adapter, the loaded rows are reused and no
        // request is made.
        if (followAdapter == null) {
            showProgress("Please wait...");
            try {
                getList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter starts with an empty FollowEntitiy and gets this fragment as its listener.
        // onClick expects pnlFollow views tagged with a FollowEntitiy.FollowInfo.
        if (followAdapter == null)
            followAdapter = new FollowAdapter(getActivity(), new FollowEntitiy(), mode, this);

        followList.setAdapter(followAdapter);
        ((TextView) view.findViewById(R.id.textView_header)).setText(mode == MODE_FOLLOWERS ? "Followers" :
                "Following");
        if (mode == MODE_FOLLOWERS) {
            Utility.sendScreenView((WishboneApplicaiton) getActivity().getApplication(), "Followers Screen");

        } else {
            Utility.sendScreenView((WishboneApplicaiton) getActivity().getApplication(), "Following Screen");
        }
        // The "find friends" header is only shown on the user's own following list
        if (mode == MODE_FOLLOWING) {
            // The header is added only when the signed-in uid equals the auth of the list being
            // shown.
            boolean profilesMatch = (uid != null) & uid
                    .equals(auth);
            if (profilesMatch) {
                headerFollowing = getActivity().getLayoutInflater().inflate(R.layout
                        .item_header_followinglist, null);
                headerFollowing.setOnClickListener(this);
                followList.addHeaderView(headerFollowing);
            }
        }
        return view;
    }


    /**
     * Must be set before onCreateView and before any getList call, since both branch on mode.
     */
    public void setMode(int mode) {
        this.mode = mode;

    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    /**
     * Request code 26 ties the response to onSuccess and onFailure.
     */
    public void getList() throws JSONException {
        // Only the path depends on mode. The page number comes from the field, so callers change
        // page before calling, as onRefresh does. The call returns at once, and the result arrives
        // later in onSuccess or onFailure.
        String url = "";
        if (mode == MODE_FOLLOWERS)
            url = "" + "/follower/followerlist";
        else
            url = "" + "/follower/followinglist";
        webServiceManager.getFollowFollowingListItems(url, page, auth, 26, this);

    }

    /**
     * The message is ignored; only the progress bar's visibility changes. Both helpers do nothing
     * until onCreateView has found the bar.
     */
    private void showProgress(String message) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    private void closeProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * True when either pending list has an entry. saveUserAction and onItemClick use it to choose
     * between sending changes first and navigating at once.
     */
    public boolean shouldsensResultToServer() {
        return ((followeList != null) && followeList.size() > 0) ||
                ((unfollowList != null && unfollowList.size() > 0));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeProgress();
    }

    @Override
    public void onClick(View v) {
        // A tap on a row's follow panel moves that user through the pending states in this order.
        // A queued follow is dropped, a queued unfollow is dropped, and a user with is_following
        // "1" is queued for unfollow with its key. Anyone else is queued for follow. For example,
        // with is_following "1", the first tap queues an unfollow and the second tap finds it in
        // unfollowList and removes it.
        if (v.getId() == R.id.pnlFollow) {
            FollowEntitiy.FollowInfo info = (FollowEntitiy.FollowInfo) v.getTag();
            if (followeList.contains(info.getUid())) {
                Utility.sendGAEvent("FOLLOW", "CLICKED_FOLLOW");
                SessionSummary.getinstance().increamentFollowsBy1();
                Map<String, String> eventParameters = new HashMap<String, String>();
                eventParameters.put("Method Found:", mode == MODE_FOLLOWERS ? "Follower List" : "Following List");
                Utility.sendFlurryEvents("Follow", eventParameters);
                followeList.remove(followeList.indexOf(info.getUid()));
            } else if (this.unfollowListcontains(info)) {
                this.removefromUnfollowList(info);
            } else if (info.getIs_following().equals("1")) {
                UnfollowModel model = new UnfollowModel();
                model.uid = info.getUid();
                model.unfollow_key = info.getUnfollow_key();
                unfollowList.add(model);
                Utility.sendGAEvent("UNFOLLOW", "CLICKED_UNFOLLOW");
                SessionSummary.getinstance().increamentUnFollowsBy1();
            } else {
                // Users without the real_user flag get the username dialog instead. The return
                // skips updateAdapter, so the row does not change.
                boolean isRealUser = PreferencesManager
                        .getBooleanValueForKey(getActivity(), "real_user");
                if (!isRealUser) {
                    showErrorAlert();
                    return;
                } else {
                    followeList.add(info.getUid());
                }
            }
            // Redraws the tapped user's row to match the new pending state.
            followAdapter.updateAdapter(info);
        } else if (v.getId() == R.id.imageView_back && getActivity() != null) {
            getActivity().onBackPressed();
        } else if (v == headerFollowing) {
            Utility.sendGAEvent("Find_Friends", "From_Following_Tab");
            // The find-friends screen opens only inside a HolderFragment parent; otherwise the tap
            // does nothing after the analytics event.
            if (getParentFragment() instanceof HolderFragment) {
                ((HolderFragment) getParentFragment())
                        .addFragment(new NewFindFriendsFragment());
            }
        }
    }

    /**
     * Back-key path. With pending changes, leaving is put off until handleOption runs with a null
     * profile after the server accepts them. Without changes, the activity goes back at once.
     */
    public void saveUserAction() {
        if (shouldsensResultToServer()) {
            try {
                sendFollowUnfollowResults(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Profile rows carry the profile's auth token as a String tag. Rows without a tag give
        // null and are ignored.
        String fauth = (String) view.getTag();
        if (fauth != null) {

            // Pending changes are sent before the profile opens. sendFollowUnfollowResults passes
            // fauth on, and handleOption opens the profile once the save succeeds.
            if (shouldsensResultToServer()) {
                try {
                    sendFollowUnfollowResults(fauth);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MyWishboneActivityFragment fragment = new MyWishboneActivityFragment();
                fragment.setAuthToken(fauth);
                fragment.setMethodName(mode == MODE_FOLLOWERS ? "Follower List" : "Following List");
                if (getParentFragment() instanceof HolderFragment) {
                    ((HolderFragment) getParentFragment()).addFragment(fragment);
                }
            }
        }
    }


    /**
     * Asks a user without a username to pick one or log in. Either choice first loads the user's
     * profile through getMyProfiledata, which closes the progress bar and then starts the matching
     * activity.
     */
    private void showErrorAlert() {
        if (alert != null) {
            if (alert.isShowing())
                return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_options_username, null);
        builder.setView(dialogView);

        TextView message = (TextView) dialogView.findViewById(R.id.message);
        message.setText("You must have a username set before you can follow somebody");

        TextView loginSameNumber = (TextView) dialogView
                .findViewById(R.id.loginsamenumber);
        loginSameNumber.setText("Pick Username");
        TextView loginDifferentNumber = (TextView) dialogView
                .findViewById(R.id.logindiffnumber);
        loginDifferentNumber.setText("Log In");
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        cancel.setText("Later");

        loginSameNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
                try {
                    showProgress("Please wait...");
                    getMyProfiledata(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        loginDifferentNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();

                try {
                    showProgress("Please wait...");
                    getMyProfiledata(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();

            }

        });
        alert = builder.create();

        alert.show();
    }

    /**
     * Gson writes these public fields by name into the unfollow_keys array, so uid and
     * unfollow_key are the JSON keys the server receives.
     */
    public static class UnfollowModel {
        public String uid;
        public String unfollow_key;
    }

    /**
     * Linear search by uid. onClick checks this before adding, so each uid appears at most once,
     * and removefromUnfollowList only needs to drop the first match.
     */
    private boolean unfollowListcontains(FollowEntitiy.FollowInfo info) {
        for (int i = 0; i < unfollowList.size(); i++) {
            if (unfollowList.get(i).uid.equals(info.getUid())) {
                return true;
            }
        }
        return false;
    }

    private boolean removefromUnfollowList(FollowEntitiy.FollowInfo info) {
        for (int i = 0; i < unfollowList.size(); i++) {
            if (unfollowList.get(i).uid.equals(info.getUid())) {
                unfollowList.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Follows go first when both lists have entries. The success handler in sendListToServer then
     * sends the unfollows in a chained request. A null uid means go back once saving ends.
     */
    private void sendFollowUnfollowResults(String uid) throws JSONException {
        if ((followeList != null) && followeList.size() > 0) {
            showProgress("Saving Changes...");
            sendListToServer(true, uid);
        } else if ((unfollowList != null && unfollowList.size() > 0)) {
            showProgress("Saving Changes...");
            sendListToServer(false, uid);
        }
    }

    /**
     * Builds a PUT body with device_type "2", the stored token_verifier as auth_token and one of
     * the two pending lists. For example, followeList ["a","b"] becomes ids_following ["a","b"],
     * posted to /follower/follow.
     */
    private void sendListToServer(final boolean isFollowList, final String openProfile) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String url = "";
        url = WishboneConstants.NetworkURLs.BASE_URLS;

        jsonObject.put("device_type", "2");
        jsonObject.put("auth_token", PreferencesManager
                .getValueForKey("token_verifier"));
        if (isFollowList) {
            String json = new Gson().toJson(followeList);
            jsonObject.put("ids_following", new JSONArray(json));
            url = url + "/follower/follow";
        } else {
            // Each UnfollowModel becomes an object with uid and unfollow_key in the unfollow_keys
            // array.
            String json = new Gson().toJson(unfollowList);
            jsonObject.put("unfollow_keys", new JSONArray(json));
            url = url + "/follower/unfollow";
        }

        HeaderJsonObjRequest followFollowing = new HeaderJsonObjRequest(Request.Method.PUT,
                url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isFollowList) {
                            // Unfollows are written to the shared SavedResponseData record once
                            // the server accepts the request.
                            for (int i = 0; i < unfollowList.size(); i++) {
                                FollowUnFollowDetails details = new FollowUnFollowDetails();
                                details.setIsfollow(false);
                                details.setFollowed_user_id(unfollowList.get(i).uid);
                                SavedResponseData.followUnFollowDetailses.add(details);
                            }
                            handleOption(openProfile);
                        } else {
                            // With no unfollows waiting, a successful follow request ends the
                            // save.
                            if (unfollowList == null || unfollowList.size() == 0) {
                                handleOption(openProfile);
                            } else {
                                // Follows are saved; record them and then send the pending unfollows
                                Gson gson = new Gson();
                                // The follow response is read into FollowRepsonse. Each
                                // follow_details entry is recorded as a follow together with the
                                // unfollow_key returned for that user.
                                FollowRepsonse followRepsonse = gson.fromJson(response.toString(), FollowRepsonse.class);
                                if (followRepsonse != null && followRepsonse.getFollow_details() != null &&
                                        followRepsonse.getFollow_details().length > 0) {
                                    for (int i = 0; i < followRepsonse.getFollow_details().length; i++) {
                                        FollowUnFollowDetails details = new FollowUnFollowDetails();
                                        details.setIsfollow(true);
                                        details.setUnfollow_key(followRepsonse.getFollow_details()[i].getUnfollow_key());
                                        details.setFollowed_user_id(followRepsonse.getFollow_details()[i].getFollowed_user_id());
                                        SavedResponseData.followUnFollowDetailses.add(details);
                                    }
                                }
                                // followeList is cleared before the unfollow request. If that
                                // request fails, only the unfollows stay pending, and a later save
                                // does not send the follows again.
                                followeList.clear();
                                try {
                                    sendListToServer(false, openProfile);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }, new Response.ErrorListener() {

                    // Errors hide the progress bar and show a message. The pending lists are
                    // kept, so the screen does not close.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgress();
                        Utility.showToast(WishboneApplicaiton.getContxt(), "Could not save changes!",
                                Toast.LENGTH_LONG);
                    }
                });


        // The request is queued with the application context, so it does not depend on this
        // fragment's activity.
        VolleyManager.getInstance().addToRequestQueue(
                WishboneApplicaiton.getContxt(), followFollowing);
    }

    /**
     * Runs only after the server accepts the changes. It empties both pending lists, then opens
     * openProfile inside a HolderFragment parent, or goes back when openProfile is null.
     */
    private void handleOption(String openProfile) {
        followeList.clear();
        unfollowList.clear();
        closeProgress();

        if (openProfile != null) {
            MyWishboneActivityFragment fragment = new MyWishboneActivityFragment();
            fragment.setAuthToken(openProfile);
            fragment.setMethodName(mode == MODE_FOLLOWERS ? "Follower List" : "Following List");
            if (getParentFragment() instanceof HolderFragment) {
                ((HolderFragment) getParentFragment()).addFragment(fragment);
            }
        } else {
            if (getActivity() != null)
                getActivity().onBackPressed();
        }
    }

    private void getMyProfiledata(final boolean redirecttologin)
            throws JSONException {

        ProfileManager.ProfileLoadedListener listener = new ProfileManager.ProfileLoadedListener() {
            @Override
            public void onProfileLoaded(Object profileObject) {
                closeProgress();

                if (redirecttologin) {
                    Intent login;
                    // A flag in the saved session params chooses between the two login screens.
                    if (SavedResponseData.session.getParams().isShowFBTwitterOnLoginScreenAndroid()) {
                        login = new Intent(getActivity(),
                                LoginWithUserNameActivity.class);
                    } else {
                        login = new Intent(getActivity(),
                                LoginActivity.class);
                    }
                    login.putExtra("showcross", true);
                    login.putExtra("number", ProfileManager.getInstance().getPhoneNumber());
                    // The login screen opens with a close option and the profile's phone number,
                    // started for result with request code 123.
                    startActivityForResult(login, 123);
                } else {
                    Intent intent = new Intent(getActivity(), UserNameActivity.class);
                    intent.putExtra("username", "");
                    intent.putExtra("email", ProfileManager.getInstance().getEMail());
                    startActivity(intent);
                }
            }
        };
        ProfileManager.getInstance().getUserProfile(Utility.getUID(), 1, listener);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveUserAction();
            return true;
        }
        return false;

    }

    @Override
    public void onSuccess(int requestCode, JSONObject reponse) {
        if (requestCode == 26) {
            closeProgress();
            if (mPullRefreshListView.isRefreshing())
                mPullRefreshListView.onRefreshComplete();
            if (reponse != null) {
                Gson gson = new Gson();

                FollowEntitiy followEntitiy = gson.fromJson(
                        reponse.toString(), FollowEntitiy.class);
                if (followEntitiy.getFollowers() != null || followEntitiy.getFollowing() != null) {
                    followAdapter.setFollowEntitiy(followEntitiy, page == 0 ? true : false);
                    followAdapter.notifyDataSetChanged();
                }
                // A short page means there is nothing more to load
                if ((followEntitiy.getFollowing() != null && followEntitiy.getFollowing().length < 20)
                        || (followEntitiy.getFollowers() != null && followEntitiy.getFollowers
                        ().length < 20)) {
                    // For example, a page with 12 entries disables pulling. A page with exactly 20
                    // keeps PULL_FROM_END, so another page can be requested.
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, VolleyError error) {
        if (requestCode == 26) {
            closeProgress();
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
                if (page > 0)
                    page--;
            }
            Utility.showToast(WishboneApplicaiton.getContxt(), "Could not get the List!",
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * List requests deliver JSONObject responses, so the array and string overloads have nothing
     * to handle.
     */
    @Override
    public void onSuccess(int requestCode, JSONArray reponse) {

    }

    @Override
    public void onSuccess(int requestCode, String reponse) {

    }

    /**
     * Gson target for the follow response. The field names match the JSON keys status, message and
     * follow_details.
     */
    public static class FollowRepsonse {
        private String status;
        private String message;
        FollowDetails[] follow_details;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public FollowDetails[] getFollow_details() {
            return follow_details;
        }

        public void setFollow_details(FollowDetails[] follow_details) {
            this.follow_details = follow_details;
        }

        public static class FollowDetails {

            private String followed_user_id;
            private String unfollow_key;

            public String getFollowed_user_id() {
                return followed_user_id;
            }

            public void setFollowed_user_id(String followed_user_id) {
                this.followed_user_id = followed_user_id;
            }

            public String getUnfollow_key() {
                return unfollow_key;
            }

            public void setUnfollow_key(String unfollow_key) {
                this.unfollow_key = unfollow_key;
            }
        }
    }
}
