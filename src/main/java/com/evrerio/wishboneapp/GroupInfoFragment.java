/*
 * Shows the members of a group conversation and lets the user rename it, follow or unfollow
 * members, open a member's profile and leave the conversation. The host fills the conversation ID,
 * name, user details and subscribed-member list through setters before the view is created.
 * onResume requests follow status for all users with request code 2. onSuccess then keeps only the
 * subscribed members, or every user for a new group, builds the adapter and reveals the list and
 * the leave option. Follow clicks go through sendListToServer, while rename and leave go through
 * the messaging SDK; on success the screen closes itself with back presses on the enclosing
 * HolderFragment's stack. One lazily created ProgressDialog is shared by all of these operations.
 */
package com.evrerio.wishboneapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.adapters.GroupInfoAdapter;
import com.evrerio.wishbone.entity.FollowUnFollowDetails;
import com.evrerio.wishbone.entity.VerifyResult;
import com.evrerio.wishbone.events.UserFollowedEvent;
import com.evrerio.wishbone.networkhandlers.DMNetworkUserView;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for list rows, the header's Save button, follow panels and the
 * leave option, and as the WebServiceCallback for the follow-status request.
 */
public class GroupInfoFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, WebServiceCallback {

    private ListView mGroupInfoList;
    private String conversationID;
    private String groupName;
    /**
     * onSuccess overwrites this object's data array with the filtered members, so the object
     * handed to setUserDetailsResponse is changed in place.
     */
    private DMNetworkUserView.UserDetailsResponse userDetailsResponse;
    /**
     * Entries are user IDs prefixed with the global_user_id string resource, and onSuccess matches
     * users in that prefixed form.
     */
    private ArrayList<String> mSubscribedMembers;
    private GroupInfoAdapter mGroupInfoAdapter;
    /**
     * Created by the first showProgressDialog call and then reused for following, unfollowing,
     * saving and leaving.
     */
    private ProgressDialog dialog;
    private WebServiceManager webServiceManager = new WebServiceManager();
    /**
     * When true, onSuccess lists every user without checking mSubscribedMembers.
     */
    private boolean isNewGroup = false;
    /**
     * Kept in a field so that the No button's listener can dismiss it.
     */
    private AlertDialog alertDialog;
    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public DMNetworkUserView.UserDetailsResponse getUserDetailsResponse() {
        return userDetailsResponse;
    }

    public void setUserDetailsResponse(DMNetworkUserView.UserDetailsResponse userDetailsResponse) {
        this.userDetailsResponse = userDetailsResponse;
    }

    public ArrayList<String> getSubscribedMembers() {
        return mSubscribedMembers;
    }

    public void setSubscribedMembers(ArrayList<String> mSubscribedMembers) {
        this.mSubscribedMembers = mSubscribedMembers;
    }

    public boolean isNewGroup() {
        return isNewGroup;
    }

    public void setIsNewGroup(boolean isNewGroup) {
        this.isNewGroup = isNewGroup;
    }

    private String mGlobalUserId;
    private ProgressBar progressBar;
    private TextView textViewSave;
    private EditText edittextGroupName;
    private TextView mTextViewLeaveConversation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_info, null);
        mGroupInfoList = (ListView) rootView.findViewById(R.id.group_info_list);
        mGroupInfoList.setOnItemClickListener(this);
        // The list stays hidden until the follow-status response arrives in onSuccess.
        mGroupInfoList.setVisibility(View.GONE);
        rootView.findViewById(R.id.imageView_back).setOnClickListener(this);

        // The header holds the editable group name and the Save button, so it scrolls with the
        // members. It is added here, before onSuccess calls setAdapter, because older platform
        // versions require headers to be added before the adapter.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_group_info_header, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        edittextGroupName = (EditText) headerView.findViewById(R.id.group_name);
        // groupName must be set before the view is created; otherwise the field starts empty.
        edittextGroupName.setText(groupName);
        textViewSave = (TextView) headerView.findViewById(R.id.textView_save);
        textViewSave.setOnClickListener(this);
        mTextViewLeaveConversation = (TextView) rootView.findViewById(R.id.tv_leave_conversation);
        mGroupInfoList.addHeaderView(headerView);
        mGlobalUserId = getString(R.string.global_user_id);
        Utility.sendScreenView((WishboneApplicaiton) getActivity().getApplication(), "Group Info Screen");

        // The spinner stays visible until the request from onResume succeeds or fails.
        showProgressbar();
        // The setter values are not restored from savedInstanceState, so a recreated instance has
        // no details. In that case the app restarts at SplashActivity and this activity finishes,
        // although the view is still returned.
        if(userDetailsResponse == null) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen fetches follow status again. Code 2
        // is how onSuccess and onFailure recognise this response.
        if(userDetailsResponse !=null)
            webServiceManager.getFollowUnfollowInfo(userDetailsResponse.getAllUserIds(), 2, GroupInfoFragment.this);
    }

    private void showProgressbar() {

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void closeProgressbar() {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imageView_back) {
            getActivity().onBackPressed();
        }else if (view.getId() == R.id.pnlFollow) {
            // The clicked follow panel carries the user ID as its plain tag, the shown label under
            // R.string.key and the unfollow key under R.string.key_unfollow. Only the exact label
            // "+Follow" starts a follow, and any other label is treated as an unfollow.
            String userId = (String) view.getTag();
            String followLabel = (String) view.getTag(R.string.key);
            String unfollowKey = (String) view.getTag(R.string.key_unfollow);
            if (userId != null && followLabel != null) {
                if (followLabel.equals("+Follow")) {
                    // The event is posted before the request is sent, so subscribers receive it
                    // even if the follow later fails.
                    EventBus.getDefault().post(new UserFollowedEvent());
                    ArrayList<String> alist = new ArrayList<>();
                    alist.add(userId);
                    try {
                        showProgressDialog("Following...");
                        sendListToServer(true, alist, null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The analytics event is logged for follows only, whatever the request's
                    // outcome.
                    Map<String, String> params = new HashMap<>();
                    params.put("screen", "DMInfoScreen");
                    Utility.sendFlurryEvents("Follow", params);
                } else {
                    // An unfollow sends a one-element list that pairs the user ID with its
                    // unfollow key.
                    ArrayList<FollowersFollowingFragment.UnfollowModel> unfollow_list = new ArrayList<>();
                    FollowersFollowingFragment.UnfollowModel model = new FollowersFollowingFragment.UnfollowModel();
                    model.uid = userId;
                    model.unfollow_key = unfollowKey;
                    unfollow_list.add(model);
                    try {
                        showProgressDialog("Unfollowing...");
                        sendListToServer(false, null, unfollow_list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
        else if (view == textViewSave) {
            Utility.hideKeyboard(getActivity(), textViewSave);
            // The name must contain a non-whitespace character, but the untrimmed text is sent.
            // Uri.encode percent-encodes it, so "My Group" is sent as "My%20Group".
            if (edittextGroupName != null && edittextGroupName.getText() != null && !edittextGroupName.getText().toString().trim().isEmpty()) {
                showProgressDialog("Saving...");
                ScimoMessaging.nameConversation(conversationID, Uri.encode(edittextGroupName.getText().toString()), new Callback<Void>() {
                    @Override
                    public void done(Void aVoid, Callback.SciMoError sciMoError) {
                        // The callback can arrive after this screen has been detached, and then no
                        // UI is touched.
                        if (getActivity() == null || getParentFragment() == null) {
                            return;
                        }
                        if (sciMoError == null) {
                            // The renamed title is pushed to the chat screen that opened this one,
                            // which lies in the back stack below it.
                            List<Fragment> fragments = getParentFragment().getChildFragmentManager().getFragments();
                            if (fragments != null) {
                                // The title is set only when the target fragment is a
                                // ChatServiceFragment, but the dialog is closed and the screen is
                                // left whenever the fragment list is non-null.
                                Fragment chatServiceFragment = getTargetFragment();
                                if (chatServiceFragment instanceof ChatServiceFragment) {
                                    ((ChatServiceFragment) chatServiceFragment).setUsername(edittextGroupName.getText().toString());
                                }
                                closeProgressDialog();
                                getActivity().onBackPressed();
                            }
                        } else {
                            closeProgressDialog();
                            Utility.showToast(getActivity(), "Could not save the Group name", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }else
            {
                if(getActivity()!=null) {

                    // Only a blank name shows a toast; a null field or null text does nothing.
                    if (edittextGroupName != null && edittextGroupName.getText()!= null && edittextGroupName.getText().toString().trim().isEmpty()) {
                        Utility.showToast(getActivity(), "Group name cannot be blank", Toast.LENGTH_SHORT);
                    }
                }

            }
        }else if(view.getId() == R.id.tv_leave_conversation){

            // The confirmation is non-cancelable, so the user must pick Yes or No.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getActivity().getString(R.string.text_leave_conversation));

            alertDialogBuilder
                    .setMessage(getActivity().getString(R.string.text_leave_conversation_alert))
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showProgressDialog("Leaving conversation...");
                            // Passes -1 as the new subscription state for the current user in this
                            // conversation.
                            updateSubscriptionstate(-1);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog.dismiss();
                        }
                    });

            alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with no user ID under R.string.key are ignored.
        String userId = (String) view.getTag(R.string.key);
        if(userId != null && !userId.isEmpty())
        {
            // The profile receives the user ID through setAuthToken and is pushed onto the
            // enclosing HolderFragment's stack, so a back press returns here.
            MyWishboneActivityFragment fragment = new MyWishboneActivityFragment();
            fragment.setAuthToken(userId);
            fragment.setMethodName("From Groupinfo");
            if(getParentFragment() instanceof HolderFragment) {
                ((HolderFragment) getParentFragment()).addFragment(fragment);
            }
        }
    }

    private void updateSubscriptionstate(int updateSubscriptionstate) {

        // The member ID is built as the global_user_id prefix plus the current UID, the same form
        // used in mSubscribedMembers.
        ScimoMessaging.updateSubscriptionState(conversationID, getString(R.string.global_user_id) + Utility.getUID(),updateSubscriptionstate, new Callback<Void>() {
            @Override
            public void done(Void result, SciMoError error) {

                if (error == null && getActivity()!=null) {

                    closeProgressDialog();
                    // The first back press closes this screen, and the second the screen beneath
                    // it. If a MutualFollowersFragment is then on top, that one is closed too.
                    // This screen is detached by the first one, so the activity and the tab's
                    // manager are taken beforehand.
                    FragmentActivity activity = getActivity();
                    FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
                    activity.onBackPressed();
                    activity.onBackPressed();
                    if (fragmentManager.findFragmentById(R.id.PnlRootHolder) instanceof MutualFollowersFragment) {
                        activity.onBackPressed();
                    }

                } else {
                    // Reached on an SDK error and also when the activity is already gone.
                    closeProgressDialog();
                    Utility.showToast(getActivity(), "Could not leave the conversation. Please try again...", Toast.LENGTH_SHORT);
                }


            }
        });
    }

    @Override
    public void onSuccess(int calledMethod, JSONObject response) {
        // The response is handled only while this fragment is visible; otherwise it is dropped and
        // the list stays unbuilt.
        if (2 == calledMethod && response != null && isVisible()) {
            Gson gson = new Gson();
            VerifyResult verifyResult =  gson.fromJson(response.toString(), VerifyResult.class);
            // Follow results are keyed by user ID so that the adapter can look up each row's
            // state.
            HashMap<String, VerifyResult.FollowResult> followResultHashMap = createUserHashMap(verifyResult);
            closeProgressbar();

            ArrayList<DMNetworkUserView.UserDetailsResponse.Data> arrayList = new ArrayList<>();
            if(userDetailsResponse != null && userDetailsResponse.getData()!= null && userDetailsResponse.getData().length > 0){
                for (int i = 0; i < userDetailsResponse.getData().length; i++){
                    String user_id = userDetailsResponse.getData()[i].getUser_id();
                    // With prefix P, a user whose user_id is "42" is kept only if
                    // mSubscribedMembers contains P + "42". For a new group every user is kept,
                    // even one with an empty ID.
                    if((!TextUtils.isEmpty(user_id) && getActivity() != null && mSubscribedMembers != null && mSubscribedMembers.contains(getActivity().getString(R.string.global_user_id)+user_id))||isNewGroup){
                        arrayList.add(userDetailsResponse.getData()[i]);
                    }
                }
            }
            // The filtered array replaces the original, so the response after the next onResume
            // filters the already-filtered list.
            userDetailsResponse.setData(arrayList.toArray(new DMNetworkUserView.UserDetailsResponse.Data[0]));
            // A new adapter is built for every response, with the fresh follow map.
            mGroupInfoAdapter = new GroupInfoAdapter(getActivity(), this, userDetailsResponse, followResultHashMap);
            mGroupInfoList.setAdapter(mGroupInfoAdapter);
            mGroupInfoList.setVisibility(View.VISIBLE);
            // The leave option is enabled only once members are shown, so leaving is impossible
            // before the first successful load.
            mTextViewLeaveConversation.setOnClickListener(this);
            mTextViewLeaveConversation.setOnTouchListener(new PressedStateOnTouchListener(mTextViewLeaveConversation.getAlpha()));
            mTextViewLeaveConversation.setVisibility(View.VISIBLE);
        } else if (3 == calledMethod && response != null && getActivity() != null) {

            // For code 3 the fragment at index backStackCount - 2 of the child list is checked.
            // For example, with 3 back-stack entries index 1 is checked, and if it is a
            // ChatServiceFragment it gets the new title.
            List<Fragment> fragments = getParentFragment().getChildFragmentManager().getFragments();
            int backStackCount = getParentFragment().getChildFragmentManager().getBackStackEntryCount();
            if (fragments != null) {
                Fragment groupinfoFragment = fragments.get(backStackCount - 2 >= 0 ? backStackCount - 2 : null);
                if (groupinfoFragment instanceof ChatServiceFragment) {
                    ((ChatServiceFragment) groupinfoFragment).setUsername(edittextGroupName.getText().toString());
                }
                closeProgressDialog();
                getActivity().onBackPressed();
            }

        } else if (36 == calledMethod && response != null && getActivity() != null) {


            // For code 36 the dialog is closed, the activity's back press runs, and one more entry
            // is popped from the tab's stack at once.
            closeProgressDialog();
            getActivity().onBackPressed();
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
    }


    private HashMap<String, VerifyResult.FollowResult> createUserHashMap(VerifyResult verifyResult)
    {
        // A missing follow_result array yields an empty map, so the adapter never receives null.
        if(verifyResult.getFollow_result()==null){
            return new HashMap<>();
        }
        HashMap<String, VerifyResult.FollowResult> followResultHashMap = new HashMap<>();

        for(int indexMain = 0 ; indexMain < verifyResult.getFollow_result().length ; indexMain ++)
        {
            VerifyResult.FollowResult followResult = verifyResult.getFollow_result()[indexMain];
            // Entries without a user_id are skipped, and if a user ID repeats, the last entry
            // wins.
            if(followResult.getUser_id()!=null)
            {
                followResultHashMap.put(followResult.getUser_id(), followResult);
            }
        }

        return followResultHashMap;
    }

    /**
     * Array responses are not used by this screen.
     */
    @Override
    public void onSuccess(int i, JSONArray jsonArray) {

    }

    @Override
    public void onSuccess(int calledMethod, String response) {

        // After the two pops, if the fragment at index backStackCount - 1 is a
        // MutualFollowersFragment, it is popped too. For example, with 2 entries left, index 1 is
        // checked.
        if (36 == calledMethod && response != null && getActivity() != null) {


            closeProgressDialog();
            getActivity().onBackPressed();
            getParentFragment().getChildFragmentManager().popBackStackImmediate();

            List<Fragment> fragments = getParentFragment().getChildFragmentManager().getFragments();
            int backStackCount = getParentFragment().getChildFragmentManager().getBackStackEntryCount();
            if(fragments != null && fragments.size() >= backStackCount) {
                if(fragments.get(backStackCount-1) != null){
                    if(fragments.get(backStackCount-1) instanceof MutualFollowersFragment){
                        getParentFragment().getChildFragmentManager().popBackStackImmediate();
                    }
                }
            }
        }
        else if (3 == calledMethod && response != null && getActivity() != null) {
            List<Fragment> fragments = getParentFragment().getChildFragmentManager().getFragments();
            int backStackCount = getParentFragment().getChildFragmentManager().getBackStackEntryCount();
            if (fragments != null) {
                Fragment groupinfoFragment = fragments.get(backStackCount - 2 >= 0 ? backStackCount - 2 : null);
                if (groupinfoFragment instanceof ChatServiceFragment) {
                    ((ChatServiceFragment) groupinfoFragment).setUsername(edittextGroupName.getText().toString());
                }
                closeProgressDialog();
                getActivity().onBackPressed();
            }

        }
    }


    @Override
    public void onFailure(int calledMethod, VolleyError error) {
        // A failed follow-status request only hides the spinner, so the list stays hidden and the
        // leave option stays disabled.
        if (2 == calledMethod && isVisible()) {
            closeProgressbar();
        }else if (3 == calledMethod)
        {
            closeProgressDialog();
            Utility.showToast(getActivity(), "Could not save the Group name", Toast.LENGTH_SHORT);
        }
        else if (36 == calledMethod) {

            closeProgressDialog();
            Utility.showToast(getActivity(), "Could not leave the conversation. Please try again...", Toast.LENGTH_SHORT);
        }
    }


    /**
     * Builds a body with device_type "2", the stored auth token, and either ids_following or
     * unfollow_keys. It then sends a PUT to /follower/follow or /follower/unfollow. Exactly one of
     * list and unfollow_list is used, chosen by isfollowlist.
     */
    private void sendListToServer(boolean isfollowlist, ArrayList<String> list, ArrayList<FollowersFollowingFragment.UnfollowModel> unfollow_list) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String baseUrl = WishboneConstants.NetworkURLs.BASE_URLS;

        jsonObject.put("device_type", "2");
        jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));

        String url;

        if (isfollowlist) {
            Gson gson = new Gson();
            // Gson writes the IDs as a JSON array string, for example ["42"]. Parsing that into a
            // JSONArray nests it as an array rather than as a quoted string.
            String strFollowingList= gson.toJson(list);
            JSONArray jsonArray = new JSONArray(strFollowingList);

            jsonObject.put("ids_following", jsonArray);
            url = baseUrl + "/follower/follow";
        } else {

            Gson gson = new Gson();
            // Each UnfollowModel is serialised by its field names, for example
            // [{"uid":"42","unfollow_key":"k"}].
            String strUnFollowingList= gson.toJson(unfollow_list);
            JSONArray jsonArray = new JSONArray(strUnFollowingList);
            jsonObject.put("unfollow_keys", jsonArray);
            url = baseUrl + "/follower/unfollow";

            // Unfollows are recorded in the static SavedResponseData list before the server
            // answers, so they are recorded even if the request fails.
            if(unfollow_list !=null && unfollow_list.size() > 0){
                for (int i = 0; i < unfollow_list.size(); i++){
                    FollowUnFollowDetails details = new FollowUnFollowDetails();
                    details.setIsfollow(false);
                    details.setFollowed_user_id(unfollow_list.get(i).uid);
                    SavedResponseData.followUnFollowDetailses.add(details);
                }
            }
        }
        final boolean finalIsfollowlist = isfollowlist;
        final ArrayList<FollowersFollowingFragment.UnfollowModel> finalUnfollow_list = unfollow_list;
        HeaderJsonObjRequest jsonObjectRequest = new HeaderJsonObjRequest(Request.Method.PUT, url, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();

                // On a follow, every returned follow_details entry updates its row with the new
                // unfollow key. On an unfollow, the single row is updated with the uid and key
                // that were sent.
                if (finalIsfollowlist) {

                    Gson gson = new Gson();
                    FollowersFollowingFragment.FollowRepsonse followRepsonse= gson.fromJson(response.toString(), FollowersFollowingFragment.FollowRepsonse.class);

                    if(followRepsonse != null && followRepsonse.getFollow_details() != null && followRepsonse.getFollow_details().length > 0){
                        if(mGroupInfoAdapter != null) {
                            for (int i = 0; i < followRepsonse.getFollow_details().length; i++)
                                mGroupInfoAdapter.update(followRepsonse.getFollow_details()[i].getFollowed_user_id(), followRepsonse.getFollow_details()[i].getUnfollow_key());
                        }
                    }
                }
                else {
                    mGroupInfoAdapter.update(finalUnfollow_list.get(0).uid, finalUnfollow_list.get(0).unfollow_key);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
            }
        });
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsonObjectRequest);

    }

    private void closeProgressDialog() {
        // The dialog is dismissed only while the activity is alive and not finishing. Dismissing a
        // dialog whose window is gone throws.
        if (dialog != null && dialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            dialog.dismiss();
        }
    }

    private void showProgressDialog(String messages) {
        // Built with the activity current at the first call and reused afterwards.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
        }
        // A dialog that is already showing keeps its text. For example, asking for "Saving..."
        // while "Following..." shows leaves "Following..." on screen.
        if (!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(messages);
            dialog.show();
        }
    }
}
