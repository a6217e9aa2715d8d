/*
 * Hosts a three-page pager for finding friends: a leaderboard list at index 0, recommended users
 * at 1 and a user search list at 2, with a tab strip for the first two pages and a search field
 * above them. Touching the field switches to the search page, and each text change is forwarded to
 * that page and toggles an animated clear icon. The cancel button returns to the last tab page.
 * Selecting a tab page can trigger sending of follow details through a list fragment, and sendList
 * pushes pending follow calls through FollowUnFollowManager behind a blocking progress dialog,
 * then navigates back.
 */
package com.evrerio.wishboneapp.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evrerio.wishbone.CustomUI.ConditionalViewPager;
import com.evrerio.wishbone.CustomUI.SlidingTabLayout;
import com.evrerio.wishbone.entity.FollowUnFollowDetails;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.HolderFragment;
import com.evrerio.wishboneapp.MyWishboneActivityFragment;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;
import com.evrerio.wishboneapp.dataManagers.FollowUnFollowManager;

import java.util.ArrayList;

public class NewFindFriendsFragment extends Fragment implements ViewPager.OnPageChangeListener {
    @BindView(R.id.viewpager)
    ConditionalViewPager viewPager;
    @BindView(R.id.iv_back)
    ImageView ivBackButton;
    @BindView(R.id.edt_search)
    EditText searchEditText;
    /**
     * The page fragments are held in fields so this fragment can call into them directly;
     * onCreateView creates them only when null, and the adapter's instantiateItem replaces them
     * with the instances the pager actually shows.
     */
    RecommendedFragment recommendedFragment;
    UserSearchFragment userSearchFragment;
    LeaderBoardFragment leaderBoardFragment;
    @BindView(R.id.tabs)
    SlidingTabLayout tabs;
    @BindView(R.id.cancelSearchBar)
    TextView cancelSearchBar;
    @BindView(R.id.searchClose)
    ImageView searchClose;
    private ViewPagerAdapter viewPagerAdapter;
    private int colorBlack;
    private int colorDividerGray;
    private ProgressDialog dialog;
    /**
     * Index of the tab page (0 or 1) to return to when the search is cancelled; updated in
     * onPageSelected.
     */
    private int prevpage = 0;
    /**
     * Becomes true only when the pending follow calls sent by sendFollowDetailsToServer report
     * completion; read through isFollowerListSent.
     */
    private boolean isFollowersListSent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_search_friends, null);
        ButterKnife.bind(this, rootView);
        // With three pages, a limit of 3 keeps every page's fragment alive while swiping, so the
        // held fields keep pointing at live pages.
        viewPager.setOffscreenPageLimit(3);

        // Creation is guarded because the fragment instance can outlive its view, and a recreated
        // view then reuses the existing page fragments and their loaded data.
        if (userSearchFragment == null) {
            userSearchFragment = new UserSearchFragment();
        }

        if (leaderBoardFragment == null) {
            leaderBoardFragment = new LeaderBoardFragment();
        }

        if (recommendedFragment == null) {
            recommendedFragment = new RecommendedFragment();
        }
        colorBlack = ContextCompat.getColor(getActivity(), android.R.color.black);
        colorDividerGray = ContextCompat.getColor(getActivity(), R.color.divider_gray);
        ivBackButton.setOnTouchListener(new PressedStateOnTouchListener(ivBackButton.getAlpha()));
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift the pager jumps to the search page (index 2) without animation
                // and the cursor is shown; returning false lets the EditText still handle the
                // touch itself, so it gains focus normally.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    viewPager.setCurrentItem(2, false);
                    searchEditText.setCursorVisible(true);
                }
                return false;
            }
        });
        tabs.setDistributeEvenly(true);
        return rootView;
    }

    @OnClick(R.id.cancelSearchBar)
    void onClickOfCancelSearchBar() {
        // Going back to the remembered tab page fires onPageSelected, which shows the tabs again
        // and clears the search text.
        viewPager.setCurrentItem(prevpage, false);
        cancelSearchBar.setVisibility(View.GONE);

        // The keyboard and cursor are hidden so the field looks idle until it is touched again.
        Utility.hideKeyboard(WishboneApplicaiton.getContxt(), searchEditText);
        searchEditText.setCursorVisible(false);

    }

    @OnClick(R.id.searchClose)
    void onClickOfSearchBarClose() {
        // Clearing the text triggers onTextChanged, so the search page is also told that the term
        // is now empty.
        searchEditText.setText("");
        animateSearch(false);
    }

    /**
     * Showing plays a short bounce zoom-in only when the icon is not already visible, so further
     * typing doesn't replay it; hiding plays a zoom-out and sets the icon GONE only when that
     * animation ends, so it stays visible while shrinking.
     */
    private void animateSearch(boolean isSearchingisON) {
        if (isSearchingisON) {
            if (searchClose.getVisibility() != View.VISIBLE) {
                searchClose.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.ZoomIn)
                        .interpolate(new BounceInterpolator())
                        .duration(200)
                        .playOn(searchClose);
            }
        } else {
            YoYo.with(Techniques.ZoomOut).interpolate(new BounceInterpolator()).duration(200)
                    .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            searchClose.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                        }
                    }).playOn(searchClose);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager makes the page fragments belong to this fragment, so they are
        // saved and restored along with it.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabs.setCustomTabView(R.layout.item_tab_title, R.id.tv_tab_title);
        // The tab strip is given a count of two, matching the two titled pages; the search page
        // has a null title and is entered through the search field.
        tabs.setRendertabCount(2);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return WishboneApplicaiton.getContxt().getResources().getColor(android.R.color.black);
            }
        });
        tabs.setViewPager(viewPager);
    }

    @OnTextChanged(value = R.id.edt_search, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onTextChanged() {
        // The null checks skip the call when the search page fragment or the bound field is not
        // set.
        if (userSearchFragment != null) {
            if (searchEditText != null) {
                // Every change, including an empty one, is forwarded so the search page can
                // schedule or cancel its delayed query; the clear icon is shown for non-empty text
                // and hidden for empty text.
                userSearchFragment.ontextChanged(searchEditText.getText().toString());
                if (searchEditText.getText().toString().isEmpty())
                    animateSearch(false);
                else
                    animateSearch(true);
            }
        }
    }


    @OnClick(R.id.iv_back)
    public void onBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabs.setVisibility(View.VISIBLE);
        // For either tab page the search text is cleared, the page is remembered as the target for
        // cancel, the allowed swipe direction is set (all for page 0, left for page 1), and a list
        // fragment is asked to send its follow details if it reports they are not sent yet.
        if (position == 0) {
            prevpage = 0;
            searchEditText.setText("");
            viewPager.setAllowedSwipeDirection(ConditionalViewPager.SwipeDirection.all);
            if (!recommendedFragment.isFollowerListSent()) {
                recommendedFragment.sendFollowDetailsToServer(false, false, null);
            }
        } else if (position == 1) {
            searchEditText.setText("");
            prevpage = 1;
            viewPager.setAllowedSwipeDirection(ConditionalViewPager.SwipeDirection.left);

            if (!leaderBoardFragment.isFollowerListSent()) {
                leaderBoardFragment.sendFollowDetailsToServer(false, false, null);
            }
        } else {
            // The search page hides the tabs, shows the cancel button and disables swiping, so the
            // user cannot swipe out of it.
            tabs.setVisibility(View.GONE);
            cancelSearchBar.setVisibility(View.VISIBLE);
            viewPager.setAllowedSwipeDirection(ConditionalViewPager.SwipeDirection.none);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * getItem returns the held instances by position instead of creating new ones;
     * FragmentStatePagerAdapter may save and restore their state as pages leave and re-enter
     * range.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return leaderBoardFragment;
                case 1:
                    return recommendedFragment;
                case 2:
                    return userSearchFragment;
            }
            // Positions outside 0–2 give null; getCount keeps the pager within that range.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return WishboneApplicaiton.getContxt().getString(R.string.leaderboard);
                case 1:
                    return WishboneApplicaiton.getContxt().getString(R.string.recommended);
                case 2:
                    return null;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager may hand back a restored page instead of calling getItem,
            // so keep the fields pointing at the pages actually shown.
            Object item = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    leaderBoardFragment = (LeaderBoardFragment) item;
                    break;
                case 1:
                    recommendedFragment = (RecommendedFragment) item;
                    break;
                case 2:
                    userSearchFragment = (UserSearchFragment) item;
                    break;
            }
            return item;
        }

    }

    /**
     * Forwards the fragment to the parent when it is a HolderFragment; with any other parent or
     * none, the call does nothing.
     */
    public void addFragment(MyWishboneActivityFragment activityFragment) {
        if (getParentFragment() instanceof HolderFragment) {
            ((HolderFragment) getParentFragment()).addFragment(activityFragment);
        }
    }

    public void sendList() {
        Log.i(NewFindFriendsFragment.class.getSimpleName(), "sendlist");
        sendFollowDetailsToServer();
    }

    public boolean isFollowerListSent() {
        return isFollowersListSent;
    }

    /**
     * The spinner is not cancelable, so the user waits for the callback, which marks the list as
     * sent, dismisses the spinner and goes back only if an activity is still attached.
     */
    public void sendFollowDetailsToServer() {
        showProgress("Please wait...");
        FollowUnFollowManager.getInstance().sendPendingCall(new FollowUnFollowManager.OnBackendCallListener() {
            @Override
            public void onCallComplete(ArrayList<FollowUnFollowDetails> followUnFollowDetailsArrayList) {
                Log.i("TAG", "" + followUnFollowDetailsArrayList);
                isFollowersListSent = true;
                closeProgress();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Does nothing without an attached activity; the dialog is created once and reused, and an
     * already showing dialog keeps its current message.
     */
    private void showProgress(final String message) {
        if (getActivity() == null) return;
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
        }
        if (!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(message);
            dialog.show();
        }
    }

    private void closeProgress() {
        // Dismissing is skipped when the activity is gone or finishing.
        if (dialog != null && getActivity() != null && !getActivity().isFinishing()) {
            dialog.dismiss();
        }
    }
}
