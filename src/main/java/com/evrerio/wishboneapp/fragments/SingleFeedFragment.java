/*
 * Displays one post, fetched by id, in the feed pager of BaseFeedFragment with the menu and packs
 * list hidden. setPostId has to be called before the view elements are initialised, because
 * loadCard does nothing while the id is null.
 */
package com.evrerio.wishboneapp.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.evrerio.wishbone.adapters.FeedAdapter;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.WishboneApplicaiton;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.dataManagers.PostManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a single post card.
 */
public class SingleFeedFragment extends BaseFeedFragment {

    /**
     * Arguments key whose value getPostCard parses with Gson as a JSON array of PostCard.
     */
    public static final String KEY_POSTCARD = "postcard";
    private ArrayList<PostCard> postCards;
    private String postID;

    @Override
    void onPageChanged(int position) {

    }

    @Override
    void initViewElements() {

        menu.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        mPacksListView.setVisibility(View.GONE);
        setHeaderText("Post");
        ivBackButton.setVisibility(View.VISIBLE);
        showProgress();
        loadCard();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A null or empty result shows a toast and navigates back; a non-empty one becomes the pager's
     * adapter under the single-feed topic name and closes the progress. Neither branch runs once
     * the fragment has no activity, and the second also skips a finishing activity.
     */
    private void loadCard() {
        if (postID != null)
            PostManager.getInstance().getPost(postID, new PostManager.OnCardLoadListener() {
                @Override
                public void onCardsLoaded(int totalCardSize, List<PostCard> cards) {
                    if (getActivity() != null && (cards == null || cards.size()==0)) {
                        Utility.showToast(WishboneApplicaiton.getContxt(), "Failed to load the card", Toast.LENGTH_LONG);
                        getActivity().onBackPressed();
                    } else if (getActivity() != null && !getActivity().isFinishing() && cards != null && cards.size() > 0) {
                        viewPager.setAdapter(new FeedAdapter(getChildFragmentManager(), (ArrayList<PostCard>) cards, PacksManager.getInstance().TOPIC_NAME_SINGLEFEED));
                        closeProgress();
                    }
                }
            });
    }


    public void setPostId(String postID) {
        this.postID = postID;
    }

    public void setPostCard(ArrayList<PostCard> postCards) {
        this.postCards = postCards;
    }

    private List<PostCard> getPostCard() {
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(KEY_POSTCARD))) {
            String jsonCard = getArguments().getString(KEY_POSTCARD);
            // The anonymous TypeToken subclass captures the generic List<PostCard> type, which
            // Gson needs to build PostCard elements rather than untyped maps.
            Type listType = new TypeToken<List<PostCard>>() {
            }.getType();
            return new Gson().fromJson(jsonCard.toString(), listType);
        }
        return null;
    }
}
