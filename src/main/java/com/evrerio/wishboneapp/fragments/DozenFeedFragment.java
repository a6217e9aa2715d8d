/*
 * Loads the dozen cards into the inherited view pager and handles the pager's end and the header
 * tap. loadCards asks PacksManager for the dozen pack and cards, and its callback stores the pack,
 * refreshes the header and hands the list to setAdapter, which caches it in postCards. Once
 * postCards is set, becoming visible restores the last voted page instead of fetching again.
 * Reaching the last page reports a completion event and, if that page was reached by auto-scroll
 * and new packs exist, asks HomeActivity to switch to page 1.
 */
package com.evrerio.wishboneapp.fragments;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.OnClick;

import com.evrerio.wishbone.adapters.FeedAdapter;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.exceptions.WbException;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.HomeActivity;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.dataManagers.CommentsManager;
import com.evrerio.wishboneapp.dataManagers.PacksManager;

import java.util.ArrayList;

public class DozenFeedFragment extends BaseFeedFragment {

    /**
     * Cached card list, set only by setAdapter when a non-null list arrives; whether it is null
     * decides between fetching and restoring in setUserVisibleHint.
     */
    ArrayList<PostCard> postCards;

    @Override
    void initViewElements() {
        Log.d("PAI_SPL", "on DD");
        viewPager.setVisibility(View.VISIBLE);

        mPacksListView.setVisibility(View.GONE);
        // A failed fetch is only printed, so the pager stays empty until a later visibility change
        // calls loadCards again.
        try {
            loadCards();
        } catch (WbException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onPageChanged(int position) {
        // Last page is count - 1, so with 13 cards the event fires at position 12.
        if (position == viewPager.getAdapter().getCount() - 1) {
            sendFlurryEvents();
            if (isAutoScrolledTillEnd) {
                if (PacksManager.getInstance().hasNewPacks()) {
                    ((HomeActivity) getActivity()).changeViewpagerPage(1);
                }
            }
        }
        // Reset on every page change, so only the change that directly follows an auto-scroll can
        // trigger the page switch.
        isAutoScrolledTillEnd = false;
    }

    private void sendFlurryEvents() {
        if (loadedPack != null
                && loadedPack.getTopic() != null
                && !TextUtils.isEmpty(loadedPack.getTopic().getName())) {
            // The topic name is compared case-insensitively with the two dozen topic names; any
            // other topic sends no event.
            if (PacksManager.getInstance().TOPIC_NAME_DAILYDOZEN
                    .equalsIgnoreCase(loadedPack.getTopic().getName())) {
                Utility.sendFlurryEvents("Complete Morning Dozen + Bonus");
            } else if (PacksManager.getInstance().TOPIC_NAME_NIGHTLYDOZEN
                    .equalsIgnoreCase(loadedPack.getTopic().getName())) {
                Utility.sendFlurryEvents("Complete Evening Dozen + Bonus");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("DozenFeedFragment", ""+isVisibleToUser);
        if (isVisibleToUser) {
            showNavBar();
            // Set on every visible transition, before cards are loaded or the last voted page is
            // restored.
            restoreLastCard = true;
            try {
                if (postCards == null) {
                    loadCards();
                } else {
                    restoreLastVotedPage();
                }
            } catch (WbException e) {
                // Only logged; the fragment stays visible with whatever pager content it already
                // had.
                Log.e(Tag, e.getExceptionMessage());
            }
        }
    }


    private void initHeader() {
        if (loadedPack == null)
            return;
        // The check is on the topic's display name, but the text shown is the pack's own name.
        if (loadedPack.getTopic() != null && !TextUtils.isEmpty(loadedPack.getTopic().getDisplayName())) {


            setHeaderText(loadedPack.getName());
        }
    }

    @OnClick(R.id.textviewheader)
    public void onClickOfHeaderText() {
        Utility.sendFlurryEvents("Click on Packs dropdown");
        if (menuLayout.getVisibility() == View.VISIBLE) {
            toggleMenu();
        } else {
            if (viewPager == null)
                return;
            if (viewPager.getAdapter() == null)
                return;
            // Already on the first card, so there is nothing to scroll back.
            if (viewPager.getCurrentItem() == 0)
                return;
            // Jumping to page 1 without animation first makes the animated scroll to page 0 one
            // page long, however far the user had gone.
            viewPager.setCurrentItem(1, false);
            viewPager.setCurrentItem(0, true);
        }
    }

    private void loadCards() throws WbException {
        // Fetch only when nothing is cached and the pager holds no cards; otherwise rebuild from
        // the cache.
        if (postCards == null && (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0)) {
            showProgress();
            PacksManager.getInstance().getDozenCards((pack, cards) -> {
                // The callback can arrive after the activity is gone, so all UI work is skipped
                // then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // A missing pack or list only hides the progress indicator; no message is shown on
                // this path.
                if (pack == null || cards == null) {
                    closeProgress();

                    return;
                }

                loadedPack = pack;
                initHeader();
                setAdapter((ArrayList<PostCard>) cards);
                closeProgress();
            });
        } else {
            setAdapter(postCards);
            initHeader();
        }
    }

    void setAdapter(ArrayList<PostCard> arrPost) {
        if (arrPost != null) {
            viewPager.setVisibility(View.VISIBLE);

            // A new adapter is built on every call; with no loaded pack the literal "dailydozen"
            // stands in for the topic name, here and for the sponsored ads below.
            FeedAdapter adapter = new FeedAdapter(getChildFragmentManager(), arrPost, loadedPack == null ? "dailydozen" : loadedPack.getTopic().getName());

            postCards = arrPost;
            viewPager.setAdapter(adapter);
            CommentsManager.getInstance().getCommentsCountInBulk(arrPost);
            setUpSponsoredAds(loadedPack != null ? loadedPack.getTopic().getName() : "dailydozen", arrPost);
        } else {
            // On a null list the previous adapter and postCards are left unchanged.
            Utility.showToast(getActivity(), "Could not fetch dozen", Toast.LENGTH_LONG);
        }
    }
}
