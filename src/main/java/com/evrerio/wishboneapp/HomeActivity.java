/*
 * Hosts the logged-in app in a non-swiping ViewPager whose four pages are HolderFragment stacks,
 * switched only through the nav bar. onCreate fires a session check and a flag-type fetch, and
 * their callbacks store the results in static holders and refresh the screens on top of each tab.
 * Back presses, activity results and deep-link targets are all routed to the holder of the open
 * tab. A single bottom-sheet container is reused for every menu, and the background view's
 * visibility marks whether it is open.
 */
package com.evrerio.wishboneapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrerio.wishbone.CustomUI.ConditionalViewPager;
import com.evrerio.wishbone.adsdk.RewardVideoManager;
import com.evrerio.wishbone.entity.CommentFlagModel;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.dataManagers.ProfileManager;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;
import com.evrerio.wishboneapp.fragments.DozenFeedFragment;
import com.evrerio.wishboneapp.fragments.FeedFragment;
import com.evrerio.wishboneapp.fragments.FriendsFeedFragment;
import com.evrerio.wishboneapp.fragments.NewFindFriendsFragment;
import com.evrerio.wishboneapp.fragments.SingleFeedFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub after login: a pager of four tabs (dozen, community, friends, own profile), each a
 * HolderFragment that stacks its child screens, with the nav bar, the create button and a bottom
 * sheet shared by the action menus and the rewarded-video offer.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener, WebServiceCallback,
        RewardVideoManager.onRewardVideoManagerListener {
    /**
     * Shared with the video screens, so a mute choice made in one carries over to the others.
     */
    public static boolean muteVideo;
    /**
     * Set after the username is created; the next resume reloads the session and the profile.
     */
    public static boolean forcerefresh;
    /**
     * Set by the find-friends screen; going back to the friends feed then reloads it.
     */
    public static boolean isfriendfeedRfersh;

    private static final String TAG = "HomeActivity";
    /**
     * Pager positions, in the same order as the tabs array and the cases in
     * HomePagerAdapter.getItem.
     */
    private static final int TAB_DOZEN = 0;
    private static final int TAB_COMMUNITY = 1;
    private static final int TAB_FRIENDS = 2;
    private static final int TAB_PROFILE = 3;
    /**
     * Request ids passed to WebServiceManager so the shared callbacks can tell the session reply
     * from the flag types.
     */
    private static final int REQUEST_SESSION = 40;
    private static final int REQUEST_FLAG_TYPES = 41;

    private ConditionalViewPager viewPager;
    /**
     * Filled by instantiateItem as the pager builds or restores each page. An entry stays null
     * until then, hence the null checks wherever it is read.
     */
    private final HolderFragment[] holders = new HolderFragment[4];
    private View navBar;
    private View[] tabs;
    /**
     * The dimmed backdrop behind the sheet. Its visibility is the sheet's open flag, and tapping
     * it closes the sheet.
     */
    private View multiPurposeBackground;
    /**
     * Holds one menu view at a time; each show empties it before adding the new view.
     */
    private ViewGroup multiPurposeLayout;
    private RewardVideoManager rewardVideoManager;
    private ProgressDialog dialog;
    /**
     * Kept so showErrorAlert will not stack a second dialog, and so the dialog's buttons can
     * dismiss it.
     */
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        navBar = findViewById(R.id.navBar);
        tabs = new View[]{findViewById(R.id.tab_dozen), findViewById(R.id.tab_community),
                findViewById(R.id.tab_friends), findViewById(R.id.tab_profile)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.tab_create).setOnClickListener(this);
        multiPurposeBackground = findViewById(R.id.multiPurposeBackground);
        multiPurposeBackground.setOnClickListener(this);
        multiPurposeLayout = (ViewGroup) findViewById(R.id.multiPurposeLayout);

        viewPager = (ConditionalViewPager) findViewById(R.id.viewpager_home);
        // Swiping is off, so tab changes come only from changeViewpagerPage.
        viewPager.setAllowedSwipeDirection(ConditionalViewPager.SwipeDirection.none);
        // All four tabs stay alive, so each keeps its feed position and child screens.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        // The pager starts on page 0, so the dozen tab is marked to match.
        selectTab(TAB_DOZEN);

        loadSession();
        // The report screens list these flag types.
        new WebServiceManager().getFlagTypes(REQUEST_FLAG_TYPES, this);
        // Only on a fresh start, so recreating the activity does not open the target a second
        // time.
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            // Posted so the tabs are attached before a child screen is pushed onto one.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    openTarget(extras);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (forcerefresh) {
            // Cleared before the request, so the next resume does not repeat it.
            forcerefresh = false;
            loadSession();
        }
    }

    /**
     * Opens the screen an app link or notification asked for: "openProfile" or "openCard" with the
     * id in "target_id".
     */
    private void openTarget(Bundle extras) {
        // Missing extras or a missing target id mean a normal launch, and nothing is opened.
        if (extras == null || extras.getString("target_id") == null)
            return;
        String targetId = extras.getString("target_id");
        String action = extras.getString("action");
        Fragment fragment;
        // Action names are matched exactly; an unknown one opens nothing.
        if ("openProfile".equals(action)) {
            MyWishboneActivityFragment profile = new MyWishboneActivityFragment();
            profile.setAuthToken(targetId);
            fragment = profile;
        } else if ("openCard".equals(action)) {
            SingleFeedFragment card = new SingleFeedFragment();
            card.setPostId(targetId);
            fragment = card;
        } else {
            return;
        }
        // Pushed onto whichever tab is open. On a fresh launch that is the dozen tab, since
        // nothing has changed pages yet.
        HolderFragment holder = getCurrentHolder();
        if (holder != null && holder.isAdded())
            holder.addFragment(fragment);
    }

    private void loadSession() {
        // A JSONException here is only logged, and the check goes out with whatever was put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
            jsonObject.put("device_type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply comes back to onSuccess or onFailure under REQUEST_SESSION.
        new WebServiceManager().checkSession(REQUEST_SESSION, jsonObject, this);
    }

    @Override
    public void onSuccess(int requestID, JSONObject response) {
        // Flag types arrive as an array, so only the session reaches this method. A reply arriving
        // after the activity started finishing is dropped.
        if (requestID != REQUEST_SESSION || isFinishing())
            return;
        // Gson maps the whole reply onto WBSessionManager, which is published through the static
        // SavedResponseData.session. getMyProfiledata later reads it to choose the login screen.
        WBSessionManager session = new Gson().fromJson(response.toString(), WBSessionManager.class);
        SavedResponseData.session = session;
        session.saveStickersCount();
        session.saveUserNameandName();
        // The screens on top read the session when built, so they are brought up to date here.
        for (HolderFragment holder : holders) {
            Fragment top = holder == null ? null : holder.getActiveTopFragment();
            // Tabs not built yet, or whose top screen is not attached, are skipped.
            if (top == null || !top.isAdded())
                continue;
            if (top instanceof BaseFeedFragment) {
                ((BaseFeedFragment) top).updateMenu();
            } else if (top instanceof MyWishboneActivityFragment) {
                ((MyWishboneActivityFragment) top).refresh();
            }
        }
    }

    @Override
    public void onSuccess(int requestID, String response) {

    }

    @Override
    public void onSuccess(int requestID, JSONArray response) {
        // Stored statically in CommentFlagModel. Gson needs the TypeToken to know the list's
        // element type.
        if (requestID == REQUEST_FLAG_TYPES)
            CommentFlagModel.commentFlagTypes = new Gson().fromJson(response.toString(),
                    new TypeToken<ArrayList<CommentFlagModel.CommentFlagType>>() {
                    }.getType());
    }

    @Override
    public void onFailure(int requestID, VolleyError error) {
        // Covers both requests. A failure leaves the earlier static session and flag types
        // untouched.
        Log.e(TAG, "session request failed " + error);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_create) {
            // Only a user with the real_user preference may create a card; others get the username
            // dialog.
            if (PreferencesManager.getBooleanValueForKey(this, "real_user")) {
                // The result comes back to onActivityResult under this request code.
                startActivityForResult(new Intent(this, OverlayOptionActivity.class),
                        OverlayOptionActivity.REQUEST_CODE_OVERLAYOPTIONACTIVITY);
            } else {
                showErrorAlert("You must have a username to create a card");
            }
        } else if (v == multiPurposeBackground) {
            dismissSheet();
        } else {
            // Compares by reference against the four tab views. The loop index matches the pager
            // position.
            for (int tab = 0; tab < tabs.length; tab++) {
                if (v == tabs[tab]) {
                    // Tapping the open tab again goes back to its first screen.
                    if (viewPager.getCurrentItem() == tab) {
                        if (holders[tab] != null && holders[tab].isAdded())
                            holders[tab].popAllFragments();
                    } else {
                        changeViewpagerPage(tab);
                    }
                }
            }
        }
    }

    public void changeViewpagerPage(int page) {
        // false switches pages without the scroll animation. The nav-bar highlight is updated
        // alongside, since nothing else here updates it.
        viewPager.setCurrentItem(page, false);
        selectTab(page);
    }

    private void selectTab(int page) {
        for (int tab = 0; tab < tabs.length; tab++) {
            // The chosen tab is opaque and the others are dimmed to 40 percent.
            tabs[tab].setAlpha(tab == page ? 1f : 0.4f);
        }
    }

    private HolderFragment getCurrentHolder() {
        // May be null if the current page has not been instantiated yet.
        return holders[viewPager.getCurrentItem()];
    }

    public void showNavBar() {
        navBar.setVisibility(View.VISIBLE);
    }

    public void hideNavBar() {
        navBar.setVisibility(View.GONE);
    }

    /**
     * Shows the given menu view in the bottom sheet, replacing whatever it held.
     */
    public void showMultiPurposeMenu(View menuView) {
        // Ends a slide-out still running, so its end does not hide the new menu.
        multiPurposeLayout.clearAnimation();
        multiPurposeLayout.removeAllViews();
        multiPurposeLayout.addView(menuView);
        multiPurposeBackground.setVisibility(View.VISIBLE);
        multiPurposeLayout.setVisibility(View.VISIBLE);
        // Starts one full own height below its place and slides up into it over 200 ms.
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(200);
        multiPurposeLayout.startAnimation(slideIn);
    }

    /**
     * Delegates to dismissSheet.
     */
    public void slideMultiPurposeLayout() {
        dismissSheet();
    }

    /**
     * Slides the bottom sheet away; does nothing when it is not showing.
     */
    public void dismissSheet() {
        // The backdrop is hidden at once, so a second call during the slide returns here. The
        // container itself is hidden and emptied only when the slide ends.
        if (multiPurposeBackground.getVisibility() != View.VISIBLE)
            return;
        multiPurposeBackground.setVisibility(View.GONE);
        Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        slideOut.setDuration(200);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                multiPurposeLayout.setVisibility(View.GONE);
                multiPurposeLayout.removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        multiPurposeLayout.startAnimation(slideOut);
    }

    /**
     * Offers a rewarded video before the community feed; once one has been watched the feed
     * opens.
     */
    public void showRewardedVideoBottomSheet() {
        // Inflated with the container as parent only for its layout params; showMultiPurposeMenu
        // adds it.
        View sheet = LayoutInflater.from(this).inflate(R.layout.activity_home_reward_sheet, multiPurposeLayout, false);
        sheet.findViewById(R.id.textView_watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
                // Created on first use and reused. This activity becomes its listener at creation,
                // so onRewardVideoAdClosed only runs once the manager exists.
                if (rewardVideoManager == null) {
                    rewardVideoManager = new RewardVideoManager();
                    rewardVideoManager.setRewardVideoManagerListener(HomeActivity.this);
                }
                rewardVideoManager.showRewardedVideo();
            }
        });
        sheet.findViewById(R.id.textView_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        showMultiPurposeMenu(sheet);
    }

    @Override
    public void onRewardVideoAdClosed() {
        // Run on the UI thread because it touches the pager and the views. The manager is told the
        // video was shown before the community tab opens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardVideoManager.setRewardVideoShown(HomeActivity.this, true);
                changeViewpagerPage(TAB_COMMUNITY);
            }
        });
    }

    /**
     * Tells a user without a username what needs one, offering to pick a username or to log in.
     */
    public void showErrorAlert(String message) {
        // A dialog already showing is left as is, and the new message is dropped.
        if (alert != null && alert.isShowing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_options_username, null);
        builder.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.message)).setText(message);
        // The layout's views are reused with new labels: loginsamenumber picks a username and
        // logindiffnumber logs in.
        TextView textViewSame = (TextView) dialogView.findViewById(R.id.loginsamenumber);
        textViewSame.setText("Pick Username");
        TextView textViewDifferent = (TextView) dialogView.findViewById(R.id.logindiffnumber);
        textViewDifferent.setText("Log In");
        TextView textViewCancel = (TextView) dialogView.findViewById(R.id.cancel);
        textViewCancel.setText("Later");
        textViewSame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alert is assigned before show, so it is set by the time any button can be
                // tapped.
                alert.dismiss();
                try {
                    showProgress("Please wait...");
                    // false leads to the username screen; the Log In button passes true instead.
                    getMyProfiledata(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        textViewDifferent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                try {
                    showProgress("Please wait...");
                    getMyProfiledata(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Loads the own profile, then opens a login screen (redirecttologin true; which one depends on
     * the session flag) given the phone number, or username selection given the email.
     */
    public void getMyProfiledata(final boolean redirecttologin) throws JSONException {
        ProfileManager.getInstance().getUserProfile(Utility.getUID(), 1, new ProfileManager.ProfileLoadedListener() {
            @Override
            public void onProfileLoaded(Object data) {
                // Closes the spinner the dialog buttons opened before this call.
                closeProgress();
                if (redirecttologin) {
                    Intent intent;
                    // With no session, no params, or the flag off, the plain LoginActivity is
                    // used. Only a session whose params set the flag gets
                    // LoginWithUserNameActivity.
                    if (SavedResponseData.session == null || SavedResponseData.session.getParams() == null || !SavedResponseData.session.getParams().isShowFBTwitterOnLoginScreenAndroid()) {
                        intent = new Intent(HomeActivity.this, LoginActivity.class);
                    } else {
                        intent = new Intent(HomeActivity.this, LoginWithUserNameActivity.class);
                    }
                    // showcross and the loaded phone number are passed to whichever login screen
                    // opens.
                    intent.putExtra("showcross", true);
                    intent.putExtra("number", ProfileManager.getInstance().getPhoneNumber());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, UserNameActivity.class);
                    // An empty username plus the profile's email starts the selection from
                    // scratch.
                    intent.putExtra("username", "");
                    intent.putExtra("email", ProfileManager.getInstance().getEMail());
                    startActivity(intent);
                }
            }
        });
    }

    private void showProgress(String msg) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        // A call while the dialog is showing changes nothing, message included.
        if (!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(msg);
            dialog.show();
        }
    }

    private void closeProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A created card sends the user to the own profile. Other results, from screens the child
     * fragments started through this activity, go to the top screen of the open tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OverlayOptionActivity.REQUEST_CODE_OVERLAYOPTIONACTIVITY) {
            // Only RESULT_OK carrying refresh true switches to the own-profile tab. Either way,
            // this result is not passed on to any fragment.
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("refresh", false))
                changeViewpagerPage(TAB_PROFILE);
            return;
        }
        HolderFragment holder = getCurrentHolder();
        Fragment top = holder == null ? null : holder.getActiveTopFragment();
        // The result reaches the fragment on top of the open tab only if that fragment is still
        // attached; otherwise it is dropped.
        if (top != null && top.isAdded())
            top.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the bottom sheet first, then steps back through the open tab's child screens; only
     * from a tab's first screen does back leave the app.
     */
    @Override
    public void onBackPressed() {
        if (multiPurposeBackground.getVisibility() == View.VISIBLE) {
            dismissSheet();
            return;
        }
        HolderFragment holder = getCurrentHolder();
        // A back stack of one entry is the tab's first screen, so back then falls through to the
        // activity.
        if (holder != null && holder.isAdded() && holder.getChildFragmentManager().getBackStackEntryCount() > 1) {
            // Lists with unsent follow taps send them first and go back once they are saved.
            Fragment leaving = holder.getActiveTopFragment();
            if (leaving instanceof FollowersFollowingFragment && ((FollowersFollowingFragment) leaving).shouldsensResultToServer()) {
                ((FollowersFollowingFragment) leaving).saveUserAction();
                return;
            }
            if (leaving instanceof NewFindFriendsFragment && !((NewFindFriendsFragment) leaving).isFollowerListSent()) {
                ((NewFindFriendsFragment) leaving).sendList();
                return;
            }
            FragmentManager fragmentManager = holder.getChildFragmentManager();
            // Immediate, so findFragmentById already sees the screen now on top.
            fragmentManager.popBackStackImmediate();
            Fragment top = fragmentManager.findFragmentById(R.id.PnlRootHolder);
            // Keeps the holder's record in step, since onSuccess, onActivityResult and the next
            // back press all read getActiveTopFragment.
            holder.setActiveTopFragment(top);
            // The same screens that hide the nav bar when HolderFragment adds them.
            if (top instanceof NewFindFriendsFragment || top instanceof InboxFragment || top instanceof UserCommentsFragment
                    || top instanceof ChatServiceFragment || top instanceof MutualFollowersFragment || top instanceof GroupInfoFragment) {
                hideNavBar();
            } else {
                showNavBar();
            }
            // The flag is cleared first so the reload happens only once. setUserVisibleHint(true)
            // is the call used to make the friends feed reload.
            if (isfriendfeedRfersh && top instanceof FriendsFeedFragment) {
                isfriendfeedRfersh = false;
                top.setUserVisibleHint(true);
            }
            return;
        }
        // Nothing to close or pop, so the activity's default back handling runs.
        super.onBackPressed();
    }

    /**
     * Builds one HolderFragment per tab, each seeded with that tab's root screen.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment root;
            // Any position after the first three becomes the own-profile tab, opened with the
            // user's own UID and marked as the profile tab.
            if (position == TAB_DOZEN) {
                root = new DozenFeedFragment();
            } else if (position == TAB_COMMUNITY) {
                root = new FeedFragment();
            } else if (position == TAB_FRIENDS) {
                root = new FriendsFeedFragment();
            } else {
                MyWishboneActivityFragment profile = new MyWishboneActivityFragment();
                profile.setAuthToken(Utility.getUID());
                profile.setIsMyprofileTab(true);
                root = profile;
            }
            HolderFragment holder = new HolderFragment();
            // The root is handed to the holder now, through the call meant for a holder that is
            // not yet attached.
            holder.addFragmentOnAttach(root);
            return holder;
        }

        /**
         * Records the holder the pager really shows, which after a restore is the restored one
         * rather than one built by getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HolderFragment holder = (HolderFragment) super.instantiateItem(container, position);
            holders[position] = holder;
            return holder;
        }

        @Override
        public int getCount() {
            // Four pages, one per holders slot.
            return holders.length;
        }
    }
}
