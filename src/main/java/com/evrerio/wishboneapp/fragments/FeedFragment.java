/*
 * Shows a horizontal strip of packs above a vertical pager of cards, and swaps the pager's cards
 * when a pack is picked, reloaded or pushed by a notification. loadData fetches the pack list,
 * fills the strip, then calls loadCards. loadCards asks for the priority pack when nothing is
 * loaded yet, reuses the cached postCards for the same pack, or else fetches the requested pack.
 * showCards records loadedPack and hands the cards to setAdapter. Dragging the first card downward
 * slides viewPager and packsPanel together, and a release or a header click settles both through
 * openPacks or closePacks. The flags shouldOpenCommunity and isCardsBeingLoaded are shared by the
 * event handler and the load callbacks, and they decide whether results are shown or another load
 * follows.
 */
package com.evrerio.wishboneapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.evrerio.wishbone.CustomUI.VerticalViewPager;
import com.evrerio.wishbone.adapters.FeedAdapter;
import com.evrerio.wishbone.adapters.PacksListAdapter;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.packs.Pack;
import com.evrerio.wishbone.events.PNReceived;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.utils.InsetDecoration;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.MyWishboneActivityFragment;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;
import com.evrerio.wishboneapp.dataManagers.CommentsManager;
import com.evrerio.wishboneapp.dataManagers.PacksManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FeedFragment extends BaseFeedFragment implements AdapterView.OnItemClickListener,
        FeedAdapter.OnCardDataListChangeObserver {

private final String TAG = "FeedFragment";

/**
 * A communityFeed notification sets this false and a packs notification sets it true;
 * checkAndOpentheSlider returns early while it is false.
 */
private boolean canOpenLayer = true;
/**
 * True while a community feed request is pending; while it is set, setAdapter shows nothing and
 * showCards chains into loadCommunityFeed.
 */
private boolean shouldOpenCommunity = false;

/**
 * Distance from the finger's raw Y to the pager's top, taken at ACTION_DOWN so that each move
 * keeps the pager under the finger.
 */
float dY;
/**
 * Returned by the touch listener; it is true only during a move that left the pager at or below
 * its closed position.
 */
private boolean handled;

/**
 * 50dp in pixels. The panel rests at actionbarheight - height when closed and at actionbarheight
 * when open.
 */
private int actionbarheight = 0;
/**
 * The pager's Y at ACTION_DOWN, compared on release to tell which way the drag went.
 */
private int lastY = 0;
/**
 * Remembered so that initViewElements can reopen the panel after the view is recreated.
 */
private boolean packOpend = false;
/**
 * Panel height in pixels; it is also the pager's Y when the panel is open.
 */
private int height;

/**
 * Guards loadCards against overlapping requests; it is reset in showCards, in the cached branch
 * of loadCards, or when no priority pack comes back, so a callback that never fires keeps every
 * later load blocked.
 */
private boolean isCardsBeingLoaded = false;

/**
 * Last card list shown. loadCards reuses it when the same pack is requested again, and
 * onCardDataChanged replaces it with a copy.
 */
ArrayList<PostCard> postCards;

public FeedFragment() {
}

/**
 * Horizontal layout for the pack strip; initViewElements applies it once.
 */
protected RecyclerView.LayoutManager getLayoutManager() {
return new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
}

protected RecyclerView.ItemDecoration getItemDecoration() {
return new InsetDecoration(8);
}

@Override
void initViewElements() {

    actionbarheight = Utility.dpToPixel(50, WishboneApplicaiton.getContxt().getResources());
    // EventBus throws if the same subscriber registers twice, so registration is skipped when this
    // view is rebuilt.
    if (!EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().register(this);
    viewPager.setVisibility(View.VISIBLE);
    viewPager.setOnOverScrollTouchListener(new VerticalViewPager.OnOverScrollTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {


            // Drags open the panel only from the first card; on other cards the pager handles
            // touches itself.
            if (viewPager.getCurrentItem() != 0)
                return false;


            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("PAI_TOUCH", "DOWN upY= " + viewPager.getY());
                    handled = false;
                    // Example: pager at 0 and finger at raw Y 400 give dY = -400, so moving the
                    // finger to 520 places the pager at 120.
                    dY = viewPager.getY() - event.getRawY();
                    lastY = (int) viewPager.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    handled = true;
                    // A drag above the closed position moves nothing and is not consumed, so
                    // normal paging continues.
                    if (event.getRawY() + dY < 0) {
                        handled = false;
                        break;
                    }
                    // Follows the finger only between 0 and the panel height; with a height of
                    // 300, a target of 120 moves the pager and 350 is ignored.
                    if (event.getRawY() + dY >= 0 && getPacksViewHeight() >= Math.abs(event.getRawY() + dY)) {
                        viewPager.animate().y((int) (event.getRawY() + dY)).setDuration(0).start();
                        // The panel keeps a fixed offset from the pager: pager at 120,
                        // actionbarheight 150 and height 300 put the panel at -30.
                        packsPanel.animate().y(viewPager.getY() + actionbarheight - height).setDuration(0).start();
                    }

                    if (viewPager.getY() < 0) {
                        handled = false;
                        break;
                    }
                    Log.d("PAI_TOUCH", "viewpgaer Y : " + viewPager.getY() + " Raw Y : " + event.getRawY() + " PANEL Y :" + packsPanel.getY());
                    break;


                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    int y = (int) viewPager.getY();
                    getPacksViewHeight();

                    // dragged down (or held) away from the top: keep the panel open
                    if (lastY <= y && y != 0) {
                        openPacks(true);
                    } else {
                        closePacks();
                    }
                    handled = false;


                    Log.d("PAI_TOUCH", " ON UP viewpgaer Y : " + viewPager.getY() + " Raw Y : " + event.getRawY() + " PANEL Y :" + packsPanel.getY());
                    break;

                default:
                    return false;
            }
            return handled;
        }

    });


    mPacksListView.setLayoutManager(getLayoutManager());
    mPacksListView.addItemDecoration(getItemDecoration());


    // A fifth of the screen width plus 21 px plus 22dp; a 1080 px wide screen at density 3 gives
    // 216 + 21 + 66 = 303.
    height = WishboneApplicaiton.getContxt().getResources().getDisplayMetrics().widthPixels / 5 + 5 + 16 + Utility.dpToPixel(22, WishboneApplicaiton.getContxt().getResources());


    // The panel takes this height before any open or close positions it using the same value.
    packsPanel.getLayoutParams().height = height;
    packsPanel.requestLayout();


    // Restores an open panel without animation after a 300 ms delay, then relayouts the pager.
    if (packOpend) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                openPacks(false);
                viewPager.requestLayout();
            }
        }, 300);

    }

    viewPager.setOverScrollDetector(new VerticalViewPager.OverScrollDetector() {
        @Override
        public void onOverScrollChanged(float offset, float multiple) {
            if (Math.abs(viewPager.getY()) >= getPacksViewHeight()) {

            }
        }

        @Override
        public void onOverScrollDetected() {


        }
    });


}

/**
 * Returns silently while another load runs. Because shouldOpenCommunity stays set, the showCards
 * of the running load calls this again once.
 */
private void loadCommunityFeed() {
    final Pack packForCommunity = PacksManager.getInstance().getPackForCommunity();

    if (isCardsBeingLoaded || packForCommunity == null) {
        return;
    }


    Log.d("COMMUNITY_FEED", "is this ? " + (packForCommunity != null ? packForCommunity.getTopic().getName() : ""));

    if (getActivity() != null) {
        // EventBus delivers on the posting thread by default, so the pack comparison and loadCards
        // are moved to the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A different loaded pack is replaced by the community pack, and an already shown
                // community pack just clears the pending flag. With nothing loaded, the flag stays
                // set so the first showCards retries.
                if (loadedPack != null && !loadedPack.equals(packForCommunity)) {
                    restoreLastCard = true;
                    loadCards(packForCommunity);
                } else if (loadedPack != null) {
                    shouldOpenCommunity = false;
                }

            }
        });
    }


}

@Subscribe
public void onEvent(PNReceived event) {
    Log.d("EVENT_FIRED", "is this " + event.toString());

    // Every notification clears the pending request first; only the communityFeed and packs
    // actions change state.
    shouldOpenCommunity = false;
    if ("communityFeed".equals(event.action)) {
        canOpenLayer = false;
        shouldOpenCommunity = true;
        loadCommunityFeed();
    } else if ("packs".equals(event.action)) {
        canOpenLayer = true;
    }

}

@Override
void onPageChanged(int position) {
    // Leaving the first card hides the pack panel.
    if (position != 0) {
        closePacks();
    }

}

@Override
public void onResume() {
    super.onResume();
    // Resuming reloads packs and then cards, which reuses the cache when the pack is unchanged.
    loadData();
}

/**
 * Returns 0 once detached, which blocks all drag movement in the touch listener.
 */
private int getPacksViewHeight() {
    if (getActivity() == null)
        return 0;

    return height;
}

public static FeedFragment newInstance() {
    FeedFragment fragment = new FeedFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);


    return fragment;
}

@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    Log.i(TAG, "" + isVisibleToUser);
    if (isVisibleToUser) {
        showNavBar();
        // Becoming visible asks to restore the last card and marks packs as seen before reloading.
        restoreLastCard = true;
        PacksManager.getInstance().updateUserSeenPacks();
        loadData();

    }
}

private void checkAndOpentheSlider() {


    if (!canOpenLayer)
        return;


    if (SavedResponseData.session != null && SavedResponseData.session.getParams() == null) {
    }

}


/**
 * Passes the current loadedPack. On the first run it is null and the priority pack is fetched;
 * later the same pack hits the postCards cache. Nothing happens if the activity is gone or the
 * pack list is empty.
 */
void loadData() {

    PacksManager.getInstance().getPacksList(new PacksManager.OnPacksLoadListener() {


        @Override
        public void onPacksLoaded(List<Pack> packs) {
            if (getActivity() != null && !getActivity().isFinishing() && packs != null && packs.size() > 0) {
                ArrayList<Pack> list = new ArrayList<Pack>();

                list.addAll(packs);

                //create the adapter only if it is not already created
                if (mPacksListView.getAdapter() == null) {
                    // The strip adapter is created once, so later pack lists do not replace the
                    // items already shown.
                    mPacksListView.setAdapter(new PacksListAdapter(packs, FeedFragment.this, 0));
                }

                loadCards(loadedPack);


            }

        }
    });


}


public void loadCards(final Pack packToLoad) {


    if (isCardsBeingLoaded) {
        return;
    }

    isCardsBeingLoaded = true;

    showProgress();

    PacksManager packsManager = PacksManager.getInstance();


    if (loadedPack == null) {
        packsManager.getCardsOfPriorityPack(new PacksManager.OnCardLoadListener() {
            @Override
            public void onCardsLoaded(Pack personalityPack, List<PostCard> cards) {


                // The id of the priority pack shown last is stored. When a different pack arrives,
                // for example stored 12 and new 15, reward_video_shown is reset to false.
                long old = PreferencesManager.getLongValueForKey("last_shown_community_feed", 0L);
                if (personalityPack != null) {

                    PreferencesManager.setValueForKey("last_shown_community_feed", personalityPack.getId());

                    if (personalityPack.getId() != old) {
                        PreferencesManager.setValueForKey(WishboneApplicaiton.getContxt(), "reward_video_shown", false);
                    }

                    showCards(personalityPack, packToLoad, cards);

                } else {
                    isCardsBeingLoaded = false;
                    closeProgress();
                }


            }
        });

    } else {
        // Reference comparison: only the very same Pack object reuses the cached cards without a
        // request.
        if (postCards != null && loadedPack == packToLoad) {

            if (loadedPack.getTopic() != null) {
                setHeaderText(TextUtils.isEmpty(loadedPack.getName()) ? "Packs" : loadedPack.getName());
            }
            isCardsBeingLoaded = false;
            setAdapter(postCards);
            closeProgress();
        } else {

            PacksManager.getInstance().getCardsForPack(packToLoad, new PacksManager.OnCardLoadListener() {


                @Override
                public void onCardsLoaded(Pack packFound, List<PostCard> cards) {
                    // The pack returned may differ from the one requested; showCards drops such a
                    // result.
                    showCards(packFound, packToLoad, cards);
                }


            });
        }
    }

}

private void showCards(Pack packFound, Pack packRequested, List<PostCard> cards) {
    isCardsBeingLoaded = false;
    // A pending community request is satisfied once the community pack itself arrives.
    if (shouldOpenCommunity && packFound == packRequested && PacksManager.getInstance().TOPIC_NAME_COMMUNITYFEED.equals(packFound.getTopic().getName())) {
        shouldOpenCommunity = false;
    }
    // Cards are shown only for the requested pack, or for any pack when the request was null, as
    // with the priority load. A mismatched result still closes the progress.
    if (packFound != null && (packRequested == null || packFound == packRequested)) {
        if (packFound.getTopic() != null) {
            // The header is left alone while a community switch is still pending.
            if (!shouldOpenCommunity)
                setHeaderText(TextUtils.isEmpty(packFound.getName()) ? "Packs" : packFound.getName());
        }
        loadedPack = packFound;
        setAdapter((ArrayList<PostCard>) cards);
    }

    closeProgress();

    // The pending request is cleared before retrying, so it is chained at most once per result.
    if (shouldOpenCommunity) {
        shouldOpenCommunity = false;
        loadCommunityFeed();
    }

}

/**
 * Needs loadedPack to be set with a topic, since its topic name is passed to the adapter and the
 * ad setup.
 */
public void setAdapter(ArrayList<PostCard> cards) {
    if (shouldOpenCommunity)
        return;

    if (cards != null) {
        if (viewPager.getAdapter() == null) {
            FeedAdapter adapter = new FeedAdapter(getChildFragmentManager(), cards, loadedPack.getTopic().getName());
            adapter.setOnCardDataListChangeObserver(this);
            viewPager.setAdapter(adapter);


        } else {
            FeedAdapter adapter = (FeedAdapter) viewPager.getAdapter();
            adapter.setData(cards, loadedPack.getTopic().getName());
            // The page listener is removed while the data is swapped, so a position shift during
            // notifyDataSetChanged does not reach onPageChanged.
            viewPager.setOnPageChangeListener(null);
            adapter.notifyDataSetChanged();
            viewPager.setOnPageChangeListener(this);
        }

        postCards = cards;
        Log.w("COMMENTS_COUNT", "" + cards);
        // Comment counts are requested in bulk for every card shown.
        CommentsManager.getInstance().getCommentsCountInBulk(cards);

        setUpSponsoredAds(loadedPack.getTopic().getName(), cards);
    } else {
        Utility.showToast(getActivity(), "Sorry! Could not load the cards", Toast.LENGTH_SHORT);
    }
}


@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // Pack taps count only while the first card is shown; leaderboard items are ignored.
    if (viewPager.getCurrentItem() != 0)
        return;

    if (view.getId() != R.id.leaderBoardItem) {
        final Pack pack = (Pack) view.getTag();
        sendPacksFlurryEvent("Nav");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (pack != null) {
                    // load cards
                    if (loadedPack == null || !loadedPack.equals(pack)) {
                        // Selecting a different pack clears wbAd and restores the last card after
                        // 300 ms; tapping the pack already loaded does nothing.
                        wbAd = null;
                        restoreLastCard = true;
                        loadCards(pack);
                    }
                } else {
                    Utility.showToast(getActivity(), "Failed to load the pack", Toast.LENGTH_SHORT);
                    closeProgress();
                }
            }
        }, 300);

    }
}


@OnClick(R.id.textviewheader)
public void onClickOfHeaderText() {

    Utility.sendFlurryEvents("Click on Packs dropdown");

    // An open menu is closed first; otherwise the feed scrolls to the first card and opens the
    // panel 450 ms later, once the scroll has had time to finish.
    if (menuLayout.getVisibility() == View.VISIBLE) {
        toggleMenu();
    } else {

        if (viewPager != null && viewPager.getAdapter() != null) {

            if (viewPager.getCurrentItem() != 0) {

                viewPager.setCurrentItem(0, true);

                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        openPacks(true);
                    }
                }, 450);

            } else {
                openPacks(true);
            }

        }
    }

}


public void openPacks(boolean animate) {

    // Does nothing if the pager already sits at height. Otherwise the pager moves to height and
    // the panel to actionbarheight, over 300 ms or at once.
    if (viewPager != null && viewPager.getY() != height) {
        packsPanel.setVisibility(View.VISIBLE);
        if (animate) {
            viewPager.animate().y(height).setDuration(300).start();
            packsPanel.animate().y(height + actionbarheight - height).setDuration(300).start();
        } else {
            viewPager.animate().y(height).setDuration(0).start();
            packsPanel.animate().y(height + actionbarheight - height).setDuration(0).start();
        }


        packOpend = true;
    }
}

public void closePacks() {
    // Returns the pager to 0 and the panel to actionbarheight - height over 100 ms; nothing
    // happens when the pager is already at 0.
    if (viewPager != null && viewPager.getY() != 0) {
        viewPager.animate().y(0).setDuration(100).start();
        packsPanel.animate().y(actionbarheight - height).setDuration(100).start();
        packOpend = false;
    }
}


@Override
public void openUserProfile(final String authToken) {

    // Pushes a profile screen for the given auth token through the base addFragment.
    MyWishboneActivityFragment fragment = new MyWishboneActivityFragment();
    fragment.setAuthToken(authToken);
    addFragment(fragment);

}

@Override
public void onCardDataChanged(ArrayList<PostCard> postCards) {
    // ArrayList.clone makes a shallow copy, so later changes to the adapter's list do not alter
    // the cached postCards, but the cards themselves stay shared.
    this.postCards = (ArrayList<PostCard>) postCards.clone();
}
}
