/*
 * Shows one user's posts in a swipeable pager, loading them from PostManager in pages of 24 and
 * growing the list in either direction. initViewElements turns the one-based starting position
 * into a page and loads it. onPageChanged tracks single swipes and requests the next page near the
 * end or the previous page at item 0. Each response is appended or prepended to postCards,
 * depending on whether the newest loaded page number rose, and setAdapter rebinds the pager while
 * keeping the visible card in place. Sponsored cards are keyed by absolute feed position and
 * merged into postCards, shifted past earlier ads.
 */
package com.evrerio.wishboneapp.fragments;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.evrerio.wishbone.adapters.FeedAdapter;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.SponsoredCard;
import com.evrerio.wishbone.exceptions.WbException;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.dataManagers.CommentsManager;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.dataManagers.PostManager;
import com.evrerio.wishboneapp.dataManagers.SponsoredCardManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsersFeedFragment extends BaseFeedFragment {

    public static final int TOPIC_ID = 30;
    public static final int PAGE_SIZE = 24;
    /**
     * Zero-based page of the most recent request; loadCards checks it and its callback records it,
     * so it must be set before each call.
     */
    private int page = 0;
    private String userId;
    /**
     * One-based feed position of the shown post: position 24 is page 0, index 23.
     */
    private int position = 0;
    private FeedAdapter feedsAdapter;
    private int totalCount = 0;
    /**
     * Adapter item last reported to onPageChanged, used to tell a one-step forward swipe from a
     * backward one.
     */
    private int prevPage = 0;
    private int MX_PAGE_COUNT = 0;
    /**
     * Loaded posts in feed order with sponsored cards interleaved; this same list is handed to the
     * adapter.
     */
    private ArrayList<PostCard> postCards;
    /**
     * Sponsored cards keyed by absolute feed position (start, start+frequency, ...), before any
     * shift for earlier ads.
     */
    private SparseArray<PostCard> sponsoredPostCards;
    private boolean isSponsoredLoading = false;
    /**
     * Pages in the order their responses arrived; getValue reads the last two entries, so the
     * order matters.
     */
    private ArrayList<Integer> listofPageLoaded = new ArrayList<>();
    /** A page request is in flight, so reaching the trigger card again sends no duplicate. */
    private boolean isCardsLoading = false;
    private boolean onResumeCalled = false;
    private boolean isloadingsponsoredAdfirstTime = false;

    @Override
    void initViewElements() {
        viewPager.setVisibility(View.VISIBLE);
        mPacksListView.setVisibility(View.GONE);
        menu.setVisibility(View.GONE);
        ivBackButton.setVisibility(View.VISIBLE);
        if (isMyFeed()){
            setHeaderText("My Posts");
        } else {
            setHeaderText("Posts");
        }

        // A position that is an exact multiple of 24 is the last post of the previous page: 24
        // gives page 0 and 25 gives page 1. Position 0 gives page -1, whose negative offset
        // loadCards rejects.
        page = position / UsersFeedFragment.PAGE_SIZE;

        if (position%UsersFeedFragment.PAGE_SIZE == 0){
            page = (position / UsersFeedFragment.PAGE_SIZE) - 1;
        }

        // Integer division, so 50 posts give 2; forward loads stop once page reaches this.
        MX_PAGE_COUNT = totalCount / UsersFeedFragment.PAGE_SIZE;
        loadCards(getOffset(page), false);
    }

    private void mergeSponsoredCards(){
        // With nothing to merge into or nothing to merge, the only work is clearing the resume
        // flag when the ad map exists but is empty.
        if((postCards == null || postCards.isEmpty()) || (sponsoredPostCards == null || sponsoredPostCards.size() <= 0)) {
            if (sponsoredPostCards != null && sponsoredPostCards.size() == 0 && onResumeCalled) {
                onResumeCalled = false;
            }
            return;
        }

        if (onResumeCalled) {
            onResumeCalled = false;
            return;
        }

        Log.d("PAI_USERPROFILEAD","IN Merge");
        int startPosition = SponsoredCardManager.getInstance().getSponsoredAdStartPosition(PacksManager.getInstance().TOPIC_NAME_USERFEED);
        int frequency = SponsoredCardManager.getInstance().getSponsoredAdFrequency(PacksManager.getInstance().TOPIC_NAME_USERFEED);
        int i = startPosition;

        if(i >= 100){
            return;
        }

        // The list starts at the lowest loaded page, so absolute slot i maps to list index i -
        // pageStart.
        int pageStart = getOffset(getLowestPage());
        int pageEnd = (pageStart + postCards.size() - 1);

        Log.d("PAI_USERPROFILEAD","start position  " + i + " frequency " + frequency + "Page start " + pageStart + " Page end " + pageEnd);

        int size = sponsoredPostCards.size();
        // Ads are stripped before re-inserting, so repeated merges do not stack duplicates.
        removeallSponsoredAds();
        int count = 0;

        while(count++ < size){
            if(i >= pageStart && i <= pageEnd) {
                int offset = i - pageStart;
                // Each insert shifts the posts after it, so the target moves right by the ads
                // already placed up to that point. With pageStart 0, start 3 and frequency 5: slot
                // 3 goes in at 3, and slot 8 counts that ad and goes in at 9.
                int sponsoredCount = getSponsoredAdCount(offset + frequency);

                int insertAt = offset + sponsoredCount;
                Log.d("PAI_USERPROFILEAD", "Inserting in position " + insertAt + "for posi " + i);

                // Slots past the current end of the list are skipped; they are placed on a later
                // merge once more pages are loaded.
                if (insertAt >= 0 && insertAt < postCards.size()) {
                    postCards.add(insertAt, sponsoredPostCards.get(i));
                    Log.d("PAI_TRUENATIVE", "actuall insert at " + insertAt +  "for i " + i);
                }
            }

            i = i + frequency;
        }
    }

    /**
     * Throws if no page has loaded yet; mergeSponsoredCards reaches here only with a non-empty
     * postCards, which is filled in the same step that records a page.
     */
    private int getLowestPage(){
        return Collections.min(listofPageLoaded);
    }

    private void removeallSponsoredAds(){

        if(postCards == null || postCards.isEmpty()) {
            return;
        }

        for (int i = 0; i < postCards.size(); i++) {
            if (postCards.get(i) instanceof  SponsoredCard){
                postCards.remove(i);
            }
        }
    }

    /**
     * Counts sponsored cards at list indices 0 through viewPagerTotal inclusive, ignoring indices
     * past the end.
     */
    private int getSponsoredAdCount(int viewPagerTotal){

        if(postCards == null || postCards.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < viewPagerTotal + 1; i++) {
            if(i < postCards.size() && postCards.get(i) instanceof SponsoredCard){
                count++;
            }
        }

        return count;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setAdapter resets this flag at its end, so it stays set only during the rebind.
        onResumeCalled = true;
        setAdapter(postCards, null);
    }

    private void setBackButton() {
        if (menu == null) return;
        menu.setImageResource(R.drawable.image_back);
    }


    @Override
    void onPageChanged(int currentPage) {
        // Only a one-item move changes position; a jump of several items updates prevPage alone.
        if ((prevPage + 1) == currentPage){
            ++position;
            // Ads passed so far are subtracted so position stays in post units. Position 47 with
            // no ads gives page 1, so page 2 at offset 48 is requested when the pager is four
            // items from its end.
            int loadPage = (position - getSponsoredAdCount(currentPage))/UsersFeedFragment.PAGE_SIZE;
            if ((page < MX_PAGE_COUNT) && (currentPage == viewPager.getAdapter().getCount()- 4) && !listofPageLoaded.contains(loadPage+1)){
                // The assignment updates page before loadCards reads it for its duplicate check
                // and its callback records it.
                loadCards(getOffset(page = loadPage + 1), false);
            }
        } else if ((prevPage - 1) == currentPage) {
            --position;
            // Page index is clamped at 0, and a backward load is requested only when the first
            // item is reached and that page is not loaded yet.
            int loadPage = ((position + getSponsoredAdCount(currentPage))/UsersFeedFragment.PAGE_SIZE) - 1;
            if (loadPage < 0) {
                loadPage = 0;
            }
            if ((currentPage == 0) && !listofPageLoaded.contains(loadPage)){
                loadCards(getOffset(page = loadPage), true);
            }
        }

        prevPage = currentPage;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Repeat visibility is harmless, because loadCards ignores pages already loaded or in
        // flight.
        if (isVisibleToUser){
            loadCards(getOffset(page), false);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isMyFeed(){
        // False when either id is empty, so an unknown signed-in user never sees "My Posts".
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(Utility.getUID()) && userId.equals(Utility.getUID());
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTotalCount(int rowsCount) {
        this.totalCount = rowsCount;
    }

    private void loadCards(final int offset, final boolean isReverse){

        if(TextUtils.isEmpty(userId)){
            return;
        }

        // This blocks a second request while one is pending and any reload of a page already
        // present.
        if (listofPageLoaded.contains(page) || isCardsLoading){
            return;
        }

        if (offset >= 0) {
            // A backward load prepends and moves the current item, so a blocking dialog is shown
            // instead of the inline indicator.
            if (isReverse) {
                showProgressDialog("Loading cards");
            } else {
                showProgress();
            }
        } else{
            return;
        }

        isCardsLoading = true;
        PostManager.getInstance().getUsersPosts(userId, offset, UsersFeedFragment.PAGE_SIZE, new PostManager.OnCardLoadListener() {
            @Override
            public void onCardsLoaded(int status, List<PostCard> cardList) {
                isCardsLoading = false;

                // When the host is gone the response is dropped and the progress indicator is left
                // as is.
                if (getActivity() == null || getActivity().isFinishing()) return;

                if (cardList != null) {
                    if (postCards == null) {
                        postCards = new ArrayList<PostCard>();
                    }
                    listofPageLoaded.add(page);
                    // The first page is appended; after that, a rising page number appends and a
                    // falling one prepends, following getValue.
                    if (listofPageLoaded.size() >= 2) {
                        if (getValue()) {
                            postCards.addAll(cardList);
                        } else {
                            postCards.addAll(0, cardList);
                        }
                    } else {
                        postCards.addAll(cardList);
                    }

                    CommentsManager.getInstance().getCommentsCountInBulk(postCards);
                    // The new batch alone is passed so setAdapter can shift the current item by
                    // its size after a prepend.
                    setAdapter(postCards, (ArrayList<PostCard>) cardList);
                }

                if (isReverse) {
                    closeProgressDialog();
                } else {
                    closeProgress();
                }
            }
        }, true);
    }


    private void loadSponsoredCArds(){
            // Ads are fetched once; after that, or while a fetch is in flight, only a re-merge
            // into the current posts happens.
            if (sponsoredPostCards == null && !isSponsoredLoading) {
                isSponsoredLoading = true;
                isloadingsponsoredAdfirstTime = true;

                SponsoredCardManager.getInstance().getSponsoredCards(100, PacksManager.getInstance().TOPIC_NAME_USERFEED, new SponsoredCardManager.OnSponsoredCardFetchListener() {
                    @Override
                    public void OnSponsoredCardFetched(String status, ArrayList<SponsoredCard> sponsoredCards, WbException e) {
                        isSponsoredLoading = false;

                        if (e == null && sponsoredCards != null) {
                            sponsoredPostCards = new SparseArray<PostCard>();

                            int startPosition = SponsoredCardManager.getInstance().getSponsoredAdStartPosition(PacksManager.getInstance().TOPIC_NAME_USERFEED);
                            int frequency = SponsoredCardManager.getInstance().getSponsoredAdFrequency(PacksManager.getInstance().TOPIC_NAME_USERFEED);

                            int i = startPosition;

                            int count = 0;
                            // Cards fill slots start, start+frequency, and so on, and only slots
                            // up to 100 are stored.
                            while (count < sponsoredCards.size()) {
                                if(i <= 100){
                                    sponsoredPostCards.put(i, sponsoredCards.get(count));
                                    count++;
                                }

                                Log.d("PAI_TRUENATIVE", "insert at " + i);
                                i = i + frequency;
                            }

                            mergeSponsoredCards();
                        }
                    }
                });

            } else {
                mergeSponsoredCards();
            }
    }

    /**
     * True while fewer than two pages are loaded or when the latest page number is higher than the
     * one before it, meaning the last load moved forward. For example [2, 1] gives false.
     */
    private boolean getValue(){
        int size = listofPageLoaded.size();

        boolean value = true;
        if (size >= 2){
            int lastPage = listofPageLoaded.get(listofPageLoaded.size()-1);
            int secondLastPage = listofPageLoaded.get(listofPageLoaded.size() - 2);
            value = lastPage > secondLastPage;
        }
        return value;
    }

    private void setAdapter(ArrayList<PostCard> postCards, ArrayList<PostCard> newposts) {

        if (getActivity() == null || getActivity().isFinishing()) {
            onResumeCalled = false;
            return;
        }
        Log.e("PAI_USERPROFILEAD", "Before current item " + viewPager.getCurrentItem() + " Total : " + ((viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount()));

        if (postCards != null && postCards.size() > 0) {

            if (viewPager.getAdapter() == null) {

                try {
                    feedsAdapter = new FeedAdapter(getChildFragmentManager(), postCards, PacksManager.getInstance().TOPIC_NAME_USERFEED);
                    viewPager.setAdapter(feedsAdapter);
                    // Zero-based index of the starting post within its page, moved right past ads
                    // before it. Position 30 gives 5, and one ad at index 2 makes it 6.
                    int currentScrollPos = (position - 1) % UsersFeedFragment.PAGE_SIZE;
                    int totalSponsoredAdCount = getSponsoredAdCount(currentScrollPos);
                    int finalCurrentScrollPosition = currentScrollPos + totalSponsoredAdCount;
                    boolean isSponsored = postCards.get(finalCurrentScrollPosition) instanceof  SponsoredCard;
                    viewPager.setCurrentItem(finalCurrentScrollPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else {
                feedsAdapter.setData(postCards, PacksManager.getInstance().TOPIC_NAME_USERFEED);
                feedsAdapter.notifyDataSetChanged();
                // After a prepend the same card now sits newposts.size() items later; current item
                // 0 with 24 new posts moves to 24, plus any ads up to there.
                if (!getValue()) {
                    int adWillbeShown = (newposts == null) ? 0 : newposts.size();
                    int call = viewPager.getCurrentItem() + adWillbeShown;
                    viewPager.setCurrentItem(call + getSponsoredAdCount(call), false);
                    Log.d("PAI_USERPROFILEAD","IN scrol behind scorlling to " + (call + getSponsoredAdCount(call)));
                } else {
                    Log.d("PAI_USERPROFILEAD","IN scrol forward scorlling to " + (viewPager.getCurrentItem() + getSponsoredAdCount(viewPager.getCurrentItem())));
                }
            }
        }
        if (feedsAdapter != null) {
            feedsAdapter.notifyDataSetChanged();
        }
        Log.e("PAI_USERPROFILEAD", "after current item " + viewPager.getCurrentItem() + " Total : " + ((viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount()));
        onResumeCalled = false;
    }

    private boolean isSponsoredInsretdAt(int position){
        // True only when an ad is mapped at that absolute feed position.
        if (sponsoredPostCards == null || sponsoredPostCards.get(position) == null){
            return false;
        }
        return true;
    }

    /**
     * Converts a zero-based page to an item offset: page 2 is offset 48.
     */
    private int getOffset(int page){
        return page * UsersFeedFragment.PAGE_SIZE;
    }
}
