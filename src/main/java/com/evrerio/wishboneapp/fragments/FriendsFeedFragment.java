/*
 * Shows the user's friends' posts in the vertical card pager, fetched from PostManager 100 at a
 * time and appended to postCards. A load starts on view creation when the parent is visible, on
 * becoming visible, on pull-to-refresh, and when paging nears the end. Each callback appends the
 * results, advances page, rebinds the adapter, and may open the find-friends screen when nothing
 * came back. page and loadedPageList together stop the same page from being requested twice while
 * scrolling.
 */
package com.evrerio.wishboneapp.fragments;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrerio.wishbone.adapters.FeedAdapter;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.HolderFragment;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.dataManagers.CommentsManager;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.dataManagers.PostManager;

import java.util.ArrayList;
import java.util.List;

public class FriendsFeedFragment extends BaseFeedFragment {
public static final int TOPIC_ID = 3;
private final int PAGESIZE = 100;


private int page = 0;
/**
 * Pages already requested; onPageChanged checks this list before fetching more.
 */
ArrayList<Integer> loadedPageList = new ArrayList<>();


private ArrayList<PostCard> postCards = null;

@Override
void initViewElements() {
    viewPager.setVisibility(View.VISIBLE);
    mPacksListView.setVisibility(View.GONE);
    setHeaderText("Friends");

    swipeRefreshLayout.setEnabled(true);
    swipeRefreshLayout.setVisibility(View.VISIBLE);

    Log.i("FriendsFeedFragment", "oncreate " + getUserVisibleHint());

    // The first page loads here only when no cards are cached and the parent fragment is visible.
    if ((postCards == null || postCards.isEmpty()) &&
            getParentFragment() != null && getParentFragment().getUserVisibleHint()) {
        page = 0;
        loadedPageList.clear();
        loadCards(getOffset(page), false, false);
    }

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh restarts at offset 0. The callback clears the old cards instead of
            // appending, and the refresh spinner replaces the progress overlay.
            page = 0;
            loadedPageList.clear();
            loadCards(getOffset(page), true, true);
        }
    });
    swipeRefreshLayout.setColorSchemeResources(R.color.main);


}

@Override
void onPageChanged(int position) {
    // Pull-to-refresh works only on the first card.
    if (position == 0) {
        swipeRefreshLayout.setEnabled(true);
    } else {
        swipeRefreshLayout.setEnabled(false);
    }
    // Prefetches at the fifth card from the end; with 100 cards, reaching position 95 requests
    // offset page * 100. postCards must already be set here.
    if (position == postCards.size() - 5) {
        if (!loadedPageList.contains(page)) {
            loadedPageList.add(page);
            loadCards(getOffset(page), false, false);
        }
    }
}

@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    Log.i("FriendsFeedFragment", "" + isVisibleToUser);
    if (isVisibleToUser) {
        // Becoming visible drops cached cards and reloads from the start, moving the pager back to
        // the first card.
        page = 0;
        if (postCards != null)
            postCards.clear();
        loadedPageList.clear();
        loadCards(getOffset(page), false, true);
    }
}


@Override
public void onResume() {
    super.onResume();
    if (postCards != null) {
        setAdapter(postCards, false);
    }
}

/**
 * Requests PAGESIZE posts from offset for the current user. isPullToRefresh replaces the list
 * instead of appending, and setAdapter resets the pager position and wbAd.
 */
private void loadCards(int offset, final boolean isPullToRefresh, final boolean setAdapter) {
    if (!isPullToRefresh) {
        showProgress();
    }

    String userId = Utility.getUID();

    if (!TextUtils.isEmpty(userId)) {


        PostManager.getInstance().getFriendsPosts(userId, offset, PAGESIZE
                , new PostManager.OnCardLoadListener() {
            @Override
            public void onCardsLoaded(int code, List<PostCard> cards) {
                if (getActivity() != null && !getActivity().isFinishing()) {

                    if (postCards == null) {
                        postCards = new ArrayList<>();
                    } else if (isPullToRefresh) {
                        postCards.clear();
                    }
                    // Records the page as loaded even when the request returned no cards.
                    loadedPageList.add(page);

                    if (cards != null) {
                        postCards.addAll(cards);
                        // page advances only when a card list arrives, so a failed request retries
                        // the same offset next time.
                        page++;
                    }
                    setAdapter(postCards, setAdapter);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    closeProgress();

                    // page is still 0 only when no card list has arrived since the last reset, so
                    // find-friends opens only for an empty first response while this tab is on
                    // top.
                    if (setAdapter && page == 0 && postCards.size() == 0 && getUserVisibleHint() && isFriendsFeedVisible()) {
                        Log.i("FriendsFeedFragment", "response " + getUserVisibleHint());
                        showFindFriends();
                    }

                }
            }
        });


    }
}

private boolean isFriendsFeedVisible() {
    // True only when the parent is a HolderFragment whose top fragment is a FriendsFeedFragment.
    return (getParentFragment() instanceof HolderFragment) &&
            (((HolderFragment) getParentFragment()).getActiveTopFragment() instanceof FriendsFeedFragment);

}

private void setAdapter(ArrayList<PostCard> cards, boolean setAdapter) {
    if (getActivity() != null && !getActivity().isFinishing()) {


        if (cards != null) {
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(new FeedAdapter(getChildFragmentManager(), cards, PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED));
            } else {

                FeedAdapter adapter = (FeedAdapter) viewPager.getAdapter();
                adapter.setData(cards, PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED);
                adapter.notifyDataSetChanged();
            }
            // Sponsored ads are set up only after the first page, when page has just become 1.
            if (page == 1) {
                setUpSponsoredAds(PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED, cards);
            }
            if (setAdapter) {
                wbAd = null;
                // When not on the first card, the pager jumps to card 1 without animation before
                // setCurrentItem(0), so the last move spans at most one page.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(1, false);
                }
                viewPager.setCurrentItem(0);
            }


            CommentsManager.getInstance().getCommentsCountInBulk(cards);


        } else {
            Utility.showToast(getActivity(), "Sorry! Could not load the cards", Toast.LENGTH_SHORT);
        }

    }

}

public void showFindFriends() {
    addFragment(new NewFindFriendsFragment());
}

private int getOffset(int currentPage) {
    // 100 posts per page, matching PAGESIZE; page 2 gives offset 200.
    return currentPage * 100;
}
}
