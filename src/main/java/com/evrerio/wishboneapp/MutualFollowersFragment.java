/*
 * Lets the user pick up to nine mutual followers as chips and start a group conversation with
 * them. The mutual-followers list is fetched with a conditional GET, drawn into a filterable list,
 * and cached in preferences for reuse when the server reports no change. Tapping a row adds or
 * removes a chip in a horizontal strip whose last child is the search field. Backspace in an empty
 * search field highlights the last chip and then removes it. Next creates the conversation through
 * ScimoMessaging and pushes a ChatServiceFragment onto the parent HolderFragment.
 */
package com.evrerio.wishboneapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.Model.Responses.Messaging.Conversation;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.CustomUI.BackSpaceEditText;
import com.evrerio.wishbone.CustomUI.OnBackSpaceHitListner;
import com.evrerio.wishbone.adapters.MutualFollowersAdapter;
import com.evrerio.wishbone.entity.MutualFollowers;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.fragments.NewFindFriendsFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutualFollowersFragment extends Fragment implements AdapterView.OnItemClickListener, android.view.View.OnClickListener, OnBackSpaceHitListner, WebServiceCallback {


    private final String TAG = "MutualFollowersActivity";
    public static final int REQUESTCODE_CREATEMESASGE = 1109;
    private WebServiceManager webServiceManager;
    private ListView mListViewMutualFollowers;
    private MutualFollowers mutualFollowers;
    private MutualFollowersAdapter mMutualFollowersAdapter;
    private TextView mTextViewNext, mTextViewFindFriends;
    private ProgressBar progressBar;
    private HorizontalScrollView horizontalScrollView;
    private BackSpaceEditText editText;
    /**
     * JSON form of the last successfully fetched list, which is also written to the
     * "cache_mutual_list" preference.
     */
    String cacheMutualFollowers = null;
    private View mContainerSearch, emptyView;
    /**
     * The chip currently highlighted for removal, or null. Backspace, row taps and chip taps all
     * read and reset it, so at most one chip is highlighted at a time.
     */
    private View viewNeedstoBeRemoved = null;


    /**
     * Set when parseNetworkResponse sees a 304 and cleared when a Last-Modified header arrives.
     * The error listener only falls back to the cached list while it is true. It is written on
     * Volley's worker thread and read in the listener on the main thread.
     */
    boolean isLoadfromcahce = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's own layout params are not applied from
        // the container.
        View rootView = inflater.inflate(R.layout.activity_mutual_followers,null);
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.emptyView);
        mContainerSearch = rootView.findViewById(R.id.edittextBar);
        rootView.findViewById(R.id.imageView_back).setOnClickListener(this);
        mListViewMutualFollowers = rootView.findViewById(R.id.lv_mutual_followers);
        mListViewMutualFollowers.setOnItemClickListener(this);
        mTextViewNext = rootView.findViewById(R.id.textView_next);
        mTextViewNext.setOnClickListener(this);
        mTextViewFindFriends = rootView.findViewById(R.id.tv_find_friends);
        mTextViewFindFriends.setOnTouchListener(new PressedStateOnTouchListener(mTextViewFindFriends.getAlpha()));
        mTextViewFindFriends.setOnClickListener(this);
        horizontalScrollView = rootView.findViewById(R.id.hscorllView);
        webServiceManager = new WebServiceManager();
        Utility.sendScreenView((WishboneApplicaiton) getActivity().getApplication(), "Mutual Followers Screen");
        // Started before the search field is looked up, but the response arrives asynchronously
        // through the request queue, so editText and the listeners below are wired before any
        // result is drawn.
        getMutualFollowers();
        editText = rootView.findViewById(R.id.editText_search);
        editText.setOnBackSpaceHitListner(this);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

                // Any edit hides the empty view, even before the filter finishes.
                // drawMutualFollowersList only shows the empty view for an empty server list.
                emptyView.setVisibility(View.GONE);
                // The adapter exists only after a successful fetch, so typing before that filters
                // nothing.
                if (mMutualFollowersAdapter != null && mMutualFollowersAdapter.getFilter() != null)
                    mMutualFollowersAdapter.getFilter().filter(cs.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after a delay so the scroll view has been measured before the search field width is
        // computed from it.
        horizontalScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                adjusteditTextWidth((LinearLayout) horizontalScrollView.findViewById(R.id.pnlitems));

            }
        }, 300);
        return rootView;
    }

    /**
     * Inserts the chip at childCount - 1, just before the search field, which must stay the last
     * child of pnlitems. With two chips and the field, the new chip goes in at index 2 and the
     * field moves to 3.
     */
    private void addchildToHorizonatScroll(View view) {
        if (horizontalScrollView == null) return;
        LinearLayout pnlitems = (LinearLayout) horizontalScrollView.findViewById(R.id.pnlitems);
        pnlitems.addView(view, pnlitems.getChildCount() - 1);
        // Clears the hint once a chip exists so the placeholder text does not sit beside the
        // chips.
        editText.setHint("");
        // The width is recomputed at 100 ms, before the scroll to the right end at 200 ms. The
        // scroll then lands on the final width, leaving the new chip and the field in view.
        horizontalScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                adjusteditTextWidth((LinearLayout) horizontalScrollView.findViewById(R.id.pnlitems));

            }
        }, 100);

        horizontalScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 200);

    }

    /**
     * Gives the search field whatever width is left after the chips, with 50 px of slack and a
     * floor of 200. For example, a 1080 px strip with chips of 300 and 250 gives 600 used and a
     * minimum width of 480. Chips totalling 950 leave 1080 - 1000 = 80, so the floor of 200
     * applies.
     */
    private void adjusteditTextWidth(LinearLayout viewGroup) {
        if (viewGroup == null || viewGroup.getChildCount() == 0 || editText == null || horizontalScrollView == null)
            return;

        // Sum the widths of all chips; the last child is the search field itself
        int right = 0;
        for (int i = 0; i < viewGroup.getChildCount() - 1; ++i) {
            viewGroup.getChildAt(i).measure(0, 0); // these can be changed to sane values instead of 0s
            right += viewGroup.getChildAt(i).getMeasuredWidth();

        }
        right = right + 50;
        // When the chips already fill the strip, the field keeps the 200 px floor and the strip
        // scrolls instead.
        if (horizontalScrollView.getMeasuredWidth() > right) {
            int width = horizontalScrollView.getMeasuredWidth() - right;
            if (width < 200) width = 200;
            editText.setMinWidth(width);
        } else
            editText.setMinWidth(200);


    }


    /**
     * Two-step delete: the first backspace in an empty field only highlights the last chip, and
     * the next one removes it. Backspaces while text is present are ignored here and edit the text
     * as usual.
     */
    @Override
    public void onBackSpaceHit() {
        if (horizontalScrollView == null) return;
        if (!editText.getText().toString().isEmpty()) return;

        if (viewNeedstoBeRemoved != null) {
            TextView name = (TextView) viewNeedstoBeRemoved.findViewById(R.id.name);
            // Removes the chip by the user id stored in its tag. It then passes that id and name
            // back to addToSelectionMap, the same call onItemClick makes for an already-selected
            // user after removing its chip.
            removeChildFromHorizontalScroll(viewNeedstoBeRemoved.getTag().toString());
            mMutualFollowersAdapter.addToSelectionMap(viewNeedstoBeRemoved.getTag().toString(), name.getText().toString());
            viewNeedstoBeRemoved = null;

        } else {
            makeLastItemDark();
        }
    }

    /**
     * Index childCount - 2 is the last chip, because the search field is the final child. With no
     * chips that index is -1, getChildAt returns null, and nothing is highlighted.
     */
    private void makeLastItemDark() {
        if (horizontalScrollView == null) return;
        LinearLayout pnlitems = (LinearLayout) horizontalScrollView.findViewById(R.id.pnlitems);
        View view = pnlitems.getChildAt(pnlitems.getChildCount() - 2);
        if (view == null)
            return;
        TextView name = (TextView) view.findViewById(R.id.name);
        if (name == null)
            return;

        name.setBackgroundResource(R.drawable.rounded_corner_chips_selected);
        // Remembered so the next backspace or tap on this chip removes it.
        viewNeedstoBeRemoved = view;

    }

    /**
     * Without a user id no request is sent and only a toast is shown.
     */
    private void getMutualFollowers() {

        final Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(Utility.getUID())) {
            showProgress("Please wait...");
            String uid = Utility.getUID();

            // The request asks the server only for users who follow each other with the current
            // user, by adding the mutual query to the follows path.
            String mutualFollowersListURL = WishboneConstants.NetworkURLs.BASE_URLS + "/user/" + uid + "/follows?mutual";

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        // The body is parsed into MutualFollowers and re-serialised, so the cached
                        // string is the model's own JSON rather than the raw response.
                        mutualFollowers = new Gson().fromJson(response.toString(), MutualFollowers.class);
                        if (mutualFollowers != null) {
                            cacheMutualFollowers = new Gson().toJson(mutualFollowers);
                            drawMutualFollowersList(mutualFollowers);
                            // The preference is written after drawing, and only when parsing
                            // produced an object.
                            PreferencesManager.setValueForKey("cache_mutual_list", cacheMutualFollowers);
                        }
                    }
                    closeProgress();
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A 304 is only logged here. Whether the cached list is shown depends on
                    // isLoadfromcahce, which parseNetworkResponse set.
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 304) {

                        Log.i(TAG, "error : " + error);
                    }
                    if (isLoadfromcahce) {
                        String mutualList = PreferencesManager.getValueForKey("cache_mutual_list");
                        // An empty or missing cache leaves the list as it was, and the spinner is
                        // still closed below.
                        if (!TextUtils.isEmpty(mutualList)) {
                            mutualFollowers = new Gson().fromJson(mutualList, MutualFollowers.class);
                            drawMutualFollowersList(mutualFollowers);
                        }
                    }
                    closeProgress();
                }
            };

            HeaderJsonObjRequest request = new HeaderJsonObjRequest(Request.Method.GET,
                    mutualFollowersListURL, null, listener, errorListener) {

                // Runs on Volley's network thread before either listener is called. It records the
                // server's Last-Modified value so the next request can send it back as
                // If-Modified-Since.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                    Map<String, String> headers = response.headers;

                    if (headers.get("Last-Modified") != null) {
                        PreferencesManager.setValueForKey("If-Modified-Since", headers.get("Last-Modified"));
                        isLoadfromcahce = false;
                    }
                    if (response.statusCode == 304) {
                        isLoadfromcahce = true;
                    }

                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The same params map is reused across calls. Once a Last-Modified value has
                    // been stored, each request carries it.
                    if (PreferencesManager.getValueForKey("If-Modified-Since") != null) {
                        params.put("If-Modified-Since", PreferencesManager.getValueForKey("If-Modified-Since"));
                    }
                    return params;
                }
            };
            // Volley's own cache is turned off; caching is handled by the preference-based
            // conditional request instead.
            request.setShouldCache(false);
            VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), request);
        } else {
            Utility.showToast(getActivity(), "Unable to fetch data at this time", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Draws only when success is "1", data is present and the fragment is attached to an activity.
     * A new adapter replaces the old one, so any earlier selection held by the adapter is dropped.
     */
    private void drawMutualFollowersList(MutualFollowers mutualFollowers) {
        if (mutualFollowers != null && mutualFollowers.getSuccess() != null
                && (mutualFollowers.getSuccess()).equals("1")) {
            if (mutualFollowers.getData() != null && getActivity() != null) {
                mMutualFollowersAdapter = new MutualFollowersAdapter(getActivity(), mutualFollowers.getData());
                if (mMutualFollowersAdapter != null) {
                    // A non-empty list shows the search bar, Next and the list. An empty one hides
                    // them and shows the empty view.
                    if (mutualFollowers.getData().size() > 0) {
                        mContainerSearch.setVisibility(View.VISIBLE);
                        mTextViewNext.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        mListViewMutualFollowers.setVisibility(View.VISIBLE);
                        mListViewMutualFollowers.setAdapter(mMutualFollowersAdapter);

                    } else {
                        mContainerSearch.setVisibility(View.GONE);
                        mTextViewNext.setVisibility(View.GONE);
                        mListViewMutualFollowers.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                    }


                }
            }

        }
    }

    /**
     * The message argument is not displayed; only the progress bar is shown.
     */
    private void showProgress(String msg) {
        if (progressBar == null) return;
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the spinner in case a request is still pending when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeProgress();
    }

    private void closeProgress() {
        if (progressBar == null) return;
        progressBar.setVisibility(View.GONE);

    }

    /**
     * The caller passes the selected ids with the current user's id appended. Each id is prefixed
     * with the global_user_id string to form the messaging user id.
     */
    private void createConversation(final String[] recipentiesArray) {
        showProgress("Please wait...");
        JSONObject keywords = new JSONObject();
        JSONArray arr = new JSONArray();
        List<String> userSCIMO = new ArrayList<>();
        for (int i = 0; i < recipentiesArray.length; i++) {
            userSCIMO.add(getString(R.string.global_user_id) + recipentiesArray[i]);
        }

        try {
            keywords.put("users", arr);
            keywords.put("app", getString(R.string.app_name).toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs an analytics event whose name includes the participant count, own user included.
        if (recipentiesArray != null) {
            Utility.sendFlurryEvents("Number Of Conversations With " + recipentiesArray.length + " Users");
        }

        ScimoMessaging.createConversation(userSCIMO, new Callback<Conversation>() {


            @Override

            public void done(Conversation result, SciMoError exception) {
                // The callback can arrive after the fragment is detached. In that case nothing is
                // touched, since getString and getParentFragment need an attached fragment.
                if (!isAdded())
                    return;

                if (result != null && result.getConversationId() != null) {
                    if (result != null && result.getConversationId() != null) {
                        String conversationID = result.getConversationId();


                        Utility.sendFlurryEvents("Number of Conversations");
                        Utility.sendGAEvent(getString(R.string.text_direct_messages), "Number of Conversations");

                        closeProgress();

                        // The adapter's map is cloned so that adding the current user does not
                        // change the live selection. LinkedHashMap keeps selection order, so the
                        // current user comes last unless already present.
                        LinkedHashMap<String, String> slecetionMap = (LinkedHashMap<String, String>) mMutualFollowersAdapter.getSelectionMap().clone();
                        slecetionMap.put(Utility.getUID(), "");

                        String[] seletedUsers = slecetionMap.keySet().toArray(new String[slecetionMap.size()]);

                        ChatServiceFragment chatServiceFragment = new ChatServiceFragment();
                        chatServiceFragment.setConversation_id(conversationID);
                        chatServiceFragment.setRecipient(seletedUsers);
                        chatServiceFragment.setIsSubscribed(1);
                        chatServiceFragment.setIsNewGroup(true);
                        String conversationName = null;
                        // The literal string "null" is treated the same as no name.
                        if (result.getName() != null && !result.getName().equals("null"))
                            conversationName = result.getName();
                        if (conversationName != null) {
                            try {
                                // Names are URL-decoded. A malformed escape throws
                                // IllegalArgumentException, which is caught so the raw name is
                                // kept.
                                conversationName = URLDecoder.decode(conversationName, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        // An absent or empty name becomes "".
                        chatServiceFragment.setUsername(TextUtils.isEmpty(conversationName) ? "" : conversationName);
                        chatServiceFragment.setInvovledUserDetailsResponse("");


                        // The chat screen is shown and subscription state 1 is set only when the
                        // parent is a HolderFragment. Otherwise the conversation exists but
                        // nothing is opened.
                        if (getParentFragment() instanceof HolderFragment) {
                            ((HolderFragment) getParentFragment()).addFragment(chatServiceFragment);
                            updateSubscriptionstate(1, conversationID);
                        }

                    }

                } else {
                    closeProgress();
                    Utility.showToast(getActivity(), "Could not start the conversation. Please try again...", Toast.LENGTH_SHORT);
                }

            }
        });

    }

    /**
     * Takes a JSON response with conversation_id and an optional name and opens the chat the same
     * way the createConversation callback does. A missing or null id returns without action.
     */
    public void callChatService(JSONObject response) {
        try {
            if (response == null || !response.has("conversation_id") || response.getString("conversation_id") == null) {
                return;
            }


            String conversationID = response.getString("conversation_id");

            Utility.sendFlurryEvents("Number of Conversations");
            Utility.sendGAEvent(getString(R.string.text_direct_messages), "Number of Conversations");

            closeProgress();

            LinkedHashMap<String, String> slecetionMap = (LinkedHashMap<String, String>) mMutualFollowersAdapter.getSelectionMap().clone();
            slecetionMap.put(Utility.getUID(), "");

            String[] seletedUsers = slecetionMap.keySet().toArray(new String[slecetionMap.size()]);

            ChatServiceFragment chatServiceFragment = new ChatServiceFragment();
            chatServiceFragment.setConversation_id(conversationID);
            chatServiceFragment.setRecipient(seletedUsers);
            chatServiceFragment.setIsSubscribed(1);
            chatServiceFragment.setIsNewGroup(true);
            String conversationName = null;
            try {
                if (response.has("name") && (response.getString("name") != null && !response.getString("name").equals("null")))
                    conversationName = response.getString("name");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (conversationName != null)
                try {
                    conversationName = URLDecoder.decode(conversationName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            chatServiceFragment.setUsername(TextUtils.isEmpty(conversationName) ? "" : conversationName);
            chatServiceFragment.setInvovledUserDetailsResponse("");


            if (getParentFragment() instanceof HolderFragment) {
                ((HolderFragment) getParentFragment()).addFragment(chatServiceFragment);
                updateSubscriptionstate(1, conversationID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONArray jsonArray) {

    }

    /**
     * Request code 34 carries a new conversation as JSON and is handled exactly like
     * callChatService. Other codes are ignored.
     */
    @Override
    public void onSuccess(int requestCode, JSONObject jsonObject) {
        switch (requestCode) {
            case 34:
                // Returns early when detached, because the steps below call getString and reach
                // the parent fragment.
                if (getActivity() == null || jsonObject == null)
                    return;
                try {
                    if (jsonObject == null || !jsonObject.has("conversation_id") || jsonObject.getString("conversation_id") == null) {
                        return;
                    }


                    String conversationID = jsonObject.getString("conversation_id");

                    Utility.sendFlurryEvents("Number of Conversations");
                    Utility.sendGAEvent(getString(R.string.text_direct_messages), "Number of Conversations");

                    closeProgress();

                    LinkedHashMap<String, String> slecetionMap = (LinkedHashMap<String, String>) mMutualFollowersAdapter.getSelectionMap().clone();
                    slecetionMap.put(Utility.getUID(), "");

                    String[] seletedUsers = slecetionMap.keySet().toArray(new String[slecetionMap.size()]);

                    ChatServiceFragment chatServiceFragment = new ChatServiceFragment();
                    chatServiceFragment.setConversation_id(conversationID);
                    chatServiceFragment.setRecipient(seletedUsers);
                    chatServiceFragment.setIsSubscribed(1);
                    chatServiceFragment.setIsNewGroup(true);
                    String conversationName = null;
                    try {
                        if (jsonObject.has("name") && (jsonObject.getString("name") != null && !jsonObject.getString("name").equals("null")))
                            conversationName = jsonObject.getString("name");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (conversationName != null)
                        try {
                            conversationName = URLDecoder.decode(conversationName, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    chatServiceFragment.setUsername(TextUtils.isEmpty(conversationName) ? "" : conversationName);
                    chatServiceFragment.setInvovledUserDetailsResponse("");


                    if (getParentFragment() instanceof HolderFragment) {
                        ((HolderFragment) getParentFragment()).addFragment(chatServiceFragment);
                        updateSubscriptionstate(1, conversationID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }

    }


    @Override
    public void onFailure(int requestCode, VolleyError error) {

    }

    @Override
    public void onSuccess(int requestCode, String response) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView_back) {
            getActivity().onBackPressed();
        }
        else if (v.getId() == R.id.textView_next) {
            // Next does nothing until at least one follower is selected. The current user's id is
            // appended before the conversation is created.
            if (mMutualFollowersAdapter != null && mMutualFollowersAdapter.getSelectionMap() != null && !mMutualFollowersAdapter.getSelectionMap().isEmpty()) {
                LinkedHashMap<String, String> slecetionMap = (LinkedHashMap<String, String>) mMutualFollowersAdapter.getSelectionMap().clone();
                slecetionMap.put(Utility.getUID(), "");
                createConversation(slecetionMap.keySet().toArray(new String[slecetionMap.size()]));
            }

        }
        else if (v.getId() == R.id.tv_find_friends) {
            // Find Friends is pushed onto the parent HolderFragment and is ignored under any other
            // parent.
            if (getParentFragment() instanceof HolderFragment) {
                ((HolderFragment) getParentFragment()).addFragment(new NewFindFriendsFragment());
            }
        }


    }

    /**
     * Linear search over the fetched data by user id, returning the first match or null when none
     * matches.
     */
    private MutualFollowers.Follower getfollower(final String userID) {


        for (int i = 0; i < mutualFollowers.getData().size(); i++) {
            if (mutualFollowers.getData().get(i).getUser_id().equals(userID)) {
                return mutualFollowers.getData().get(i);
            }
        }

        return null;
    }

    /**
     * Sends the subscription state for the current user, with the messaging prefix, in the given
     * conversation. The result and any error are ignored.
     */
    private void updateSubscriptionstate(int state, String conversatoionID) {
        ScimoMessaging.updateSubscriptionState(conversatoionID, getString(R.string.global_user_id) + Utility.getUID(), state, new Callback<Void>() {

            @Override
            public void done(Void result, SciMoError exception) {

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMutualFollowersAdapter == null && mMutualFollowersAdapter.getSelectionMap() == null) return;

        // Each row view carries its Follower under the R.string.key tag. Rows without one, or taps
        // made while no user id is available, are ignored.
        MutualFollowers.Follower data = (MutualFollowers.Follower) view.getTag(R.string.key);
        if (data == null || TextUtils.isEmpty(data.getUser_id()) || TextUtils.isEmpty(Utility.getUID()) || mMutualFollowersAdapter == null)
            return;

        // Any pending highlight is cleared on a row tap, so a later backspace starts the two-step
        // delete again.
        if (viewNeedstoBeRemoved != null) {
            TextView name = (TextView) viewNeedstoBeRemoved.findViewById(R.id.name);
            if (name == null)
                return;
            name.setBackgroundResource(R.drawable.rounded_corner_chips);
        }
        viewNeedstoBeRemoved = null;
        if (!mMutualFollowersAdapter.containsUser(data.getUser_id())) {

            // New selections are refused once nine others are chosen. With the current user
            // appended on Next, a conversation has at most 10 members, which is what the toast
            // refers to.
            if (mMutualFollowersAdapter.getSelectionMap().size() < 9) {
                // Clears the search text, so the filter is reset after a pick.
                editText.setText("");
                mMutualFollowersAdapter.addToSelectionMap(data.getUser_id(), data.getUsername());

                final View scenvoryView = (View) getActivity().getLayoutInflater().inflate(R.layout.item_horizontal_scrollview, null);
                // Tapping a chip works like backspace: the first tap highlights it, clearing any
                // other highlighted chip, and a second tap on the same chip removes it.
                scenvoryView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String userID = v.getTag().toString();
                        if (userID != null && !userID.isEmpty() && (viewNeedstoBeRemoved != null && viewNeedstoBeRemoved == v)) {
                            YoYo.with(Techniques.FlipOutX).duration(200).playOn(viewNeedstoBeRemoved);
                            TextView name = (TextView) viewNeedstoBeRemoved.findViewById(R.id.name);
                            removeChildFromHorizontalScroll(viewNeedstoBeRemoved.getTag().toString());
                            mMutualFollowersAdapter.addToSelectionMap(viewNeedstoBeRemoved.getTag().toString(), name.getText().toString());
                            viewNeedstoBeRemoved = null;
                        } else {
                            if (viewNeedstoBeRemoved != null && viewNeedstoBeRemoved != v) {
                                TextView name1 = (TextView) viewNeedstoBeRemoved.findViewById(R.id.name);
                                if (name1 == null)
                                    return;
                                name1.setBackgroundResource(R.drawable.rounded_corner_chips);
                                viewNeedstoBeRemoved = null;
                            }

                            TextView name = (TextView) v.findViewById(R.id.name);
                            if (name == null)
                                return;
                            name.setBackgroundResource(R.drawable.rounded_corner_chips_selected);
                            viewNeedstoBeRemoved = v;
                        }

                    }
                });

                TextView name = (TextView) scenvoryView.findViewById(R.id.name);
                name.setText(data.getUsername());

                // The chip's tag is the user id, which removeChildFromHorizontalScroll matches on
                // and the chip click handler reads back.
                scenvoryView.setTag(data.getUser_id());
                addchildToHorizonatScroll(scenvoryView);
            } else {
                Utility.showToast(getActivity(), "Maximum 10 users please!", Toast.LENGTH_SHORT);
                YoYo.with(Techniques.Shake).duration(300).playOn(view);
            }


        } else {
            removeChildFromHorizontalScroll(data.getUser_id());
            mMutualFollowersAdapter.addToSelectionMap(data.getUser_id(), data.getUsername());
            viewNeedstoBeRemoved = null;

        }
    }

    /**
     * Removes the first child whose tag string equals the id. Untagged children, such as the
     * search field, never match, and an unknown id removes nothing. The field width is recomputed
     * either way after 200 ms.
     */
    private void removeChildFromHorizontalScroll(String userID) {
        if (horizontalScrollView == null) return;
        LinearLayout pnlitems = (LinearLayout) horizontalScrollView.findViewById(R.id.pnlitems);
        if (pnlitems == null || pnlitems.getChildCount() == 0) return;

        int selection = -1;
        for (int i = 0; i < pnlitems.getChildCount(); i++) {
            String tag = pnlitems.getChildAt(i).getTag() == null ? null : pnlitems.getChildAt(i).getTag().toString();
            if (tag != null && tag.equals(userID)) {
                selection = i;
                break;

            }

        }
        if (selection != -1)
            pnlitems.removeViewAt(selection);

        horizontalScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                adjusteditTextWidth((LinearLayout) horizontalScrollView.findViewById(R.id.pnlitems));

            }
        }, 200);


    }

}
