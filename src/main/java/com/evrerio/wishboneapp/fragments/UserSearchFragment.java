/*
 * Searches users as the parent fragment forwards typed text: each change restarts a short delay,
 * and when it expires the current term is queried from the first page. Results fill the list, and
 * scrolling to its end requests the next page until the list holds as many items as the server
 * reported.
 */
package com.evrerio.wishboneapp.fragments;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.dataManagers.UserSearchManger;

import java.util.ArrayList;

public class UserSearchFragment extends BaseListFragment {
    /**
     * Delay in milliseconds after the last change before a search is sent.
     */
    final int TYPING_TIMEOUT = 700;
    String searchableString = null;
    final Handler timeoutHandler = new Handler();
    private UserSearchManger userSearchManger;
    private final int PAGE_SIZE = 20;
    /**
     * offset is the start index of the page being requested; totalCardSize is the result count
     * reported with the latest accepted response.
     */
    private int offset = 0, totalCardSize = 0;
    /**
     * Set when a load-more fires during a scroll and cleared when scrolling goes idle, so one
     * gesture triggers at most one load.
     */
    private boolean islastReached = false;
    public boolean isAPIloading = false;

    @Override
    void onCreateViewLoaded() {
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
    }

    final Runnable typingTimeout = new Runnable() {

        @Override
        public void run() {
            // A new search starts at offset 0, so its response replaces the list instead of being
            // appended.
            if (searchableString != null) {
                offset = 0;
                makeNetworkCall();
            }
        }
    };


    public void ontextChanged(String term) {
        // Removing the pending run first means only the last of a burst of changes fires; typing
        // "ann" quickly sends one request, 700 ms after the last letter, using the term stored
        // below.
        timeoutHandler.removeCallbacks(typingTimeout);
        if (term.trim().length() > 0) {
            timeoutHandler.postDelayed(typingTimeout, TYPING_TIMEOUT);
            showEmptyView(true, "Searching for \"" + term + "\"");
            searchableString = term;
        } else {
            searchableString = null;
            hideEmptyView();
        }
    }

    private void makeNetworkCall() {
        if (userSearchManger == null)
            userSearchManger = new UserSearchManger();
        Utility.sendGAEvent("Find_Friends", "Search");
        isAPIloading = true;
        userSearchManger.searchUsers(offset, PAGE_SIZE, searchableString, new UserSearchManger.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(String term, ArrayList<UserProfile> profiles, int results) {
                // Responses for a term that is no longer current are dropped, and leave the
                // loading flag to the current term's request. This keeps slow, older results from
                // overwriting newer ones or letting paging start before the new first page.
                if (term != null && term.equals(searchableString)) {
                    isAPIloading = false;
                    totalCardSize = results;
                    hideEmptyView();
                    if (offset == 0)
                        setUpRecyclierView(3, profiles);
                    else
                        addMoreItems(profiles);
                }
            }
        });
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    islastReached = false;
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int currentVisibleCardCount = llm.getChildCount();
            int totalCardCount = llm.getItemCount();
            int firstVisibleCardCount = llm.findFirstVisibleItemPosition();
            if (dy > 0)//when swiping up
            {
                // First visible index plus visible count reaching the item count means the last
                // item is on screen; with 20 items, first visible 15 and 5 visible, 20 >= 20
                // triggers a load. The non-negative check skips layouts with no positioned item.
                if ((currentVisibleCardCount + firstVisibleCardCount >= totalCardCount)
                        && firstVisibleCardCount >= 0) {
                    if (!islastReached) {
                        islastReached = true;
                        loadMoreItems();
                    }
                }
            }
        }

        private void loadMoreItems() {
            // More is loaded only for an active term, while the loaded count differs from the
            // reported total and no request is in flight; with 45 results and 20 loaded, the
            // offset moves to 20 and the next 20 are requested.
            if (searchableString != null)
                if (recyclerView.getLayoutManager().getItemCount() != totalCardSize)
                    if (!isAPIloading) {
                        offset = offset + PAGE_SIZE;
                        makeNetworkCall();
                    }
        }
    };

}
