/*
 * Shows one user's profile: a header with avatar, cover, counts, bio and follow, block or edit
 * controls, above a grid of that user's post cards loaded page by page. ProfileManager fills
 * profileData, and initData binds it into either the grid header or the no-cards panel.
 * PostManager delivers pages into userPostCardArrayList, which drawGridView hands to the adapter.
 * The fields profile_auth_token and userId, set together by setAuthToken before the view is
 * created, drive both loads, while shouldBlock, isMyProfile, page, apiLoading and the static
 * isForce decide what each step does. Every clickable view registers this fragment, and onClick
 * dispatches by view id to follow, unfollow, block, share, messaging and navigation through the
 * parent HolderFragment.
 */
package com.evrerio.wishboneapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.Model.Responses.Messaging.Conversation;
import com.evrerio.scimo.Model.Responses.Messaging.Inbox;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.CustomUI.HeaderGridView;
import com.evrerio.wishbone.adapters.MywishboneAdapter;
import com.evrerio.wishbone.entity.FollowStatus;
import com.evrerio.wishbone.entity.FollowUnFollowDetails;
import com.evrerio.wishbone.entity.MyWishbone;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.PostMedia;
import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishbone.events.UserFollowedEvent;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.MutualListHandler;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.CrashlyticsEventManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.SessionSummary;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.dataManagers.FollowUnFollowManager;
import com.evrerio.wishboneapp.dataManagers.PostManager;
import com.evrerio.wishboneapp.dataManagers.ProfileManager;
import com.evrerio.wishboneapp.fragments.NewFindFriendsFragment;
import com.evrerio.wishboneapp.fragments.UsersFeedFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click, item-click and long-click listener for the header, the no-cards
 * panel, the scroll bar and the bottom-sheet rows it inflates. As a WebServiceCallback it only
 * acts on results with id 34.
 */
public class MyWishboneActivityFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, WebServiceCallback {
    /**
     * Intent extra key for UserNameActivity. getMyWishboneCards always sends an empty value under
     * it.
     */
    public static final String USERNAME = "username";
    /**
     * Static, so one flag is shared by every instance. When set, loadCards resets page to 0 and
     * runs even while another request is loading, then clears the flag. refresh and onResume also
     * read it to decide whether a reload is needed.
     */
    public static boolean isForce = false;
    public static final String EXTRA_PROFILE_DATA = "profile_data";
    private TextView profileName;
    private ImageView profilePhoto;
    private TextView followerCount;
    private TextView followingCount;
    private ProgressBar progressBar;
    private ProgressBar progressBarProfile;
    /**
     * Total card count reported by the server. loadNextPage stops once the loaded list reaches
     * this size, the header shows it, and a confirmed delete lowers it by one.
     */
    private int usertotalCardSize;
    private TextView wishboneCount;
    private MywishboneAdapter adapter;
    /**
     * Always assigned together with profile_auth_token in setAuthToken. Profile fetches, blacklist
     * checks and follow or unfollow requests use this copy.
     */
    private String userId;

    /**
     * Id of the profile on screen. It is compared with Utility.getUID() to tell one's own profile
     * from another user's, and is passed to PostManager as the owner of the cards.
     */
    private String profile_auth_token;
    private String userName;
    private View headerView;
    private View pnlFollowing;
    private View pnlFollower;
    private View pnlWishbone;
    /**
     * Recomputed from profile_auth_token in onResume and updateUI. initData can also set it to
     * true when the loaded profile id matches the logged-in uid, but never resets it to false.
     */
    private boolean isMyProfile = false;
    /**
     * This and the other header widget fields below are looked up inside whichever container
     * initData bound last, so they stay null until a profile has been bound once.
     */
    private View containerDirectMessage;
    private ImageView directMessage = null;
    private ImageView shareprofile = null;
    private TextView ivMsgIndicator;
    /**
     * Replaced by a new handler on every initData call. Unfollow uses it to drop the user from the
     * mutual cache.
     */
    MutualListHandler mMutualListHandler;
    /**
     * Set by the host. makeEmptyStateVisible changes the create-profile prompt only when this is
     * true.
     */
    private boolean isMyprofileTab;
    private HeaderGridView gridView_mywishbones;
    private ImageView ivDirectMessage;
    private ImageView imageView_moreOption;
    private TextView editProfile;
    /**
     * 5dp converted to pixels; on a density of 3.0 this is 15 px. Follow buttons use twice this
     * value (30 px) as horizontal padding and once as vertical padding.
     */
    private int fiveDP;
    /**
     * Null until getProfiledata returns. initData does nothing without it, and most click branches
     * return early while it is null.
     */
    private UserProfile profileData;
    private WebServiceManager webServiceManager = null;
    /**
     * Set in onResume: false on one's own profile, otherwise true when BlackListHandler lists
     * userId. While true, the grid and scroll bar are hidden and most clicks are ignored.
     */
    private boolean shouldBlock = false;
    /**
     * Source label sent with follow analytics events. The values "Friend search" and "From Feed"
     * also trigger their own click-count events.
     */
    private String methodName;

    /* Constants */
    private static final int PAGE_SIZE = 24;

    /**
     * Compact bar overlaid on the grid once the list scrolls past the first items. It holds the
     * name, back, share and follow buttons.
     */
    private View animatingBar;
    private RelativeLayout view_noCards;
    /**
     * Every card loaded so far across pages. It is cleared when a page-0 result arrives, and the
     * same list instance is given to the adapter.
     */
    ArrayList<PostCard> userPostCardArrayList;
    private DisplayImageOptions displayImageOptions;
    private ImageView mImageViewVerified;
    private ImageView mImageViewSettings;
    private View mContainerCreateProfile;
    private TextView mTextViewSignIn;
    private TextView mTextViewSignUp;

    /**
     * Used to Open Report Spam Activity
     */
    private final int REQUEST_CODE_REPORTSPAM = 1000;

    public boolean isMyprofileTab() {
        return isMyprofileTab;
    }

    public void setIsMyprofileTab(boolean isMyprofileTab) {
        this.isMyprofileTab = isMyprofileTab;
    }

    /**
     * Builds the view tree and wires its listeners, then adds the profile header to the grid and
     * sets the column count. An adapter kept from an earlier view is reattached. Loading starts
     * only when a profile id was set beforehand.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_wishbone_activity, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Registers as the active top fragment so the holder knows which child is on top.
        if (getParentFragment() instanceof HolderFragment) {
            ((HolderFragment) getParentFragment()).setActiveTopFragment(this);
        }
        mContainerCreateProfile = view.findViewById(R.id.container_create_profile);
        // The create-profile prompt is hidden for accounts whose "real_user" preference flag is
        // set; initData and makeEmptyStateVisible revisit this later.
        if (PreferencesManager.getBooleanValueForKey(getActivity(), "real_user"))
            mContainerCreateProfile.setVisibility(View.GONE);
        webServiceManager = new WebServiceManager();

        mTextViewSignUp = (TextView) view.findViewById(R.id.tv_sign_up_now);
        // Each PressedStateOnTouchListener is given the view's current alpha as its base value.
        mTextViewSignUp.setOnTouchListener(new PressedStateOnTouchListener(mTextViewSignUp.getAlpha()));
        mTextViewSignUp.setOnClickListener(this);

        mTextViewSignIn = (TextView) view.findViewById(R.id.tv_already_user);
        mTextViewSignIn.setOnTouchListener(new PressedStateOnTouchListener(mTextViewSignIn.getAlpha()));
        mTextViewSignIn.setOnClickListener(this);

        mImageViewSettings = (ImageView) view.findViewById(R.id.iv_settings);
        mImageViewSettings.setOnTouchListener(new PressedStateOnTouchListener(mImageViewSettings.getAlpha()));
        mImageViewSettings.setOnClickListener(this);

        gridView_mywishbones = (HeaderGridView) view.findViewById(R.id.gridview_mywishbone);

        // Converts 5 dip into pixels for the current screen density.
        fiveDP = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()
        );

        // Image options shared by the avatar and cover loads: EXIF orientation is honoured and
        // images are cached on disk.
        displayImageOptions = new DisplayImageOptions.Builder().considerExifParams(true)
                .cacheOnDisk(true).build();

        animatingBar = view.findViewById(R.id.animatingbar);
        animatingBar.setVisibility(View.GONE);
        // Back and share in the bar route to onClick, which treats them like the header's buttons
        // with the same ids.
        animatingBar.findViewById(R.id.imageView_back).setOnClickListener(this);
        animatingBar.findViewById(R.id.imageView_share).setOnClickListener(this);

        view_noCards = (RelativeLayout) view.findViewById(R.id.PnlCreateNew);
        view.findViewById(R.id.textView_createnew).setOnClickListener(this);

        // Inflated without a parent; the grid supplies its layout params when it is added as a
        // header view.
        headerView = inflater.inflate(R.layout.item_profile_header,null);

        gridView_mywishbones.setOnItemClickListener(this);

        /** Animating the bar ... */
        gridView_mywishbones.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * Loads the next page once the last item has scrolled fully into view.
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The last visible child reaching exactly the grid's bottom edge while the scroll
                // state is 0 (idle) means the list rests at its end. lastViewBottom suppresses a
                // second request when the same bottom is reported again without new rows. For
                // example, two idle events at bottom 1800 load only once.
                View lastChild = gridView_mywishbones.getChildAt(gridView_mywishbones.getChildCount() - 1);
                if (lastChild != null) {
                    int diff = (lastChild.getBottom() - (gridView_mywishbones.getHeight() + gridView_mywishbones.getScrollY()));
                    if (diff == 0 && scrollState == 0) {
                        if (lastViewBottom != lastChild.getBottom()) {
                            loadNextPage();
                        }
                    }
                    lastViewBottom = lastChild.getBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int _firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // A blocked profile keeps the bar hidden whatever the scroll position.
                if (shouldBlock) {
                    animatingBar.setVisibility(View.GONE);
                    return;
                }

                // The bar appears once the first visible position is 3 or more and hides again
                // nearer the top. bringToFront keeps it above the grid.
                if (_firstVisibleItem >= 3) {
                    if (animatingBar.getVisibility() != View.VISIBLE) {
                        animatingBar.setVisibility(View.VISIBLE);
                        animatingBar.bringToFront();
                    }
                } else {
                    animatingBar.setVisibility(View.GONE);
                }

            }
        });

        // Binds the header only if profileData is already loaded, as when the view is recreated;
        // otherwise initData returns at once and getProfiledata binds it later.
        initData(headerView);


        // One column per 120dp, rounded down by integer division. On a 1080 px wide screen at
        // density 3.0, a column is 360 px wide, giving 3 columns.
        int totalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int totalCols = displayWidth / totalWidth;

        gridView_mywishbones.setVisibility(View.VISIBLE);
        gridView_mywishbones.addHeaderView(headerView);
        gridView_mywishbones.setNumColumns(totalCols);
        // An adapter survives view recreation because it is a field, so cards already loaded
        // reappear without a new request.
        if (adapter != null) {
            gridView_mywishbones.setAdapter(adapter);
        }
        int count = 0;
        if (adapter != null)
            count = adapter.getCount();
        // An empty listener still makes the bar clickable, so taps on it are consumed instead of
        // reaching the grid beneath.
        animatingBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Without a profile id nothing can be loaded, so the grid waits for refresh via
        // setUserVisibleHint or onResume.
        if (profile_auth_token != null) {
            refresh();
        }
        return view;
    }

    /**
     * Shows the inbox shortcut and fetches its unread count, but only on one's own profile when
     * the session parameters enable direct messages. Before initData has run,
     * containerDirectMessage is null and nothing happens.
     */
    public void setDirectMessage() {

        if (containerDirectMessage == null) {
            return;
        }

        // Each link of the session chain is checked for null before the flag is read.
        if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null && SavedResponseData.session.getParams().isDirectMessageEnabled() && isMyProfile) {
            containerDirectMessage.setVisibility(View.VISIBLE);
            try {
                if (!TextUtils.isEmpty(Utility.getUID()))
                    getConversations(Utility.getUID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            containerDirectMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Asks ScimoMessaging for the logged-in user's inbox, addressed as the global_user_id prefix
     * plus Utility.getUID(). The userId argument is used only for the emptiness check.
     */
    private void getConversations(String userId) throws JSONException {
        if (getActivity() == null || !isAdded() || TextUtils.isEmpty(userId)) {
            return;
        }
        ScimoMessaging.getInbox(getString(R.string.global_user_id) + Utility.getUID(), new Callback<Inbox>() {
            @Override
            public void done(Inbox inbox, SciMoError error) {
                if (inbox != null) {
                    // The callback can arrive after the fragment is detached, so it re-checks
                    // getActivity() and isAdded() before touching views.
                    if (getActivity() == null || !isAdded() || inbox == null) {
                        return;
                    }
                    // A positive unread count is shown as text in the indicator, e.g. "3"; zero or
                    // less hides it and clears the text.
                    int totalCount = inbox.getUnreadCount();
                    if (totalCount > 0) {
                        ivMsgIndicator.setVisibility(View.VISIBLE);
                        ivMsgIndicator.setText("" + totalCount);
                    } else {
                        ivMsgIndicator.setVisibility(View.GONE);
                        ivMsgIndicator.setText("");
                    }
                } else {
                    // A null inbox hides the grid progress bar.
                    closeProgress();
                }
            }
        });
    }

    /**
     * Called by refresh. On the my-profile tab, the create-profile prompt appears only for
     * accounts without the "real_user" flag.
     */
    public void makeEmptyStateVisible() {
        if (getActivity() == null) {
            return;
        }
        if (mContainerCreateProfile != null && isMyprofileTab) {
            if (PreferencesManager.getBooleanValueForKey(getActivity(), "real_user"))
                mContainerCreateProfile.setVisibility(View.GONE);
            else
                mContainerCreateProfile.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the grid progress bar when the view goes away, so a pending load does not leave it
     * showing if the view is reused.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeProgress();
    }

    /**
     * Sends a PUT to /api/deletepost with the stored token_verifier and the post id. Both response
     * listeners are empty, so the caller's local removal stands whatever the server returns.
     */
    private void deleteMyWishboneCard(String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        jsonObject.put("post_id", id);
        HeaderJsonObjRequest request = new HeaderJsonObjRequest(com.android.volley.Request.Method.PUT, WishboneConstants.NetworkURLs.BASE_URLS + "/api/deletepost", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Queued with the application context, so the request does not depend on this fragment's
        // lifetime.
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), request);
    }

    /**
     * Skips while a request is in flight, before any page has arrived, or when every card is
     * loaded. For example, with a total of 50 and 48 cards loaded, page goes from 1 to 2 and
     * loadCards requests offset 48.
     */
    private void loadNextPage() {
        if (apiLoading) {
            return;
        }
        if (userPostCardArrayList == null || usertotalCardSize == userPostCardArrayList.size()) {
            return;
        }
        page++;
        loadCards();
    }

    /**
     * Set true just before a PostManager request and false when its result has been applied; it
     * prevents overlapping page loads.
     */
    boolean apiLoading;

    /**
     * Runs when no request is in flight and not all cards are loaded, or whenever isForce is set.
     * A forced run restarts at page 0, and the flag is cleared so the next call follows the normal
     * rules.
     */
    private void loadCards() {
        if ((!apiLoading && (userPostCardArrayList == null || userPostCardArrayList.size() != usertotalCardSize)) || isForce) {
            if (isForce) {
                page = 0;
            }
            isForce = false;

        } else {
            return;
        }
        // The message is not displayed; showProgress only shows the grid's ProgressBar.
        showProgress("Please wait...");
        apiLoading = true;
        // Requires profile_auth_token to be non-null, because equals is called on it. refresh and
        // getMyWishboneCards make sure of this before reaching here.
        boolean isMyProfile = profile_auth_token.equals(Utility.getUID());
        // Requests PAGE_SIZE cards at the offset for the current page. The own-profile flag is
        // passed to PostManager along with it.
        PostManager.getInstance().getUsersPosts(profile_auth_token, getOffset(page), PAGE_SIZE, new PostManager.OnCardLoadListener() {
            @Override
            public void onCardsLoaded(final int totalCardSize, final List<PostCard> cardsList) {
                // A page-0 result is applied after a 500 ms delay, and apiLoading stays true until
                // then, so scroll-triggered loads wait too. Later pages are applied at once. Both
                // paths cast the list to ArrayList, so PostManager must deliver one.
                if (page == 0) {
                    // A Handler created with no arguments posts to the looper of the thread
                    // running this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateUI(totalCardSize, (ArrayList<PostCard>) cardsList);
                            closeProgress();
                            apiLoading = false;
                        }
                    },500);
                } else {
                    updateUI(totalCardSize, (ArrayList<PostCard>) cardsList);
                    closeProgress();
                    apiLoading = false;
                }

            }
        }, isMyProfile);
    }

    /**
     * Three outcomes: the username flag opens UserNameActivity with the stored e-mail; otherwise
     * the logout flag opens a login screen for a result; otherwise cards are loaded. If both flags
     * are true, only the username screen opens. The uid argument is not read.
     */
    private void getMyWishboneCards(String uid, boolean shouldShowUserNamePage, boolean shouldLogout) throws JSONException {
        if (shouldShowUserNamePage) {
            Intent intent = new Intent(getActivity(), UserNameActivity.class);
            intent.putExtra(USERNAME, "");
            intent.putExtra("email", ProfileManager.getInstance().getEMail());
            startActivity(intent);
        } else if (shouldLogout) {
            Intent intent;
            // The session parameter picks LoginWithUserNameActivity over LoginActivity. Both get
            // showcross and the stored phone number.
            if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null && SavedResponseData.session.getParams().isShowFBTwitterOnLoginScreenAndroid()) {
                intent = new Intent(getActivity(), LoginWithUserNameActivity.class);
            } else {
                intent = new Intent(getActivity(), LoginActivity.class);
            }
            intent.putExtra("showcross", true);
            intent.putExtra("number", ProfileManager.getInstance().getPhoneNumber());
            // If the login screen returns a profile_auth_token extra under code 123,
            // onActivityResult makes it the shown profile.
            startActivityForResult(intent, 123);
        } else {
            // Without a profile id set, the logged-in user's own uid becomes the profile to load.
            if (profile_auth_token == null)
                profile_auth_token = Utility.getUID();
            loadCards();
        }

    }

    /**
     * Shows the grid's spinner and raises it above the grid. It is a no-op before onCreateView.
     */
    private void showProgress(String msg) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

    }

    /**
     * progressBarProfile is found inside the container initData bound last, so it stays null until
     * the first bind.
     */
    private void showProfileProgressBar() {
        if (progressBarProfile == null) {
            return;
        }
        progressBarProfile.setVisibility(View.VISIBLE);
        progressBarProfile.bringToFront();

    }

    private void closeProfileProgressBar() {
        if (progressBarProfile == null) {
            return;
        }
        progressBarProfile.setVisibility(View.GONE);
    }

    public String getUserName() {
        return userName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * Must be called before the fragment resumes: onResume, getProfiledata and the blacklist
     * checks read userId, and loading needs profile_auth_token.
     */
    public void setAuthToken(String authToken) {
        this.profile_auth_token = authToken;
        this.userId = authToken;
    }

    private void closeProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reuses the no-cards panel as the block screen: the block panel is shown and clickable, while
     * bio, link and create prompts are hidden.
     */
    private void updateBlockUi() {
        view_noCards.setVisibility(View.VISIBLE);
        view_noCards.findViewById(R.id.blockPanel).setVisibility(View.VISIBLE);
        view_noCards.findViewById(R.id.blockPanel).setOnClickListener(this);
        view_noCards.findViewById(R.id.biodata).setVisibility(View.GONE);
        view_noCards.findViewById(R.id.link).setVisibility(View.GONE);
        view_noCards.findViewById(R.id.CreatePanle).setVisibility(View.GONE);
    }

    /**
     * Applies one page result. The no-cards panel is shown first and hidden again by drawGridView
     * when there are cards. A blocked profile stores nothing. On page 0 the list is emptied, so a
     * forced reload replaces old cards instead of appending.
     */
    private void updateUI(int totalCardSize, ArrayList<PostCard> CardList) {
        if (getActivity() == null || view_noCards == null) {
            return;
        }
        view_noCards.setVisibility(View.VISIBLE);
        if (shouldBlock) {
            gridView_mywishbones.setVisibility(View.GONE);
            return;
        }
        gridView_mywishbones.setVisibility(View.VISIBLE);
        if (userPostCardArrayList == null) {
            userPostCardArrayList = new ArrayList<>();
        }
        // Example: after a forced reload, page is 0 here, so 48 cards from earlier pages are
        // dropped before the new 24 are added.
        if (page == 0) {
            userPostCardArrayList.clear();
        }
        if (CardList != null) {
            userPostCardArrayList.addAll(CardList);
        }
        // Own-profile status is refreshed before drawGridView, which uses it for the empty-state
        // prompts and long-click delete.
        isMyProfile = isMyProfile();
        this.usertotalCardSize = totalCardSize;


        drawGridView();
        setDirectMessage();
    }


    /**
     * Chooses one of three layouts. With no profile id, an empty panel with its prompts hidden.
     * With no cards, the empty panel, with create prompts shown only on one's own profile. With
     * cards, the grid backed by the adapter. Afterwards the profile is rebound into whichever
     * container is showing.
     */
    private void drawGridView() {
        if (shouldBlock || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (profile_auth_token == null) {
            view_noCards.setVisibility(View.VISIBLE);
            view_noCards.findViewById(R.id.textView_createnew).setVisibility(View.INVISIBLE);
            view_noCards.findViewById(R.id.textView_1).setVisibility(View.INVISIBLE);
            view_noCards.findViewById(R.id.textView1).setVisibility(View.INVISIBLE);
            return;
        }

        if (userPostCardArrayList == null || userPostCardArrayList.size() == 0) {
            gridView_mywishbones.setVisibility(View.GONE);
            view_noCards.setVisibility(View.VISIBLE);
            // Only the owner may long-press a card to delete it.
            gridView_mywishbones.setOnItemLongClickListener(isMyProfile ? this : null);
            if (!isMyProfile) {
                view_noCards.findViewById(R.id.textView_createnew).setVisibility(View.INVISIBLE);
                view_noCards.findViewById(R.id.textView_1).setVisibility(View.INVISIBLE);
                view_noCards.findViewById(R.id.textView1).setVisibility(View.INVISIBLE);
            } else {
                view_noCards.findViewById(R.id.textView_createnew).setVisibility(View.VISIBLE);
                view_noCards.findViewById(R.id.textView_1).setVisibility(View.VISIBLE);
                view_noCards.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
            }
        } else {
            view_noCards.setVisibility(View.GONE);
            gridView_mywishbones.setVisibility(View.VISIBLE);
            // The adapter's own-profile flag is fixed when it is created; later calls only swap
            // the list and notify the adapter.
            if (adapter == null) {
                adapter = new MywishboneAdapter(userPostCardArrayList, getActivity(), isMyProfile());
                gridView_mywishbones.setAdapter(adapter);

            } else {
                adapter.setData(userPostCardArrayList);
                adapter.notifyDataSetChanged();
            }
        }
        loadHeadersView();
    }

    /**
     * True only for a non-null profile id equal to Utility.getUID().
     */
    private boolean isMyProfile() {
        if (profile_auth_token == null) {
            return false;
        }
        return profile_auth_token.equals(Utility.getUID()) ? true : false;
    }


    /**
     * Opens the user's feed starting at the tapped card. Views without a PostCard tag are ignored,
     * as are taps on a blocked profile or when no uid is found in the "uidofuser" preference or
     * the session.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (shouldBlock) {
            return;
        }

        PostCard postCard = (PostCard) view.getTag();
        if (postCard != null) {
            String uid = null;
            if (PreferencesManager.getValueForKey("uidofuser") != null) {
                uid = PreferencesManager.getValueForKey("uidofuser");
            } else if (SavedResponseData.session != null) {
                uid = SavedResponseData.session.getUid();
            }

            if (uid == null) {
                return;
            }
            // The item id plus one is passed as the feed position; the wishbone-count panel opens
            // the same feed at position 1.
            showUserFeedScreen((int) id + 1);
        }

    }


    /**
     * The last child's bottom seen at the previous idle scroll state; an unchanged value means no
     * new rows have arrived since then.
     */
    private int lastViewBottom = 0;

    /**
     * Sends one PUT with device_type "2" and the stored token_verifier, to the follow or the
     * unfollow endpoint. Unfollows are written to SavedResponseData.followUnFollowDetailses before
     * the request is queued. Follows are written only from a successful response, because that
     * response carries each unfollow key.
     */
    private void sendListToServer(boolean isfollowUrl, ArrayList<String> list, ArrayList<FollowersFollowingFragment.UnfollowModel> unFollowList) throws JSONException {
        String url = "";
        JSONObject jsonObject = new JSONObject();
        String BASE_URLS = WishboneConstants.NetworkURLs.BASE_URLS;
        jsonObject.put("device_type", "2");
        jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        if (isfollowUrl) {
            // Gson turns the id list into JSON array text, e.g. ["42"], which JSONArray parses
            // back for the request body.
            String String = new Gson().toJson(list);
            jsonObject.put("ids_following", new JSONArray(String));
            url = BASE_URLS + "/follower/follow";
        } else {
            url = BASE_URLS + "/follower/unfollow";
            // Each UnfollowModel is serialized with its uid and unfollow_key fields into the
            // unfollow_keys array.
            String listToString = new Gson().toJson(unFollowList);
            jsonObject.put("unfollow_keys", new JSONArray(listToString));
            if (unFollowList != null && unFollowList.size() > 0) {
                for (int i = 0; i < unFollowList.size(); i++) {
                    FollowUnFollowDetails followUnFollowDetails = new FollowUnFollowDetails();
                    followUnFollowDetails.setIsfollow(false);
                    followUnFollowDetails.setFollowed_user_id(unFollowList.get(i).uid);
                    SavedResponseData.followUnFollowDetailses.add(followUnFollowDetails);
                }
            }
        }
        // A final copy of the flag is captured by the response listener below.
        final boolean finalIsfollowUrl = isfollowUrl;
        HeaderJsonObjRequest headerJsonObjRequest = new HeaderJsonObjRequest(com.android.volley.Request.Method.PUT, url, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgress();
                if (finalIsfollowUrl) {
                    // Each follow_details entry is stored with its followed user id and the
                    // unfollow key that a later unfollow needs.
                    FollowersFollowingFragment.FollowRepsonse repsonse = new Gson().fromJson(response.toString(), FollowersFollowingFragment.FollowRepsonse.class);
                    if (repsonse != null) {
                        if (repsonse.getFollow_details() != null && repsonse.getFollow_details().length > 0) {
                            for (int i = 0; i < repsonse.getFollow_details().length; i++) {
                                FollowUnFollowDetails followUnFollowDetails = new FollowUnFollowDetails();
                                followUnFollowDetails.setIsfollow(true);
                                followUnFollowDetails.setUnfollow_key(repsonse.getFollow_details()[i].getUnfollow_key());
                                followUnFollowDetails.setFollowed_user_id(repsonse.getFollow_details()[i].getFollowed_user_id());
                                SavedResponseData.followUnFollowDetailses.add(followUnFollowDetails);
                            }

                        }
                    }

                }
                // The header that is shown (the grid's, or the copy in the no-cards panel) is
                // re-bound after the response, but profileData is not re-fetched here.
                initData(view_noCards.getVisibility() == View.VISIBLE ? view_noCards : headerView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner is hidden. Button text and counts are left as they
                // were.
                closeProgress();
            }
        });
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), headerJsonObjRequest);

    }

    /**
     * Recomputes own-profile and block status, then switches the no-cards panel between its block
     * and create layouts. It refetches the profile, reloads cards if forced, and redraws.
     * view_noCards must already exist, so this relies on onCreateView having run.
     */
    @Override
    public void onResume() {
        super.onResume();
        isMyProfile = isMyProfile();
        // A user's own profile is never treated as blocked.
        shouldBlock = isMyProfile? false:BlackListHandler.getInstance().containsUid(userId);
        if (shouldBlock) {
            updateBlockUi();
        } else {
            view_noCards.findViewById(R.id.blockPanel).setVisibility(View.GONE);
            view_noCards.findViewById(R.id.CreatePanle).setVisibility(View.VISIBLE);
        }
        try {
            // The profile is refetched on every resume, so counts and follow state stay current
            // after returning from another screen.
            getProfiledata(userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a flag still set reaches refresh. The unblock callbacks call loadCards, which
        // clears isForce, before calling onResume, so no second load starts here in that case.
        if (isForce) {
            refresh();
        }
        drawGridView();
        setDirectMessage();
    }

    /**
     * A null id does nothing. The loaded object's text is parsed into UserProfile and the header
     * is rebound. The profile spinner is hidden whether or not a profile came back.
     */
    private void getProfiledata(String id) throws JSONException {
        if (id != null) {
            showProfileProgressBar();
            ProfileManager.getInstance().getUserProfile(id, 55, new ProfileManager.ProfileLoadedListener() {

                @Override
                public void onProfileLoaded(Object user) {
                    if (user != null) {
                        profileData = new Gson().fromJson(user.toString(), UserProfile.class);
                        loadHeadersView();
                    }
                    closeProfileProgressBar();

                }
            });
        }
    }

    /**
     * Binds the profile into the grid header when the grid has items and the user is not blocked,
     * otherwise into the no-cards panel. It then writes the card total into the count label of the
     * container bound last.
     */
    private void loadHeadersView(){
        if (gridView_mywishbones.getCount() > 0 && !shouldBlock){
            initData(headerView);
        }else{
            initData(view_noCards);
        }
        if (wishboneCount != null) {
            wishboneCount.setText(Utility.formatNumber(usertotalCardSize));
        }
    }


    /**
     * Binds profileData into the given container. Every widget is looked up by id inside it, so
     * the grid header and the no-cards panel must both contain the same ids. The widget fields end
     * up pointing at that container. Own and other profiles differ in buttons, layout, analytics
     * screen name and follow or block state, and the follow state is filled in asynchronously.
     */
    private void initData(View view) {
        if (getActivity() == null || getActivity().isFinishing() || profileData == null) return;
        // Can only turn isMyProfile on; a mismatch keeps whatever value onResume or updateUI set.
        if (Utility.getUID() != null && Utility.getUID().equals(profileData.getId())) {
            isMyProfile = true;
        }
        final TextView profileNameInBar = (TextView) animatingBar.findViewById(R.id.textView_priflename);

        // An empty listener makes the bar consume taps so they do not fall through to the grid.
        animatingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Share and message start invisible; later steps reveal them depending on ownership,
        // username and mutual-follow status.
        shareprofile = (ImageView) view.findViewById(R.id.imageView_shareuserprofile);
        shareprofile.setVisibility(View.INVISIBLE);
        shareprofile.setOnClickListener(this);
        shareprofile.setOnTouchListener(new PressedStateOnTouchListener(shareprofile.getAlpha()));
        directMessage = (ImageView) view.findViewById(R.id.imageView_dm);
        directMessage.setVisibility(View.INVISIBLE);
        directMessage.setOnClickListener(this);
        directMessage.setOnTouchListener(new PressedStateOnTouchListener(shareprofile.getAlpha()));

        containerDirectMessage = view.findViewById(R.id.container_direct_message);
        ivDirectMessage = (ImageView) view.findViewById(R.id.imageView_direct_message);
        ivMsgIndicator = (TextView) view.findViewById(R.id.msg_indicator);
        // The inbox icon inside the message container is always visible; setDirectMessage and the
        // ownership check below control the whole container.
        ivDirectMessage.setVisibility(View.VISIBLE);
        ivDirectMessage.setOnClickListener(this);
        ivDirectMessage.setOnTouchListener(new PressedStateOnTouchListener(ivDirectMessage.getAlpha()));

        pnlWishbone = view.findViewById(R.id.PnlWishboneCount);
        profilePhoto = (ImageView) view.findViewById(R.id.profilePic);
        profileName = (TextView) view.findViewById(R.id.textview_header);
        mImageViewVerified = (ImageView) view.findViewById(R.id.iv_verified);
        followerCount = (TextView) view.findViewById(R.id.txtfollowerCount);
        wishboneCount = (TextView) view.findViewById(R.id.txtWishboneCount);

        followingCount = (TextView) view.findViewById(R.id.txtfollowingCount);

        pnlFollowing = view.findViewById(R.id.PnlfollowingCount);
        pnlFollowing.setOnClickListener(this);
        pnlFollower = view.findViewById(R.id.PnlfollowerCount);
        pnlFollower.setOnClickListener(this);

        progressBarProfile = (ProgressBar) view.findViewById(R.id.progressBarProfile);


        // Usernames are shown with an "@" prefix; an empty username leaves the previous text in
        // place.
        if (!TextUtils.isEmpty(profileData.getUsername()))
            profileName.setText("@" + profileData.getUsername());

        if (profileData.isVerified()) {
            mImageViewVerified.setVisibility(View.VISIBLE);
        } else {
            mImageViewVerified.setVisibility(View.GONE);
        }
        followerCount.setText(Utility.formatNumber(profileData.getFollowerCount()));
        followingCount.setText(Utility.formatNumber(profileData.getFollowingCount()));


        /**
         * Load profile Picture.
         */
        String avatarUrl = profileData.getAvatar();
        String coverUrl = profileData.getCoverPicUrl();
        // The avatar URL is requested at 70dp by 70dp. If loading fails and the activity is still
        // alive, the default_url image is shown instead.
        VolleyManager.getInstance().getImageLoader(getActivity()).displayImage(Utility.getProfileImageUrl(avatarUrl, Utility.dpToPixel(70, getResources()), Utility.dpToPixel(70, getResources())), profilePhoto, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (getActivity() != null && !getActivity().isFinishing())
                    VolleyManager.getInstance().getImageLoader(getActivity()).displayImage(getString(R.string.default_url), profilePhoto);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        /**
         * Load cover picture.
         */
        ImageView profileBluredCover = (ImageView) view.findViewById(R.id.imageView_blurcover);
        // The cover loads with the same options but without a failure fallback.
        VolleyManager.getInstance().getImageLoader(getActivity()).displayImage(coverUrl, profileBluredCover, displayImageOptions);

        imageView_moreOption = (ImageView) view.findViewById(R.id.imageView_moreOption);
        imageView_moreOption.setOnClickListener(this);


        editProfile = ((TextView) view.findViewById(R.id.editProfile));
        editProfile.setOnTouchListener(new PressedStateOnTouchListener(editProfile.getAlpha()));
        editProfile.setOnClickListener(this);
        TextView profileBio = (TextView) view.findViewById(R.id.biodata);
        TextView profileLink = (TextView) view.findViewById(R.id.link);

        // On one's own profile the share button sits at the parent's right edge and the
        // more-options button is hidden. On another profile, passing 0 to addRule removes
        // ALIGN_PARENT_RIGHT, and share is placed left of more-options.
        if (isMyProfile) {
            animatingBar.findViewById(R.id.imageView_share).setVisibility(View.VISIBLE);
            imageView_moreOption.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) (shareprofile.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            animatingBar.findViewById(R.id.imageView_share).setVisibility(View.GONE);
            imageView_moreOption.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams shareLayoutParams = (RelativeLayout.LayoutParams) shareprofile.getLayoutParams();
            shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            shareLayoutParams.addRule(RelativeLayout.LEFT_OF, imageView_moreOption.getId());
            shareprofile.setLayoutParams(shareLayoutParams);
        }

        mMutualListHandler = new MutualListHandler();

        if (!isMyProfile && !shouldBlock) {
            // The message button for another user appears only after two async checks: a mutual
            // follow, then a non-empty follow status. directMessage is read when the callback
            // fires, so it targets the container bound most recently.
            mMutualListHandler.isMutualFollower(profileData.getId(), new MutualListHandler.onMutualListFetchListener() {
                @Override
                public void onFetchComplete(boolean isMutualFollower) {

                    if (isMutualFollower) {
                        FollowUnFollowManager.getInstance().getFollowerStatus(Utility.getUID(), userId, 39, new FollowUnFollowManager.FollowerStatusListener() {
                            @Override
                            public void onFollowStatusReceived(Object statusObject) {
                                if (statusObject != null && !TextUtils.isEmpty(statusObject.toString())) {
                                    if (directMessage != null) {
                                        directMessage.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        ImageView imageViewBack = (ImageView) view.findViewById(R.id.imageView_back);
        // On one's own profile the header's back button becomes a settings gear, the bar's back
        // button is hidden, and the screen view is logged as "My Wishbone Screen"; otherwise it
        // stays a back arrow and "User Wishbone Screen" is logged.
        if (isMyProfile) {
            imageViewBack.setImageResource(R.drawable.setting_gear);
            imageViewBack.setContentDescription(getString(R.string.text_settings));
            if (animatingBar != null && animatingBar.findViewById(R.id.imageView_back) != null)
                animatingBar.findViewById(R.id.imageView_back).setVisibility(View.GONE);
            if (getActivity() != null) {
                Utility.sendScreenView((WishboneApplicaiton) getActivity().getApplication(), "My Wishbone Screen");
            }
        } else {
            imageViewBack.setImageResource(R.drawable.image_back);
            if (animatingBar != null && animatingBar.findViewById(R.id.imageView_back) != null)
                animatingBar.findViewById(R.id.imageView_back).setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                Utility.sendScreenView((WishboneApplicaiton) getActivity().getApplication(), "User Wishbone Screen");
            }
        }
        imageViewBack.setOnClickListener(this);
        // The message container is shown for the owner here; setDirectMessage later hides it again
        // when the session disables direct messages.
        if (isMyProfile) {
            containerDirectMessage.setVisibility(View.VISIBLE);
        } else {
            containerDirectMessage.setVisibility(View.GONE);
        }

        // Owners without the "real_user" flag see the create-profile prompt; everyone else has it
        // hidden.
        if (isMyProfile && !PreferencesManager.getBooleanValueForKey(getActivity(), "real_user"))
            mContainerCreateProfile.setVisibility(View.VISIBLE);
        else
            mContainerCreateProfile.setVisibility(View.GONE);

        // Bio and link are hidden when null or only whitespace, e.g. a bio of "  " hides the
        // field.
        if (profileData.getBio() != null && !profileData.getBio().trim().isEmpty()) {
            profileBio.setVisibility(View.VISIBLE);
            profileBio.setText(profileData.getBio());
        } else {
            profileBio.setVisibility(View.GONE);
        }

        if (profileData.getLink() != null && !profileData.getLink().trim().isEmpty()) {
            profileLink.setVisibility(View.VISIBLE);
            profileLink.setText(profileData.getLink());
        } else {
            profileLink.setVisibility(View.GONE);
        }

        // Keeps the bar above the rebuilt header.
        animatingBar.bringToFront();
        if (!TextUtils.isEmpty(profileData.getUsername()))
            profileNameInBar.setText("@" + profileData.getUsername());
        // The button text "Edit Profile" is the exact string onClick matches to open
        // EditProfileActivity. The owner also gets long-press delete on the grid and a visible
        // share button.
        if (isMyProfile) {
            editProfile.setText("Edit Profile");
            pnlWishbone.setOnClickListener(null);
            shareprofile.setVisibility(View.VISIBLE);
            ((TextView) animatingBar.findViewById(R.id.editProfile)).setVisibility(View.GONE);
            if (gridView_mywishbones != null) {
                gridView_mywishbones.setOnItemLongClickListener(this);
            }

        } else {
            // Another user's profile cannot be shared without a username, so share stays invisible
            // then.
            gridView_mywishbones.setOnItemLongClickListener(null);
            if (profileData.getUsername() == null) {
                shareprofile.setVisibility(View.INVISIBLE);
            } else {
                shareprofile.setVisibility(View.VISIBLE);
            }


            // Tapping the card count opens the user's feed; the owner's panel has no listener.
            pnlWishbone.setOnClickListener(this);
            final TextView animationEditProfile = ((TextView) animatingBar.findViewById(R.id.editProfile));
            animationEditProfile.setVisibility(View.VISIBLE);

            animationEditProfile.setOnClickListener(this);

            if (isMyProfile) {
                animationEditProfile.setVisibility(View.GONE);
            }
            // The button is disabled while the follow status loads and re-enabled in the callback.
            // A blocked profile skips the request, so the button stays enabled for "Unblock".
            editProfile.setEnabled(true);
            if (!shouldBlock) {
                editProfile.setEnabled(false);
                // A non-empty status means following: its key is stored under
                // R.string.key_unfollow for the unfollow request, and the header and bar buttons
                // both read "Following". An empty status sets both to "+Follow". onClick branches
                // on these exact strings.
                FollowUnFollowManager.getInstance().getFollowerStatus(Utility.getUID(), userId, 39, new FollowUnFollowManager.FollowerStatusListener() {
                    @Override
                    public void onFollowStatusReceived(Object statusObject) {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        if (statusObject != null && !TextUtils.isEmpty(statusObject.toString())) {
                            FollowStatus statusLoaded = new Gson().fromJson(statusObject.toString(), FollowStatus.class);
                            editProfile.setTag(R.string.key_unfollow, statusLoaded.getKey());
                            editProfile.setText("Following");
                            editProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.following_tick), null);
                            editProfile.setBackgroundColor(getResources().getColor(R.color.main));
                            editProfile.setTextColor(Color.parseColor("#4C4C4C"));
                            editProfile.setBackgroundResource(R.drawable.rounded_corner_editprofile);
                            editProfile.setPadding(fiveDP + fiveDP, fiveDP, fiveDP + fiveDP, fiveDP);
                            animationEditProfile.setText("Following");
                            animationEditProfile.setTag(R.string.key_unfollow, statusLoaded.getKey());
                            animationEditProfile.setBackgroundResource(R.drawable.rounded_corner_editprofile);
                            animationEditProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.following_tick), null);
                            animationEditProfile.setTextColor(Color.parseColor("#4C4C4C"));
                            animationEditProfile.setPadding(fiveDP + fiveDP, fiveDP, fiveDP + fiveDP, fiveDP);

                        } else {
                            editProfile.setText("+Follow");
                            editProfile.setBackgroundResource(R.drawable.border_follow_white);
                            editProfile.setTextColor(Color.WHITE);
                            editProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            editProfile.setPadding(fiveDP + fiveDP, fiveDP, fiveDP + fiveDP, fiveDP);
                            animationEditProfile.setText("+Follow");
                            animationEditProfile.setBackgroundResource(R.drawable.border_follow_white);
                            animationEditProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            animationEditProfile.setTextColor(Color.WHITE);
                            animationEditProfile.setPadding(fiveDP + fiveDP, fiveDP, fiveDP + fiveDP, fiveDP);
                        }
                        editProfile.setEnabled(true);
                    }
                });
            }
            // A blocked profile hides the bar, share and message buttons. If this user has
            // blacklisted the viewer, the block icon and messages are hidden; otherwise the button
            // reads "Unblock", which onClick handles.
            if (shouldBlock) {
                animatingBar.setVisibility(View.GONE);
                shareprofile.setVisibility(View.GONE);
                directMessage.setVisibility(View.GONE);
                if (BlackListHandler.getInstance().isUserBlackListedMe(userId)) {
                    view.findViewById(R.id.blockIcon).setVisibility(View.GONE);
                    view.findViewById(R.id.userBLock).setVisibility(View.GONE);
                    view.findViewById(R.id.userblockMessage).setVisibility(View.GONE);
                } else {
                    editProfile.setText("Unblock");
                    editProfile.setBackgroundResource(R.drawable.border_follow_white);
                    editProfile.setTextColor(Color.WHITE);
                    editProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    editProfile.setPadding(fiveDP + fiveDP, fiveDP, fiveDP + fiveDP, fiveDP);
                }

            }
        }


    }


    /**
     * Updates the create-profile prompt, then loads cards unless there is no profile id, or cards
     * are already present and no reload is forced. For example, a visible tab with 24 cards and
     * isForce false returns without a request.
     */
    public void refresh() {
        makeEmptyStateVisible();
        try {
            if (profile_auth_token == null || profile_auth_token.isEmpty() || (!isForce && userPostCardArrayList != null && userPostCardArrayList.size() > 0)) {
                return;
            }
            getMyWishboneCards(profile_auth_token, false, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Zero-based: page 0 maps to offset 0 and page 3 to 72.
     */
    private int getOffset(int page) {
        return page * PAGE_SIZE;
    }

    /**
     * Each time the fragment becomes visible to the user it refetches the profile, refreshes the
     * cards, and asks HomeActivity to show its navigation bar.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                getProfiledata(userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            refresh();
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).showNavBar();
            }
        }
    }

    /**
     * Zero-based index of the last requested page. A page-0 result replaces the loaded list
     * instead of extending it.
     */
    public int page = 0;

    /**
     * Tags crash reports with the UserFeed view and UF feed type, then pushes UsersFeedFragment
     * with this profile's id, the start position and the card total. It only navigates when the
     * parent is a HolderFragment.
     */
    private void showUserFeedScreen(int position) {
        CrashlyticsEventManager.setViewName("UserFeed");
        CrashlyticsEventManager.setFeedType("UF");

        UsersFeedFragment fragment = new UsersFeedFragment();
        fragment.setUserId(profile_auth_token);
        fragment.setPosition(position);
        fragment.setTotalCount(usertotalCardSize);
        if(getParentFragment() instanceof HolderFragment) {
            ((HolderFragment)getParentFragment()).addFragment(fragment);
        }
    }

    /**
     * One dispatcher for every registered view, matched by id or by view identity in order, so
     * only the first matching branch runs. The editProfile branch decides by the button's current
     * text, which initData and its status callback set.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.imageView_back) {
            if (getActivity() == null) {
                return;
            }
            // On one's own profile this button is the settings gear and opens SettingsActivity
            // with the profile as JSON; otherwise it goes back.
            if (isMyProfile) {
                if (profileData == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                intent.putExtra("data_extra", new Gson().toJson(profileData));
                startActivity(intent);
            } else {
                getActivity().onBackPressed();
            }

        } else if (id == R.id.textView_createnew) {
            // Only accounts with the "real_user" flag may create a card; others get the username
            // or login alert.
            if (PreferencesManager.getBooleanValueForKey(v.getContext(), "real_user")) {
                Intent intent = new Intent(getActivity(), CreateOwnCardActivity.class);
                startActivityForResult(intent, 987);
            } else {
                showErrorAlert("You must have a username to create a card");
            }
        } else if (id == R.id.imageView_dm) {
            // Needs network access; the conversation is created with the shown profile's id.
            Utility.sendFlurryEvents("Start Direct Message from Profile Button");

            if (getActivity() != null) {
                if (Utility.isNetworkAvailable(getActivity())) {
                    if (profileData.getId() != null) {
                        createConversation(profileData.getId());
                    }
                } else {
                    Utility.showToast(getActivity(), getString(R.string.please_connect_to_network_), Toast.LENGTH_SHORT);
                }
            }
        } else if (id == R.id.editProfile) {
            if (profileData == null) {
                return;
            }
            TextView txt_editProfile = (TextView) v;
            // Labels map to actions: "Edit Profile" edits, "+Follow" follows, "Following"
            // unfollows, "Unblock" removes the block.
            if (txt_editProfile.getText().toString().equals("Edit Profile")) {
                Intent intentpp = new Intent(getActivity(),
                        EditProfileActivity.class);
                intentpp.putExtra("data_extra", new Gson().toJson(profileData));
                startActivityForResult(intentpp, 1234);
            } else if (txt_editProfile.getText().toString()
                    .equals("+Follow")) {
                if (shouldBlock) {
                    return;
                }
                // The session counter, Leanplum event, UserFollowedEvent and Flurry events are
                // recorded before the "real_user" check, so they also fire when the username alert
                // appears instead.
                SessionSummary.getinstance().increamentFollowsBy1();

                Utility.sendLeanPlumEvent("user_followed");
                EventBus.getDefault().post(new UserFollowedEvent());
                if (methodName != null) {
                    Map<String, String> myParams = new HashMap<>();
                    myParams.put("Method Found:", methodName);
                    Utility.sendFlurryEvents("Follow", myParams);
                    if (methodName.equals("Friend search"))
                        Utility.sendFlurryEvents("No of Clicks On Follow Button In FriendsProfile");
                    if (methodName.equals("From Feed"))
                        Utility.sendFlurryEvents("No of Clicks On Follow Button In FriendFeed  ");
                }
                if (PreferencesManager.getBooleanValueForKey(getActivity(), "real_user")) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(userId);
                    try {
                        showProgress("Following...");
                        sendListToServer(true, list, null);//follow
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorAlert("You must have a username set before you can follow somebody");
                }
            } else if (txt_editProfile.getText().toString()
                    .equals("Following")) {
                if (profileData == null) {
                    return;
                }
                if (shouldBlock) {
                    return;
                }
                SessionSummary.getinstance().increamentUnFollowsBy1();

                // The unfollow key comes from the button tag that the follow-status callback
                // stored.
                ArrayList<FollowersFollowingFragment.UnfollowModel> list = new ArrayList<>();
                FollowersFollowingFragment.UnfollowModel unfollowModel = new FollowersFollowingFragment.UnfollowModel();
                unfollowModel.uid = userId;
                unfollowModel.unfollow_key = (String) txt_editProfile.getTag(R.string.key_unfollow);
                list.add(unfollowModel);
                // Hiding the message button and dropping the user from the mutual cache makes the
                // next bind check the mutual status again.
                if (directMessage != null) {
                    directMessage.setVisibility(View.GONE);
                    if (mMutualListHandler != null) {
                        mMutualListHandler.removeFromCache(userId);
                    }
                }
                try {
                    showProgress("Unfollowing...");
                    sendListToServer(false, null, list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (txt_editProfile.getText().toString().equals("Unblock")) {
                // After removal, isForce with loadCards reloads cards from page 0, and onResume
                // recomputes shouldBlock and redraws the panels.
                showProgress("Please wait...");
                BlackListHandler.getInstance().removeFromBlackList(profileData.getId(), new BlackListHandler.OnAPIListener() {
                    @Override
                    public void onCallback() {
                        isForce = true;
                        loadCards();
                        onResume();
                        closeProgress();
                    }
                });
            }
        } else if (id == R.id.PnlfollowerCount || id == R.id.PnlfollowingCount) {// followerList
            // Mode 1 lists followers and mode 2 lists following. A zero count opens a hint dialog
            // on one's own profile and returns without navigating for any profile.
            if (shouldBlock) {
                return;
            }
            if (profileData == null) {
                return;
            }
            int mode = 0;
            if (id == R.id.PnlfollowerCount) {
                mode = 1;
                if (profileData.getFollowerCount() <= 0) {
                    if (isMyProfile) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("No followers yet?");
                        builder.setMessage("The easiest way to get followers is by following other people")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    return;
                }

            } else {
                mode = 2;
                if (profileData.getFollowingCount() <= 0) {
                    if (isMyProfile) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Not following anyone yet?");
                        builder.setMessage("Try Searching your friends’ names or follow one of our recommendations")
                                .setCancelable(false)
                                .setPositiveButton("Find Friends", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.dismiss();
                                        if(getParentFragment() instanceof HolderFragment) {
                                            ((HolderFragment)getParentFragment()).addFragment(new NewFindFriendsFragment());
                                        }
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    return;
                }
            }
            // Without a profile id, the stored token_verifier identifies whose list to show.
            String authToken = profile_auth_token;
            if (authToken == null) {
                authToken = PreferencesManager.getValueForKey("token_verifier");
            }
            FollowersFollowingFragment fragment = new FollowersFollowingFragment();
            fragment.setMode(mode);
            fragment.setAuth(authToken);
            if(getParentFragment() instanceof HolderFragment) {
                ((HolderFragment)getParentFragment()).addFragment(fragment);
            }
        } else if (id == R.id.PnlWishboneCount) {
            // Opens the feed at position 1 only for another user. profile_auth_token must be
            // non-null here because equals is called on it.
            if (shouldBlock) {
                return;
            }
            String loginToken = Utility.getUID();
            if (loginToken == null) {
                loginToken ="";
            }
            if(!profile_auth_token.equals(loginToken)){
                showUserFeedScreen(1);
            }
        } else if (v == shareprofile || id == R.id.imageView_share || id == R.id.share) {
            ((HomeActivity) getActivity()).dismissSheet();
            // The sheet is dismissed before the checks, since this branch also handles the sheet's
            // share row.
            if (shouldBlock) {
                return;
            }
            if (profileData == null) {
                return;
            }
            if (SavedResponseData.session == null || SavedResponseData.session.getParams() == null) {
                return;
            }
            Intent intent;
            // The session parameter chooses between the contacts screen and the share screen as
            // the target.
            if (SavedResponseData.session.getParams().isShowContactsScreen()) {
                intent = new Intent(getActivity(), ReadContactsActivity.class);
            } else {
                intent = new Intent(getActivity(), ShareOwnCardActivity.class);
            }
            if (profileData.getUsername() != null) {
                // The profile is wrapped in a PostCard for the share screens: the username as
                // label, the profile id parsed as a long, a sprited_image item with the avatar,
                // and a share_image item with the profile URL when present. A non-numeric id makes
                // Long.parseLong throw NumberFormatException.
                PostCard card = new PostCard();
                if (isMyProfile) {
                    intent.putExtra(ReadContactsActivity.EXTRA_EVENT_LOCATION, "My Profile");
                } else {
                    intent.putExtra(ReadContactsActivity.EXTRA_EVENT_LOCATION, "Friend's Profile");
                }
                card.setLabel(new String[]{profileData.getUsername()});
                card.setId(Long.parseLong(profileData.getId()));
                PostMedia media1 = new PostMedia();
                PostMedia media2 = new PostMedia();
                media1.setType("sprited_image");
                ArrayList<PostMedia> list = new ArrayList<>();
                media1.setUrl(profileData.getAvatar());
                media2.setType("share_image");
                if (!TextUtils.isEmpty(profileData.getProfileUrl())) {
                    media2.setUrl(profileData.getProfileUrl());
                }
                list.add(media1);
                list.add(media2);
                card.setMedia(list);
                card.setType("");
                // The same card JSON is sent under both share_data and sharetext.
                intent
                        .putExtra("share_data",
                                new Gson().toJson(card)
                        );
                intent
                        .putExtra("sharetext",
                                new Gson().toJson(card)
                        );
                intent
                        .putExtra("shareProfile", true);
                intent
                        .putExtra("user_id",
                                profileData.getId()
                        );
                intent.putExtra("Share Type", "profile");
                startActivity(intent);
            } else {
                showErrorAlert("You must have a username before you can share profile");
            }
        } else if (id == R.id.imageView_direct_message) {
            if(getParentFragment() instanceof HolderFragment) {
                ((HolderFragment)getParentFragment()).addFragment(new InboxFragment());
            }
        } else if (id == R.id.iv_settings) {
            if (profileData == null) {
                return;
            }
            Intent intenttt = new Intent(getActivity(), SettingsActivity.class);
            intenttt.putExtra("data_extra", new Gson().toJson(profileData));
            startActivity(intenttt);
        } else if (id == R.id.tv_sign_up_now) {
            // Sign-up asks HomeActivity to reload the user's own profile data, with the spinner
            // shown meanwhile.
            if (getActivity() instanceof HomeActivity) {
                try {
                    showProgress("Please wait...");
                    ((HomeActivity) getActivity()).getMyProfiledata(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.tv_already_user) {
            // Goes straight to the login branch of getMyWishboneCards.
            try {
                getMyWishboneCards(PreferencesManager.getValueForKey("token_verifier"), false, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.block) {
            ((HomeActivity) getActivity()).dismissSheet();

            // The sheet's block row toggles: a blocked profile is unblocked and the message button
            // reappears; otherwise the user is blacklisted and it is hidden. Both callbacks force
            // a reload from page 0, rerun onResume and hide the spinner.
            if (shouldBlock) {
                if (directMessage != null) {
                    directMessage.setVisibility(View.VISIBLE);
                }
                showProgress("Please wait...");
                BlackListHandler.getInstance().removeFromBlackList(profileData.getId(), new BlackListHandler.OnAPIListener() {
                    @Override
                    public void onCallback() {
                        isForce = true;
                        loadCards();
                        onResume();
                        closeProgress();
                    }
                });
            } else {
                if (directMessage != null) {
                    directMessage.setVisibility(View.GONE);
                }
                showProgress("Please wait..");
                BlackListHandler.getInstance().addToBlackList(profileData.getId(), new BlackListHandler.OnAPIListener() {
                    @Override
                    public void onCallback() {
                        isForce = true;
                        loadCards();
                        onResume();
                        closeProgress();
                    }
                });
            }

        } else if(v.getId() == R.id.followUser){
            ((HomeActivity) getActivity()).dismissSheet();

            // The sheet's label reads "Follow" or "Unfollow", set by the status callback in the
            // more-options branch; before that callback arrives, neither branch matches.
            if(((TextView)v.findViewById(R.id.MpFollowUser)).getText().toString().equals("Follow")){
                if (shouldBlock){
                    return;
                }
                SessionSummary.getinstance().increamentFollowsBy1();

                if (PreferencesManager.getBooleanValueForKey(getActivity(), "real_user")) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(userId);
                    try {
                        showProgress("Following...");
                        sendListToServer(true, list, null);//follow;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorAlert("You must have a username set before you can follow somebody");
                }
            }else if(((TextView)v.findViewById(R.id.MpFollowUser)).getText().toString().equals("Unfollow")){
                if (profileData == null) {
                    return;
                }
                if (shouldBlock) {
                    return;
                }
                SessionSummary.getinstance().increamentUnFollowsBy1();
                ArrayList<FollowersFollowingFragment.UnfollowModel> list = new ArrayList<>();
                FollowersFollowingFragment.UnfollowModel unfollowModel = new FollowersFollowingFragment.UnfollowModel();
                unfollowModel.uid = userId;
                unfollowModel.unfollow_key = (String) ((TextView)v.findViewById(R.id.MpFollowUser)).getTag(R.string.key_unfollow);
                list.add(unfollowModel);
                try {
                    showProgress("Unfollowing...");
                    sendListToServer(false, null, list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else if (v.getId() == R.id.reportthispost){
            ((HomeActivity) getActivity()).dismissSheet();
            // The target and actor ids both carry the global_user_id prefix, and the screen slides
            // up over a stationary activity.
            Intent reportspamintent = new Intent(getActivity(), ReportCommentActivity.class);
            reportspamintent.putExtra("targetID", getString(R.string.global_user_id) + profileData.getId());
            reportspamintent.putExtra("actorID", getString(R.string.global_user_id) + Utility.getUID());
            getActivity().startActivityForResult(reportspamintent,REQUEST_CODE_REPORTSPAM);
            getActivity().overridePendingTransition(R.anim.animationactivity_slideinup, R.anim.animationactivity_stay);
        } else if(v == imageView_moreOption){
            if (profileData == null) {
                return;
            }
            // Builds the bottom-sheet menu for another user's profile and routes its share, block,
            // follow and report rows back to onClick. The follow row is labelled asynchronously,
            // and a blocked profile shows only unblock and report.
            View multipurposeview = getActivity().getLayoutInflater().inflate(R.layout.slide_option_multipurposebutton,null);

            multipurposeview.findViewById(R.id.share).setOnClickListener(this);
            LinearLayout block = (LinearLayout) multipurposeview.findViewById(R.id.block);
            block.setOnClickListener(this);
            TextView blockText = (TextView) multipurposeview.findViewById(R.id.Mpblock);

            multipurposeview.findViewById(R.id.viewprofile).setVisibility(View.GONE);
            multipurposeview.findViewById(R.id.progressBar).setVisibility(View.GONE);
            multipurposeview.findViewById(R.id.progressBar).setVisibility(View.GONE);

            LinearLayout followuser = (LinearLayout) multipurposeview.findViewById(R.id.followUser);
            followuser.setOnClickListener(this);
            final ImageView imageviewFollowUser = (ImageView) multipurposeview.findViewById(R.id.imageviewFollowUser);
            final TextView MpFollowUser = (TextView) multipurposeview.findViewById(R.id.MpFollowUser);

            imageviewFollowUser.setVisibility(View.VISIBLE);

            // A non-empty status means the viewer follows the user: the row reads "Unfollow" and
            // keeps the unfollow key in its tag for the request.
            FollowUnFollowManager.getInstance().getFollowerStatus(Utility.getUID(), userId, 39, new FollowUnFollowManager.FollowerStatusListener() {
                @Override
                public void onFollowStatusReceived(Object statusObject) {
                    if (statusObject != null && !TextUtils.isEmpty(statusObject.toString())) {
                        FollowStatus followStatus = new Gson().fromJson(statusObject.toString(), FollowStatus.class);
                        MpFollowUser.setTag(R.string.key_unfollow,followStatus.getKey());
                        imageviewFollowUser.setImageResource(R.drawable.unfollow);
                        MpFollowUser.setText("Unfollow");
                    } else {
                        imageviewFollowUser.setImageResource(R.drawable.follow_user);
                        MpFollowUser.setText("Follow");
                    }

                }
            });
            if(shouldBlock){
                blockText.setText("Unblock User");
                followuser.setVisibility(View.GONE);
                multipurposeview.findViewById(R.id.share).setVisibility(View.GONE);
                // When the other user has blacklisted the viewer, the block row is hidden too,
                // leaving only reporting.
                if (BlackListHandler.getInstance().isUserBlackListedMe(profileData.getId())) {
                    multipurposeview.findViewById(R.id.block).setVisibility(View.GONE);
                }
            }
            else {
                blockText.setText("Block User");
            }
            multipurposeview.findViewById(R.id.reportthispost).setOnClickListener(this);
            ((TextView)multipurposeview.findViewById(R.id.Mpreportthispost)).setText("Report User");
            ((HomeActivity) getActivity()).showMultiPurposeMenu(multipurposeview);
        }

    }

    /**
     * Creates a conversation between the shown user and the logged-in user, both addressed with
     * the global_user_id prefix, with the other user listed first. On success it strips the
     * prefixes and opens ChatServiceFragment, marked as subscribed and new, then subscribes the
     * user. On failure it shows a toast.
     */
    private void createConversation(String userId) {
        showProgress("Please wait...");
        final List<String> participants = new ArrayList<>();
        participants.add(getString(R.string.global_user_id) + userId);
        participants.add(getString(R.string.global_user_id) + Utility.getUID());

        // With two participants the event reads "Number Of Conversations With 2 Users".
        String eventlable = "Number Of Conversations With " + participants.size() + " Users";
        Utility.sendFlurryEvents(eventlable);
        ScimoMessaging.createConversation(participants, new Callback<Conversation>() {
            @Override
            public void done(Conversation conversation, SciMoError error) {
                // Returns if the fragment has been detached, before any view or resource is
                // touched.
                if (!isAdded())
                    return;
                if (conversation != null && conversation != null && conversation.getConversationId() != null) {
                    String conversationId = conversation.getConversationId();
                    Utility.sendFlurryEvents("Number of Conversations");
                    Utility.sendGAEvent(getString(R.string.text_direct_messages), "Number of Conversations");
                    closeProgress();
                    String[] recipient = participants.toArray(new String[participants.size()]);
                    for (int i = 0; i < participants.size(); i++) {
                        // split treats the prefix as a regular expression. For a prefixed id,
                        // index 0 is the empty text before the prefix and index 1 is the raw id,
                        // e.g. 42.
                        recipient[i] = participants.get(i).split(getString(R.string.global_user_id))[1];
                    }
                    ChatServiceFragment fragment = new ChatServiceFragment();
                    fragment.setConversation_id(conversationId);
                    fragment.setRecipient(recipient);
                    fragment.setIsSubscribed(1);
                    fragment.setIsNewGroup(true);
                    String groupName = null;
                    // The text "null" counts as no name. A real name is URL-decoded, e.g.
                    // "My%20Group" becomes "My Group", and it stays as received if decoding
                    // throws.
                    if (conversation.getName() != null && !conversation.getName().equals("null")) {
                        groupName = conversation.getName();
                    }
                    if (groupName != null) {
                        try {
                            groupName = URLDecoder.decode(groupName, "UTF-8");
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                    }
                    fragment.setUsername(TextUtils.isEmpty(groupName) ? "" : groupName);
                    fragment.setInvovledUserDetailsResponse("");
                    if(getParentFragment() instanceof HolderFragment) {
                        ((HolderFragment)getParentFragment()).addFragment(fragment);
                        updateSubscriptionstate(1,conversationId);
                    }
                } else {
                    closeProgress();
                    Utility.showToast(getActivity(), "Could not start the conversation. Please try again...", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Asks before deleting. On confirm it sends the delete request and removes the card from the
     * adapter without waiting for the server. It shows the empty panel when the grid's adapter has
     * at most one item, then lowers the total and redraws when the count label exists.
     */
    private void showAlertToDelete(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete this?")
                .setCancelable(false)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        PostCard postCard = (PostCard) view.getTag();
                        try {
                            deleteMyWishboneCard(postCard.getId() + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (adapter != null)
                            adapter.removeItem(postCard);
                        if (gridView_mywishbones.getAdapter().getCount() <= 1) {
                            view_noCards.setVisibility(View.VISIBLE);
                        }
                        if (wishboneCount != null) {
                            usertotalCardSize--;
                            drawGridView();
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Returning true consumes the long press, so the tap listener does not also open the feed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        PostCard postCard = (PostCard) view.getTag();
        if (postCard != null) {
            showAlertToDelete(view);
        }
        return true;
    }

    /**
     * Kept as a field so the dialog's button listeners can dismiss it; each showErrorAlert call
     * replaces it.
     */
    AlertDialog alert;

    /**
     * Shows the username dialog with the given message. "Pick Username" runs the username flow,
     * "Log In" runs the login flow, and "Later" only dismisses it.
     */
    private void showErrorAlert(String message) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.dialog_options_username, null);
        dialogBuilder.setView(dialogView);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message);
        messageTextView.setText(message);
        TextView shareOnNetwork = (TextView) dialogView.findViewById(R.id.loginsamenumber);
        shareOnNetwork.setText("Pick Username");
        TextView shareOnMessages = (TextView) dialogView.findViewById(R.id.logindiffnumber);
        shareOnMessages.setText("Log In");
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        cancel.setText("Later");
        shareOnNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alert.dismiss();
                    getMyWishboneCards(PreferencesManager.getValueForKey("token_verifier"), true, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        shareOnMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alert.dismiss();
                    getMyWishboneCards(PreferencesManager.getValueForKey("token_verifier"), false, true);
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
        alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * A result carrying a profile_auth_token extra switches the shown profile id; userId is left
     * unchanged. Otherwise a successful EditProfileActivity result (code 1234) is passed on as
     * RESULT_OK to the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getStringExtra("profile_auth_token") != null) {
            profile_auth_token = data.getStringExtra("profile_auth_token");
        } else if (requestCode == 1234 && resultCode == getActivity().RESULT_OK) {
            getActivity().setResult(getActivity().RESULT_OK);
        }
    }

    /**
     * Handles only results with id 34 while attached. A conversation_id opens ChatServiceFragment,
     * with the name read from the response's name field.
     */
    @Override
    public void onSuccess(int id, JSONObject jsonObject) {
        if (id == 34 && getActivity() != null) {
            if (jsonObject != null) {
                try {
                    if (jsonObject.has("conversation_id")) {
                        if (jsonObject.getString("conversation_id") != null) {
                            String conversationid = jsonObject.getString("conversation_id");
                            Utility.sendFlurryEvents("Number of Conversations");
                            Utility.sendGAEvent(getString(R.string.text_direct_messages), "Number of Conversations");
                            if (profileData == null) {
                                closeProgress();
                                return;
                            }
                            closeProgress();
                            // Insertion order puts the shown user first and the logged-in user
                            // second. Equal ids would share one key, leaving a single recipient.
                            Map<String, String> map = new LinkedHashMap<String, String>();
                            map.put(profileData.getId(), profileData.getUsername());
                            map.put(Utility.getUID(), "");
                            String[] recipient = map.keySet().toArray(new String[map.size()]);
                            ChatServiceFragment fragment = new ChatServiceFragment();
                            fragment.setConversation_id(conversationid);
                            fragment.setRecipient(recipient);
                            fragment.setIsSubscribed(1);
                            fragment.setIsNewGroup(true);
                            String groupName = null;
                            try {
                                if (jsonObject.has("name") && (jsonObject.getString("name") != null) && (!jsonObject.getString("name").equals("null"))) {
                                    groupName = jsonObject.getString("name");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (groupName != null) {
                                try {
                                    groupName = URLDecoder.decode(groupName, "UTF-8");
                                } catch (UnsupportedEncodingException ex) {
                                    ex.printStackTrace();
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            fragment.setUsername(TextUtils.isEmpty(groupName) ? "" : groupName);
                            fragment.setInvovledUserDetailsResponse("");
                            if(getParentFragment() instanceof HolderFragment) {
                                ((HolderFragment)getParentFragment()).addFragment(fragment);
                                updateSubscriptionstate(1,conversationid);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets this user's subscription state on the conversation; the callback ignores the result and
     * any error.
     */
    private void updateSubscriptionstate(final int state, String conversationId) {
        ScimoMessaging.updateSubscriptionState(conversationId, getString(R.string.global_user_id) + Utility.getUID(), state, new Callback<Void>() {
            @Override
            public void done(Void aVoid, SciMoError error) {
            }
        });
    }

    @Override
    public void onSuccess(int id, String json) {

    }

    @Override
    public void onSuccess(int id, JSONArray jsonArray) {

    }

    /**
     * A failed request with id 34 only hides the spinner.
     */
    @Override
    public void onFailure(int id, VolleyError error) {
        if (id == 34 && getActivity() != null) {
            closeProgress();
        }
    }

    protected void parseResponse(MyWishbone responseModel) {

    }

    /**
     * Returns the profile id set by setAuthToken, or the one replaced by getMyWishboneCards or
     * onActivityResult.
     */
    public String getAuthToken() {
        return profile_auth_token;
    }
}
