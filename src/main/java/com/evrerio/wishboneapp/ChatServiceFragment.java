/*
 * Shows one direct-message conversation as a paged list, lets the user send text replies, start a
 * card reply (same card or new card) and accept or decline being subscribed to the conversation.
 * The host sets the recipients, username, conversation id, subscription state and user details
 * before the view is built, because onCreateView reads them to set up the header, overlays and
 * ChatAdapter. Messages come from ScimoMessaging.getMessages one page at a time and are put at the
 * front of mCommentList, which the adapter renders. Sent texts and card results from
 * CreateOwnCardActivity go at the end. Each message loaded or added here is then acknowledged
 * through ScimoAck under the prefixed id of the current user.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.Model.Responses.Messaging.Message;
import com.evrerio.scimo.SDK.ScimoAck;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.adapters.ChatAdapter;
import com.evrerio.wishbone.entity.ChatResponse;
import com.evrerio.wishbone.entity.ConversationEntity;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.networkhandlers.DMNetworkUserView;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServiceFragment extends Fragment implements View.OnClickListener, WebServiceCallback {

    public static final String EXTRA_CONVERSATIONID = "conversationID";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_INVOLVEDUSERDETAILS = "details";
    public static final String EXTRA_MSGID = "msgid";
    public static final String EXTRA_RECIPIENTS = "recipients";
    public static final int REQUESTCODE_REPLAY_WITH = 1;
    public static final String EXTRA_CARDNUMBER = "cardnumber";
    private static final float BLUR_RADIUS = 25f;
    private final String TAG = "ChatServiceActivity";
    private String conversation_id = null;
    private TextView createCardHere;
    private EditText messageText;
    private LinearLayout mContainerComment;
    private TextView textViewMore;
    private ListView msgListView;
    private TextView textSend;
    private WebServiceManager webServiceManager;
    private View mEmptyView;
    private ProgressBar progressBar;
    /**
     * Subscription state read by the overlays and the adapter: 0 shows the consent overlay and
     * blocks card replies, the allow button sets 1, and decline sends -1 to the server.
     */
    private int isSubscribed = 1;
    private ArrayList<String> mSubscribedUserIds;
    private View viewOverlaybackground;
    private TextView overlay_allow,overlay_decline;
    private View mViewOverlayOption;

    private TextView overlay_newcard,overlay_samecard;
    private ImageView overlay_close;
    TextView headerTextView;
    private View mSubscibeViewOverlayOption;
    /**
     * Page size passed to getMessages; a page that comes back with fewer than this many messages
     * is taken as the oldest one and hides the "view more" header.
     */
    private final int LIMIT = 25;
    /**
     * One-based page number passed to getMessages; the "view more" header increments it before
     * each older-page request.
     */
    private int page = 1;
    private String[] recipient;
    private String username;
    private DMNetworkUserView.UserDetailsResponse userDetailsResponse;
    private ChatAdapter adapter;
    /**
     * Conversation messages with the oldest first, shared with ChatAdapter through setData; it is
     * a CopyOnWriteArrayList, created anew in onCreateView.
     */
    private List<Message> mCommentList;
    /**
     * Set once any loaded or returned message starts with the card id prefix; the create-card
     * button then opens the same-or-new card overlay instead of going straight to a new card.
     */
    private boolean isCardCreated;
    private RelativeLayout overlayText;
    private int mMessageCount = 0;
    private ImageView mImageViewCreateCard;

    private boolean isNewGroup=false;
    public int getIsSubscribed() {
        return isSubscribed;
    }

    /**
     * Must be set before onCreateView, which uses it to choose overlay visibility and to build the
     * adapter; changing it later updates only this field.
     */
    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }
    public ArrayList<String> getSubscribedUserIds() {
        return mSubscribedUserIds;
    }

    public void setSubscribedUserIds(ArrayList<String> subscribedUserIds) {
        this.mSubscribedUserIds = subscribedUserIds;
    }

    public boolean isNewGroup() {
        return isNewGroup;
    }

    public void setIsNewGroup(boolean isNewGroup) {
        this.isNewGroup = isNewGroup;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets no layout params from the container.
        View rootView = inflater.inflate(R.layout.activity_chatservice,null);
        // A new list each time the view is created, so messages reloaded after view recreation do
        // not pile onto older copies.
        mCommentList = new CopyOnWriteArrayList<Message>();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        rootView.findViewById(R.id.imageView_back).setOnClickListener(this);
        rootView.findViewById(R.id.group_info).setOnClickListener(this);
        mEmptyView = rootView.findViewById(R.id.emptyView);
        createCardHere = rootView.findViewById(R.id.createCardHere);
        webServiceManager = new WebServiceManager();
        overlayText = (RelativeLayout) rootView.findViewById(R.id.overlay_text);


        // Group info button is visible only when there are more than two recipients
        if (recipient != null && recipient.length > 2) {
            rootView.findViewById(R.id.group_info).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.group_info).setVisibility(View.INVISIBLE);

        }



        Utility.sendScreenView((WishboneApplicaiton) getActivity().getApplication(), "Chat Service Screen");
        msgListView = (ListView) rootView.findViewById(R.id.msgListView);
        // overlay for choosing between replying with the same card or a new card
        mViewOverlayOption = rootView.findViewById(R.id.overlayoption);
        mSubscibeViewOverlayOption = rootView.findViewById(R.id.subscribeoverlayoption);
        mSubscibeViewOverlayOption.setOnClickListener(this);
        viewOverlaybackground = (View) rootView.findViewById(R.id.overlay_backgourndView);
        overlay_allow = (TextView) rootView.findViewById(R.id.overlay_allow);
        overlay_decline = (TextView) rootView.findViewById(R.id.overlay_decline);

        overlay_allow.setOnClickListener(this);
        overlay_decline.setOnClickListener(this);
        // Any touch-down on the dim background closes the card choice overlay, and returning true
        // consumes it so the touch does not reach views below.
        viewOverlaybackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    mViewOverlayOption.setVisibility(View.GONE);
                    return true;
                }

                return false;
            }
        });
        overlay_close = (ImageView)rootView.findViewById(R.id.closebutton);
        overlay_newcard = (TextView) rootView.findViewById(R.id.overlay_newcard);
        overlay_samecard = (TextView) rootView.findViewById(R.id.overlay_samecard);

        overlay_close.setOnClickListener(this);
        overlay_newcard.setOnClickListener(this);
        overlay_samecard.setOnClickListener(this);

        textSend = (TextView) rootView.findViewById(R.id.textSend);
        textSend.setOnClickListener(this);
        textSend.setVisibility(View.GONE);
        messageText = (EditText) rootView.findViewById(R.id.editChatMessage);
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                // Whitespace-only input counts as empty, so the send button appears only once
                // there is visible text.
                if (s.toString().trim().length() > 0) {
                    textSend.setVisibility(View.VISIBLE);
                } else {
                    textSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mImageViewCreateCard = (ImageView) rootView.findViewById(R.id.iv_create_card);
        mImageViewCreateCard.setOnClickListener(this);

        headerTextView = rootView.findViewById(R.id.textView_header);
        TextView subscriptionMsgView = rootView.findViewById(R.id.subscription_msg);
        // With no username yet the header starts blank; setInvovledUserDetailsResponse may fill it
        // later from the loaded user details.
        if (TextUtils.isEmpty(username)) {
            headerTextView.setText("");
            subscriptionMsgView.setText(R.string.subsmsg);
        } else {
            headerTextView.setText(username);
            subscriptionMsgView.setText(getString(R.string.subsmsg)+" with "+username+"?");
        }

        // header with "View more cards"
        ViewGroup commentHeader = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.layout_comment_header, msgListView, false);
        mContainerComment = (LinearLayout) commentHeader.findViewById(R.id.container_comment_header);
        textViewMore = (TextView) commentHeader.findViewById(R.id.textview_view_more);
        textViewMore.setText(R.string.text_view_more_cards);
        // Each tap asks for the next older page; mCommentList is not cleared, so the page is added
        // in front of the messages already shown.
        textViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page+=1;
                fetchConversation(conversation_id,page);

            }
        });


        // The header is added before setAdapter, which older platform versions require, and
        // passing false makes it non-selectable.
        msgListView.addHeaderView(commentHeader, null, false);
        msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        adapter = new ChatAdapter(getActivity(), mCommentList, this,
                userDetailsResponse, isSubscribed);

        msgListView.setAdapter(adapter);

        // hide the subscription overlay when the user is subscribed

        overlayText.setVisibility(View.VISIBLE);
        // Any nonzero state, including -1, hides both subscription overlays; only exactly 0 leaves
        // them on screen.
        if (isSubscribed != 0) {
            mSubscibeViewOverlayOption.setVisibility(View.INVISIBLE);
            overlayText.setVisibility(View.GONE);
        }


        // Messages load at once only when user details are already known and either have no data
        // array or hold one entry per recipient; otherwise the user lookup runs first.
        if (userDetailsResponse != null && (userDetailsResponse.getData() == null || userDetailsResponse.getData().length == recipient.length)) {
            if (!TextUtils.isEmpty(conversation_id)) {
                fetchConversation(conversation_id,page);
            } else {
                Utility.showToast(getActivity(), "Not able to show messages at this moment", Toast.LENGTH_SHORT);
                Log.i(TAG, "post id is null");
            }
        } else {
            fetchUserDetails(recipient);
        }

        final View activityRootView = rootView;

        // hide the tutorial once the soft keyboard takes up more than 15% of the screen
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                // The height the keyboard covers is the root height minus the visible bottom; for
                // a 2000 px root with the visible frame ending at 1600, 400 is above the 300 px
                // threshold, so the tutorial is hidden.
                int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;
                if (heightDiff > activityRootView.getRootView().getHeight() * 0.15) {
                    hideTutorial();
                }
            }
        });
        return rootView;
    }

    /**
     * Posts the recipient ids to the user search endpoint with this fragment as the callback,
     * showing the progress bar while the request runs.
     */
    private void fetchUserDetails(String[] recipient) {
        DMNetworkUserView.UserRequest userRequest = new DMNetworkUserView.UserRequest();
        userRequest.setUid(recipient);
        DMNetworkUserView userDetailsNetworkHandler = new DMNetworkUserView();
        String baseUrl = WishboneConstants.NetworkURLs.BASE_URLS + "/user/search";
        showProgress("Please wait");
        userDetailsNetworkHandler.fetchUserDetails(baseUrl, userRequest, null, null, this);
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public DMNetworkUserView.UserDetailsResponse getInvolvedUserDetails() {
        return userDetailsResponse;
    }

    /**
     * Null or empty input clears the details; anything else is parsed by Gson, which throws on
     * malformed JSON.
     */
    public void setInvovledUserDetailsResponse(String userDetailsResponse) {
        if (userDetailsResponse == null || userDetailsResponse.equals("") || userDetailsResponse.isEmpty()) {
            this.userDetailsResponse = null;
        } else {
            Gson gson = new Gson();
            this.userDetailsResponse = gson.fromJson(userDetailsResponse, DMNetworkUserView.UserDetailsResponse.class);
        }
    }

    /**
     * Stores the details and then loads the first page, so a missing conversation id gives a toast
     * instead of messages.
     */
    public void setInvovledUserDetailsResponse(DMNetworkUserView.UserDetailsResponse userDetailsResponse) {
        this.userDetailsResponse = userDetailsResponse;
        if (!TextUtils.isEmpty(conversation_id)) {
            fetchConversation(conversation_id,page);
        } else {
            Utility.showToast(getActivity(), "Not able to show messages at this moment", Toast.LENGTH_SHORT);
            Log.i(TAG, "post id is null");
        }


        // The header name is derived only when no username was given and there is at least one
        // user entry.
        if ((username == null || username.isEmpty()) && userDetailsResponse != null && userDetailsResponse.getData() != null && userDetailsResponse.getData().length > 0) {
            int index = 0;
            // With two or more entries, if the first one is the current user the name is taken
            // from the second, so the user never sees their own name in the header.
            if (userDetailsResponse.getData().length >= 2) {
                if (userDetailsResponse.getData()[0].getUser_id().equals(Utility.getUID())) {
                    index = 1;
                }
            }

            String headerName = "";
            if (userDetailsResponse.getData() != null && userDetailsResponse.getData()[index] != null) {
                headerName = userDetailsResponse.getData()[index].getUsername();
            }
            // From three users up, the second name comes from the entry after the first shown one
            // and the rest, apart from a skipped current user, are counted.
            // For example, 4 entries give "A, B +2 Friends" and 3 entries give "A, B +1 Friend".
            if (userDetailsResponse.getData().length >= 3) {
                // Worked example with the current user first among 4 entries: index is 1,
                // remaining is 4 - 2 - 1 = 1, and the header reads "B, C +1 Friend".
                int remaining = userDetailsResponse.getData().length - 2 - index;
                headerName = headerName + ", " + userDetailsResponse.getData()[index + 1].getUsername();
                if (remaining > 0) {
                    headerName = headerName + " "
                            + (remaining == 1 ? "+1 Friend" : "+" + remaining + " Friends");
                }

            }
            // Before onCreateView has set headerTextView, the derived name is computed but not
            // kept, so username stays empty.
            if (headerTextView != null) {
                username = headerName;
                headerTextView.setText(headerName);
            }
        }
    }

    public String[] getRecipient() {
        return recipient;
    }

    public void setRecipient(String[] recipient) {
        this.recipient = recipient;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    /**
     * Runs only while the hint is visible; the view is set GONE when the 200 ms slide-out ends, so
     * until then it still counts as visible.
     */
    private void hideTutorial() {
        if(createCardHere != null && createCardHere.getVisibility()==View.VISIBLE){
            YoYo.with(Techniques.SlideOutDown).duration(200).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    createCardHere.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                }
            }).playOn(createCardHere);
        }
    }

    /**
     * Handles the fragment's own views by identity and views from ChatAdapter rows by id, since
     * the adapter was given this fragment as its click listener.
     */
    @Override
    public void onClick(View v) {
        if (R.id.imageView_back == v.getId()) {
            getActivity().onBackPressed();
        } else if (R.id.group_info == v.getId()) {
            // Passes the group state on and makes this fragment the target; nothing opens unless
            // the parent is a HolderFragment.
            GroupInfoFragment groupInfoFragment = new GroupInfoFragment();
            groupInfoFragment.setUserDetailsResponse(userDetailsResponse);
            groupInfoFragment.setConversationID(conversation_id);
            groupInfoFragment.setGroupName(username);
            groupInfoFragment.setSubscribedMembers(mSubscribedUserIds);
            groupInfoFragment.setIsNewGroup(isNewGroup);
            groupInfoFragment.setTargetFragment(this, 0);
            if(getParentFragment() instanceof HolderFragment){
                ((HolderFragment)getParentFragment()).addFragment(groupInfoFragment);
            }
        } else if (R.id.samecard == v.getId() || overlay_samecard == v) {

            // Replies are blocked only for state 0; a state of -1 does not block them.
            if (isSubscribed == 0) {
                return;
            }
            // A row's same-card button carries its card in the tag; the overlay button has none,
            // so the newest card message is looked up instead.
            ChatResponse chatResponse = (ChatResponse) v.getTag();

            if (chatResponse == null) {

                if (mCommentList == null || mCommentList.size() <= 0) {
                    return;
                }
                String replyNumber = null;
                // A reversed copy is searched so the first match is the newest message whose text
                // starts with the card id prefix.
                List<Message> reverseMessages = new ArrayList<Message>(
                        mCommentList);
                Collections.reverse(reverseMessages);
                for (int i = 0; i < reverseMessages.size(); i++) {
                    if (reverseMessages.get(i).getMessage() != null
                            && reverseMessages.get(i).getMessage()
                            .startsWith(getString(R.string.global_card_id))) {
                        Message card_Msg = reverseMessages.get(i);
                        replyNumber = card_Msg.getMessage();
                        break;
                    }
                }

                if (replyNumber != null) {
                    // The card is read from the adapter cache keyed by the full message text; with
                    // no match or an empty cache the tap does nothing.
                    if (adapter.getCachemap() != null
                            && adapter.getCachemap().size() != 0) {
                        chatResponse = (ChatResponse) adapter.getCachemap().get(
                                replyNumber);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }


            Intent intent = new Intent(getActivity(),
                    CreateOwnCardActivity.class);
            intent.putExtra("intent_data",
                    username);
            intent.putExtra("recipient_user_id",
                    recipient);
            intent.putExtra("conversationid",
                    conversation_id);
            Gson gson = new Gson();
            // The card goes to CreateOwnCardActivity as a JSON string in the "carddata" extra,
            // next to the recipients and conversation id.
            String data = gson.toJson(chatResponse);

            intent.putExtra("carddata", data);
            // Started from the host activity, so this fragment's onActivityResult sees the result
            // only if the activity passes it on.
            getActivity().startActivityForResult(intent,
                    REQUESTCODE_REPLAY_WITH);
            Utility.sendFlurryEvents("Number of Times user clicks Reply with Same Card");
            Utility.sendGAEvent(getString(R.string.text_direct_messages),
                    "Number of Times user clicks Reply with Same Card");

            if(v == overlay_samecard){
                hideOverlay();
            }
        } else if (R.id.newcard == v.getId()||v == overlay_newcard) {
            if (isSubscribed == 0) {
                return;
            }
            if(v == overlay_newcard){
                hideOverlay();
            }
            Intent intent = new Intent(getActivity(),
                    CreateOwnCardActivity.class);
            intent.putExtra("intent_data",
                    username);
            intent.putExtra("recipient_user_id",
                    recipient);
            intent.putExtra("conversationid",
                    conversation_id);
            getActivity().startActivityForResult(intent,
                    REQUESTCODE_REPLAY_WITH);
            Utility.sendFlurryEvents("Number of Times user clicks Reply with New Card");
            Utility.sendGAEvent(getString(R.string.text_direct_messages),
                    "Number of Times user clicks Reply with New Card");
        } else if (v.getId() == R.id.iv_create_card) {
            // With a card already sent and the list not empty, the button toggles the choice
            // overlay, and the close icon is brought to the front so it stays tappable.
            if (isCardCreated == true && mEmptyView.getVisibility() != View.VISIBLE) {
                if (mViewOverlayOption.getVisibility() == View.GONE) {
                    mViewOverlayOption.setVisibility(View.VISIBLE);
                    overlay_close.bringToFront();
                } else {
                    mViewOverlayOption.setVisibility(View.GONE);
                }
            } else {
                hideTutorial();
                // Otherwise it goes through the new-card branch by clicking its button, so the
                // subscription check there still applies.
                overlay_newcard.performClick();
            }
        } else if (v == overlay_close) {
            hideOverlay();
        } else if (v == overlay_allow) {
            // The server is told first, then the local state and the adapter copy are set to 1 so
            // rows redraw with card actions enabled.
            updateSubscriptionstate(1);
            isSubscribed = 1;
            adapter.setMisSubscribed(isSubscribed);
            adapter.notifyDataSetChanged();
            mSubscibeViewOverlayOption.setVisibility(View.GONE);
            overlayText.setVisibility(View.GONE);
        } else if (v == overlay_decline) {

            updateSubscriptionstate(-1);
            // Marks every cached conversation with this id as declined, so lists built from the
            // cache show -1 without a reload.
            for (int i = 0; i < SavedResponseData.conversationEntity.getConversations().size(); i++) {
                if (SavedResponseData.conversationEntity.getConversations().get(i).getConversation().getConversation_id().equals(conversation_id)) {
                    ((ConversationEntity.Conversations) SavedResponseData.conversationEntity.getConversations().get(i)).getConversation().setSubscription(-1);
                }
            }
            getActivity().onBackPressed();

        } else if (v == textSend) {
            hideTutorial();
            // The current uid is passed unprefixed; sendMessage adds the user id prefix itself.
            sendMessage(conversation_id, messageText.getText().toString(), Utility.getUID());
        } else if (v.getId() == R.id.profilePic
                || v.getId() == R.id.textprofilePic
                || v.getId() == R.id.nameTextView
                || v.getId() == R.id.profilepicmine) {
            // Profile views in chat rows carry the author's user id as their tag; without a tag
            // nothing opens.
            String userId = (String) v.getTag();
            if (userId != null) {
                MyWishboneActivityFragment fragment = new MyWishboneActivityFragment();
                fragment.setAuthToken(userId);
                fragment.setMethodName("From Comments");

                if(getParentFragment() instanceof HolderFragment){
                    ((HolderFragment)getParentFragment()).addFragment(fragment);
                }
            }
        }
    }

    private void updateSubscriptionstate(int isSubscription) {

        String postUUID = conversation_id;

        // The server user id is the user id prefix plus the uid; the result, including errors, is
        // ignored.
        ScimoMessaging.updateSubscriptionState(postUUID, getString(R.string.global_user_id)+ Utility.getUID(), isSubscription, new Callback<Void>() {
            @Override
            public void done(Void aVoid, Callback.SciMoError e) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply that returns a card number is handled; cancelled or other
        // results fall through to the superclass.
        if (requestCode == REQUESTCODE_REPLAY_WITH
                && Activity.RESULT_OK == resultCode && data != null && data.getStringExtra("cardnumber") != null) {

            if (getActivity() != null && mCommentList != null) {
                isCardCreated = true;
                // Builds the sent card locally instead of reloading; the message id comes from
                // "msgid" and defaults to -1, giving an ack of the message id prefix plus "-1".
                Message message = new Message();
                message.setAuthorId(getString(R.string.global_user_id)+Utility.getUID());
                message.setMessage(getString(R.string.global_card_id)+data.getStringExtra("cardnumber"));
                message.setId(data.getIntExtra("msgid", -1));
                mCommentList.add(message);
                List<String> acks = new ArrayList<String>();
                acks.add(getString(R.string.global_msg_id)+Integer.toString(message.getId()));
                ScimoAck.acknowledge(acks, getString(R.string.global_user_id)+Utility.getUID(), new Callback<Void>() {
                    @Override
                    public void done(Void aVoid, Callback.SciMoError e) {

                    }
                });

                adapter.setData(mCommentList);
                adapter.notifyDataSetChanged();
                if (msgListView != null) {
                    msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }

                // The first card in an empty conversation swaps the empty view and tutorial for
                // the list.
                if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                    msgListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    createCardHere.setVisibility(View.GONE);
                }
                // After the append, a size above 1 means the conversation already held a message,
                // so the analytics event for a further card fires.
                if (mCommentList.size() > 1) {
                    Utility.sendFlurryEvents("Number of a 2nd Card is sent in a conversation");
                    Utility.sendGAEvent(getString(R.string.text_direct_messages),
                            "Number of a 2nd Card is sent in a conversation");
                }


            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideOverlay() {
        // Closes only the card choice overlay; the subscription overlay is left as it is.
        if (mViewOverlayOption.getVisibility() == View.VISIBLE) {
            mViewOverlayOption.setVisibility(View.GONE);
        }
    }

    /**
     * Only shows the bar; the text is not displayed, and the call returns quietly before the view
     * exists.
     */
    private void showProgress(String string) {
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
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits, or null if MD5 is unavailable.
     */
    private String computeMD5Hash(String password) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(password.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255, and padding keeps two
                // digits, so byte 0x0A becomes "0a" not "a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        return null;
    }

    private void fetchConversation(String conversation, int page) {
        // Skipped when detached; the callback checks again because the fragment can detach while
        // the request runs.
        if (getActivity() == null) {
            return;
        }

        showProgress("Please wait...");
        ScimoMessaging.getMessages(conversation,LIMIT,page, new Callback<List<Message>>() {
           @Override
           public void done(final List<Message> messages, Callback.SciMoError error) {
               if(getActivity()==null) return;
               if (messages != null && messages.size() > 0) {
                   msgListView.setVisibility(View.VISIBLE);
                   mEmptyView.setVisibility(View.GONE);
                   createCardHere.setVisibility(View.GONE);
                   closeProgress();
                   // Every message in the page is acknowledged, even those later skipped for
                   // blacklisted authors.
                   List<String> acks = new ArrayList<String>();
                   for (Message message : messages) {
                       acks.add(getString(R.string.global_msg_id)+ message.getId());

                       if(message.getMessage()!=null&&message.getMessage().startsWith(getString(R.string.global_card_id)))
                       {
                           isCardCreated = true;
                       }
                   }
                   ScimoAck.acknowledge(acks, getString(R.string.global_user_id)+ Utility.getUID(), new Callback<Void>() {
                       @Override
                       public void done(Void aVoid, Callback.SciMoError e) {
                           if (e != null) {
                               Log.e("ChatServiceActivity", "Error acknowledging: " + e.message);
                           }
                       }
                   });

                   // A full page means older messages may exist: 25 shows the "view more" header,
                   // while 24 hides it for good.
                   if(messages.size()<LIMIT)
                   {
                       mContainerComment.setVisibility(View.GONE);

                   }
                   else

                   {
                       mContainerComment.setVisibility(View.VISIBLE);

                   }



                   // skip messages from blacklisted authors
                   for (Message message : messages) {
                       if(message==null)  continue;
                       if (!BlackListHandler.getInstance().containsUid(
                               message.getAuthorId())) {
                           // Inserting each one at index 0 reverses the page's order as received
                           // and places the page ahead of messages already loaded.
                           mCommentList.add(0, message);
                       }
                   }

                   if (adapter == null) {
                       adapter = new ChatAdapter(getActivity(),
                               mCommentList, ChatServiceFragment.this,
                               userDetailsResponse, isSubscribed);
                       msgListView.setAdapter(adapter);
                   } else {
                       adapter.setData(mCommentList);
                       adapter.notifyDataSetChanged();
                   }

                   // For older pages auto-scroll is turned off and the list jumps to position
                   // messageCount; with the header at 0 and 25 new rows, that is the last new row,
                   // just above the first row shown before the load.
                   if(page>1){
                       msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                       int messageCount = messages.size();
                       msgListView.setSelection(messageCount);
                   }else{
                       msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                   }

               } else if (messages != null && messages.size() == 0) {
                   msgListView.setVisibility(View.GONE);
                   mEmptyView.setVisibility(View.VISIBLE);
                   createCardHere.setVisibility(View.VISIBLE);

                   closeProgress();
               } else {
                   closeProgress();
               }
           }
       });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeProgress();
    }
    private void sendMessage(String conversation, String text, String uId) {
        String message = text.trim();
        // The network check runs before the input is cleared, so text typed while offline is kept.
        if (!Utility.isNetworkAvailable(getActivity())) {
            Utility.showToast(getActivity(), getString(R.string.please_connect_to_network_), Toast.LENGTH_SHORT);
            return;
        }

        Utility.hideKeyboard(getActivity(), messageText);
        messageText.setText("");
        final String userId = getString(R.string.global_user_id)+uId;
        // This check comes after the box is cleared, so a blank message just clears the input and
        // logs.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(userId)) {
            Log.i(TAG, "error");
            return;
        }else {
            try {
                // The text is sent URL-encoded, so spaces go out as "+"; UTF-8 is always
                // supported, so the catch should not run.
                message = URLEncoder.encode(message, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ScimoMessaging.postMessage(message, userId, conversation, new Callback<Message>() {
                @Override
                public void done(Message message, Callback.SciMoError e) {

                    // Nothing is added when the send returned no message or the screen is detached
                    // or finishing, and the input has already been cleared.
                    if (getActivity() == null || message == null) {
                        return;
                    }
                    if (getActivity().isFinishing()) {
                        return;
                    }

                    List<String> acks = new ArrayList<String>();
                    acks.add(getString(R.string.global_msg_id)+message.getId());
                    ScimoAck.acknowledge(acks,userId, new Callback<Void>() {
                        @Override
                        public void done(Void aVoid, Callback.SciMoError e) {

                        }
                    });
                    // The server's message is appended, so it keeps the id that was just
                    // acknowledged.
                    mCommentList.add(message);

                    adapter.setData(mCommentList);
                    adapter.notifyDataSetChanged();
                    msgListView.setVisibility(View.VISIBLE);

                    mEmptyView.setVisibility(View.GONE);
                    createCardHere.setVisibility(View.GONE);

                    if (msgListView != null) {
                        msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }
                    Utility.sendFlurryEvents("Number of text messages in DM");
                    Utility.sendFlurryEvents("Number of Private message Sent");
                    Utility.sendGAEvent(getString(R.string.text_direct_messages),
                            "Number of Private message Sent");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Number of Participants", recipient.length);
                    } catch (JSONException ex) {

                    }

                }
            });
        }

    }

    @Override
    public void onSuccess(int requestCode, JSONArray jsonArray) {

        // Only request code 11 is handled; a null or empty array shows the empty state, and the
        // progress bar is hidden either way.
        if (requestCode == 11) {

            if (jsonArray != null && jsonArray.length() > 0 && getActivity() != null) {
                Log.e("ChatServiceActivity", "webServiceManager asked for a conversation...");
            } else {
                msgListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                createCardHere.setVisibility(View.VISIBLE);
            }
            closeProgress();
        }
    }

    @Override
    public void onSuccess(int requestCode, String data) {

    }

    @Override
    public void onSuccess(int requestCode, JSONObject jsonObject) {

    }

    @Override
    public void onFailure(int requestCode, VolleyError error) {

        // Codes 9 and 11 hide the progress bar and log; code 10 only logs, so its progress bar
        // stays up.
        if (requestCode == 9) {
            closeProgress();
            if (error != null) {
                Log.i(TAG, "error  : " + error.getMessage());
            }
        }
        if (requestCode == 11) {
            if (error != null) {
                Log.i(TAG, "wish: ERROR " + error.getMessage());
            }
            closeProgress();

        }

        if (requestCode == 10) {
            if (error != null) {
                Log.i(TAG, "error  : " + error.getMessage());
            }
        }

    }


}
