/*
 * Abstract base for the vertical card feeds: it builds the shared screen (card pager, slide-down
 * menu, header, direct-message badge) and handles paging, voting, sharing, ads and a per-card
 * action sheet, with behaviour chosen by the concrete subclass type. onPageSelected detects the
 * end of a pack and places ads from a start position and interval. onVoteComplete advances the
 * pager and records the last voted page that restoreLastVotedPage resumes from. Static flags
 * shared by every feed suppress that resume jump after an ad or an outside activity. New screens
 * go through the parent HolderFragment.
 */
package com.evrerio.wishboneapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrerio.scimo.Model.Responses.Messaging.Inbox;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.CustomUI.VerticalViewPager;
import com.evrerio.wishbone.adapters.FeedAdapter;
import com.evrerio.wishbone.adsdk.WBAd;
import com.evrerio.wishbone.entity.FollowStatus;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.SponsoredCard;
import com.evrerio.wishbone.entity.packs.Pack;
import com.evrerio.wishbone.entity.packs.Topic;
import com.evrerio.wishbone.events.UserFollowedEvent;
import com.evrerio.wishbone.events.UserVoteCountEvent;
import com.evrerio.wishbone.exceptions.WbException;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.networkhandlers.Callback;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;
import com.evrerio.wishboneapp.HolderFragment;
import com.evrerio.wishboneapp.HomeActivity;
import com.evrerio.wishboneapp.ImageCardFragment;
import com.evrerio.wishboneapp.InboxFragment;
import com.evrerio.wishboneapp.MyWishboneActivityFragment;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.ReadContactsActivity;
import com.evrerio.wishboneapp.ReportSpamActivity;
import com.evrerio.wishboneapp.ShareOwnCardActivity;
import com.evrerio.wishboneapp.UserCommentsFragment;
import com.evrerio.wishboneapp.VideoCardFragment;
import com.evrerio.wishboneapp.WebViewActivity;
import com.evrerio.wishboneapp.WishboneApplicaiton;
import com.evrerio.wishboneapp.dataManagers.FileCacheManager;
import com.evrerio.wishboneapp.dataManagers.FollowUnFollowManager;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.dataManagers.SponsoredCardManager;
import com.evrerio.wishboneapp.dataManagers.VoteManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFeedFragment extends Fragment implements ViewPager.OnPageChangeListener, ImageCardFragment.OnVoteCompleteListener, View.OnTouchListener, WBAd.OnAdCompleteListener {
    public static final int REQUEST_CODE_NEXT_PAGE = 1435;
    public static final int REQUEST_AUTOMATIC_REDIRECT = 1436;
    /**
     * Static, so one value is shared by all feed fragments. While it is false,
     * restoreLastVotedPage skips the jump to the last voted card and onPause refreshes the pager
     * adapter.
     */
    public static boolean restoreLastCard = true;
    public static boolean showingAd = false;
    private final int REQUEST_CODE_REPORTSPAM = 1000;
    public String Tag = this.getClass().getSimpleName();
    @BindView(R.id.section_list)
    RecyclerView mPacksListView;
    @BindView(R.id.menuLayout)
    View menuLayout;
    @BindView(R.id.verticalViewPager1)
    VerticalViewPager viewPager;
    @BindView(R.id.dullBackgroundView)
    View backgroundView;
    @BindView(R.id.imageView_menu)
    ImageView menu;
    @BindView(R.id.imageView_back)
    ImageView ivBackButton;
    @BindView(R.id.textviewheader)
    TextView headerText;
    @BindView(R.id.app_icon)
    ImageView ivAppIcon;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.packsPanel)
    RelativeLayout packsPanel;
    @BindView(R.id.progressBarpacks)
    ProgressBar progressBar;
    @BindView(R.id.actionbar)
    View actionBar;
    @BindView(R.id.textView_FindFriends)
    TextView textViewFindFriends;
    @BindView(R.id.textView_about)
    TextView textViewAbout;
    @BindView(R.id.textView_contact)
    TextView textViewContact;
    @BindView(R.id.textView_sharewith)
    TextView textViewShareWith;
    @BindView(R.id.container_direct_message)
    View containerDirectMessage;
    @BindView(R.id.msg_indicator)
    TextView ivMsgIndicator;
    public Pack loadedPack;
    public WBAd wbAd;
    View bottomBarCover;
    private View bottombaCover;
    /**
     * Set by getNextNonVotedPosition when every card from the last voted page onward has been
     * voted on or is sponsored.
     */
    protected boolean isAutoScrolledTillEnd;
    private String TAG = "BaseFeedFragment";
    /**
     * Last selected page, compared in onPageSelected so that ad checks run only when the user
     * moves exactly one page forward.
     */
    private int prevPage = 0;
    private ProgressDialog dialog;
    public static String TRUENATIVE_TESTING_AD_UNIT = "YOUR_TRUENATIVE_TESTING_AD_UNIT_ID";
    public static String TRUENATIVE_PROD_AD_UNIT = "YOUR_TRUENATIVE_PROD_AD_UNIT_ID";
    public static String TRUENATIVE_AD_UNIT_ID = TRUENATIVE_PROD_AD_UNIT;
    private static boolean isTrueNativeLoading = false;
    private Fragment activeFragment;

    private boolean showedNativeAd = false;

    public boolean isShowedNativeAd() {
        return showedNativeAd;
    }

    public void setShowedNativeAd(boolean showedNativeAd) {
        this.showedNativeAd = showedNativeAd;
    }

    public void setActiveFragment(Fragment activeFragment) {
        this.activeFragment = activeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bottombaCover is looked up in the activity's layout, not in this fragment's view, so the
        // host activity must contain that id.
        View RootView = inflater.inflate(R.layout.fragment_pack, null);
        ButterKnife.bind(this, RootView);
        bottombaCover = getActivity().findViewById(R.id.bottombaCover);
        // A pack that is already loaded when the view is recreated turns off the resume jump for
        // every feed, because the flag is static.
        if (loadedPack != null) {
            restoreLastCard = false;
        }
        // Keeps three pages on each side of the current card alive, so neighbouring cards are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
        menu.setVisibility(View.VISIBLE);
        ivBackButton.setVisibility(View.GONE);
        viewPager.setOnPageChangeListener(this);
        swipeRefreshLayout.setEnabled(false);
        // Subclasses finish their own setup here, after binding, so all bound views are available
        // to them.
        initViewElements();
        setDirectMessage();
        updateMenu();
        WishboneApplicaiton.getRefWatcher().watch(this);
        backgroundView.setOnTouchListener(this);
        // Registers with the hosting HolderFragment so it knows this feed is the top screen;
        // addFragment relies on the same parent.
        if (getParentFragment() instanceof HolderFragment)
            ((HolderFragment) getParentFragment()).setActiveTopFragment(this);
        return RootView;
    }


    /**
     * Returns the first ad slot in this pack that has not yet been recorded as shown, or -1. Slots
     * run from getAdStartPosition in steps of getAdInterval up to the adapter count inclusive. For
     * example, start 10, interval 12 and count 30 gives slots 10 and 22; if 10 is recorded, the
     * result is 22, and if both are recorded it is -1. Feeds without a pack are checked under id
     * -1.
     */
    private int getNextAdPosition() {
        if (viewPager == null || viewPager.getAdapter() == null)
            return -1;
        long packId = loadedPack == null ? -1 : loadedPack.getId();

        // A zero or negative interval (-1 for other feeds) has no slots.
        int adinterval = getAdInterval();
        Log.i(TAG, "getNextAdPosition() adlocation " + adinterval);
        if (adinterval <= 0)
            return -1;
        for (int i = getAdStartPosition(); i <= viewPager.getAdapter().getCount(); i += adinterval) {
            if (!PacksManager.getInstance().isAdShownForDistribution(packId, i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 0 for every position, so the places that add or subtract it leave positions
     * unchanged.
     */
    private int getTrueNativeAdCount(int currentPosition) {
        return 0;
    }

    public void setHeaderText(String header) {
        // A null header is shown as empty text rather than passed to setText.
        if (header == null) header = "";
        headerText.setText(header);
    }

    public void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void closeProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reattaches the touch listener to the shared bottom cover and resumes a
        // playing video card. Becoming hidden pauses the video and flushes pending votes to
        // VoteManager.
        if (isVisibleToUser) {
            bottombaCover.setOnTouchListener(this);
            showNavBar();
            if (activeFragment instanceof VideoCardFragment) {
                ((VideoCardFragment) activeFragment).playVideo();
            }
        } else {
            if (activeFragment instanceof VideoCardFragment) {
                ((VideoCardFragment) activeFragment).pauseVideo();
            }
            VoteManager.getInstance().sendVotes();
        }
    }

    public void showNavBar() {
        if (getActivity() instanceof HomeActivity) {
            // Only these three feed types ask HomeActivity to show its navigation bar; other
            // subclasses leave it as it is.
            if (this instanceof DozenFeedFragment || this instanceof FeedFragment || this instanceof FriendsFeedFragment) {
                Log.i("nav", "base feed show");
                ((HomeActivity) getActivity()).showNavBar();
            }
        }
    }

    /**
     * Sponsored cards are fetched only when the pack has no file cache and the feed has at least
     * one card. The fetch is sized by the number of original cards, and the result is inserted by
     * the adapter at the feed type's start position and frequency. restoreLastVotedPage runs
     * afterwards whether or not a fetch was made.
     */
    public void setUpSponsoredAds(final String feedType, final ArrayList<PostCard> originalFeeds) {
        if (!new FileCacheManager().doCacheExistsForPack(loadedPack)
                && originalFeeds != null && originalFeeds.size() > 0) {
            SponsoredCardManager.getInstance().getSponsoredCards(originalFeeds.size(), feedType, new SponsoredCardManager.OnSponsoredCardFetchListener() {
                @Override
                public void OnSponsoredCardFetched(String feedType, ArrayList<SponsoredCard> sponsoredCards, WbException e) {
                    // Any WbException from the fetch leaves the feed without sponsored cards.
                    if (e == null) {

                        int frequency = SponsoredCardManager.getInstance().getSponsoredAdFrequency(feedType);
                        int startPositions = SponsoredCardManager.getInstance().getSponsoredAdStartPosition(feedType);
                        Log.i(TAG, "setUpSponsoredAds() frequency " + frequency + " startPositions " + startPositions);
                        FeedAdapter adapter = (FeedAdapter) viewPager.getAdapter();
                        if (adapter != null) {
                            if (loadedPack == null) {
                                Pack pack = new Pack();
                                pack.setTopic(new Topic(feedType));
                            }

                            adapter.addSponsoredCards(startPositions, frequency,
                                    sponsoredCards, loadedPack, feedType);
                        }
                    }
                }
            });
        }

        restoreLastVotedPage();
    }

    /**
     * Returns at once while the static loading flag is set; otherwise it sets the flag. It
     * compares the number of ad positions allowed for the feed type with the sponsored cards the
     * adapter already counts; for example, 5 positions and 3 sponsored cards give a diff of 2.
     */
    private void backFillwithTrueNativeAd(String feedType) {
        if (isTrueNativeLoading) return;

        isTrueNativeLoading = true;
        FeedAdapter adapter = (FeedAdapter) viewPager.getAdapter();
        int sponserdAdsCount = adapter.getOffset(adapter.getCount());
        int numberOfAdPositions = SponsoredCardManager.getInstance().getNumberOfAdPositions(feedType, adapter.getCount());
        int diff = numberOfAdPositions - sponserdAdsCount;
        Log.d("PAI_TRUENATIVE", " diff: " + diff);
    }

    /*************************************
     * Called whenever a new page is selected in the feed pager
     ************************************/
    abstract void onPageChanged(int position);


    protected void restoreLastVotedPage() {
        restoreLastVotedPage(false);
    }

    /**
     * There are two cases. If a native ad was just shown, the pager moves one page forward after
     * 500 ms, past the ad, and the flag is cleared. Otherwise, for the community and dozen feeds
     * with restoreLastCard set, it jumps to the first card after the saved last voted page that
     * still needs a vote.
     */
    protected void restoreLastVotedPage(boolean onResumeCall) {
        if (showedNativeAd) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The flag is checked again inside the delayed task because the fragment may
                    // have changed it, or lost its view, during the 500 ms.
                    if (viewPager != null && showedNativeAd) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
                    }
                    showedNativeAd = false;
                }
            }, 500);

        } else if (viewPager.getAdapter() != null && loadedPack != null
                && restoreLastCard && (this instanceof FeedFragment || this instanceof DozenFeedFragment)) {
            int nextPosition = getNextNonVotedPosition(PacksManager.getInstance().getLastVotedPage(loadedPack.getId()));
            int count = getTrueNativeAdCount(nextPosition);
            nextPosition += count;
            Log.d("PAI_LOG", "PACK - " + loadedPack.getId() + "POSITION - " + nextPosition);
            viewPager.setCurrentItem(nextPosition, true);
            // Landing on the first card of the community feed opens the packs panel instead of
            // leaving the user on an empty start.
            if (nextPosition == 0 && this instanceof FeedFragment) {
                ((FeedFragment) this).openPacks(true);
            }
        }
    }


    /**
     * Creates the ad only once per fragment and only when getNextAdPosition finds a free slot.
     * Later ads are created in onAdComplete.
     */
    private void checkadnLoadAd() {
        if (wbAd == null) {

            int nextadPostion = getNextAdPosition();
            if (nextadPostion != -1) {
                Log.e("AD_TAG", "Loading  AD First time feed" + getClass().getSimpleName());
                wbAd = new WBAd(getActivity(), getTopicName(), nextadPostion);
                wbAd.setAdCompleteListener(this);
            }
        }
    }

    /**
     * Walks forward from lastVotedPage past cards already voted locally and past sponsored cards.
     * For example, with lastVotedPage 3, cards 3 and 4 voted and card 5 not voted, the result is
     * 5. A page of 0, a null list or an empty list returns the input unchanged. Reaching the list
     * size sets isAutoScrolledTillEnd and returns the size itself.
     */
    private int getNextNonVotedPosition(int lastVotedPage) {
        FeedAdapter adapter = (FeedAdapter) viewPager.getAdapter();
        ArrayList<PostCard> postCards = adapter.getPostCards();
        if (lastVotedPage > 0 && postCards != null && postCards.size() != 0) {
            int nextPosition = lastVotedPage;
            while (nextPosition < postCards.size()) {
                PostCard card = postCards.get(nextPosition);
                if (VoteManager.getInstance().didVoteLocally(card.getMediaReaction())
                        || card instanceof SponsoredCard) {
                    nextPosition++;
                } else {
                    break;
                }
            }

            if (nextPosition == postCards.size()) {
                isAutoScrolledTillEnd = true;
            }
            return nextPosition;
        }
        return lastVotedPage;
    }

    @OnClick(R.id.imageView_menu)
    void showMenu() {
        if (getActivity() == null) return;
        // In a user's own feed the menu icon acts as a back button.
        if (this instanceof UsersFeedFragment) {
            if (getActivity() != null)
                getActivity().onBackPressed();
            return;
        }
        // When session parameters ask to replace the menu with search, the icon opens Find
        // Friends, which needs a network connection. Otherwise it toggles the slide-down menu.
        if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null
                && SavedResponseData.session.getParams().isReplaceMenuWithSearchAndroid()) {
            if (Utility.isNetworkAvailable(getActivity())) {
                Utility.sendGAEvent("Find_Friends", "From_HomePage_Menu");
                Utility.sendFlurryEvents("Find Friends from Menu");
                addFragment(new NewFindFriendsFragment());
            } else {
                Utility.showToast(getActivity(), getString(R.string.please_connect_to_network_), Toast.LENGTH_SHORT);
            }
        } else {
            toggleMenu();
            Utility.sendTimeToFirstEvent(getActivity());
        }
    }

    @OnClick(R.id.imageView_back)
    void OnClickBack() {
        if (this instanceof SingleFeedFragment || this instanceof UsersFeedFragment) {
            if (getActivity() != null)
                getActivity().onBackPressed();
        }
    }

    @OnClick(R.id.textView_about)
    void onClickViewAbout() {
        if (getActivity() == null) return;
        toggleMenu();
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", getString(R.string.about_link));
        intent.putExtra("head", getString(R.string.about_wishbone));
        startActivity(intent);
    }

    @OnClick(R.id.textView_contact)
    void onClickTextViewContact() {
        if (getActivity() == null) return;
        // Both static flags are set before leaving for the mail app, so that returning through
        // onResume does not jump the pager to the last voted card.
        restoreLastCard = false;
        showingAd = true;
        toggleMenu();
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        PackageInfo pinfo = null;
        try {
            pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version falls back to a fixed message when the package lookup fails, so the mail
        // body is always built.
        String versionName = "";
        if (pinfo == null) {
            versionName = "Could nt fetch version.";
        } else {
            versionName = pinfo.versionName;
        }
        // The body carries the device model and app version.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Question: \n\n\n\n\n" + getString(R.string.app_name) + " info :  \n" + Build.MODEL + " \n"
                + getString(R.string.app_name) + " version :  " + versionName + "\n");
        startActivity(emailIntent);
    }

    @OnClick(R.id.textView_FindFriends)
    void onClickTextViewFindFriends() {
        Utility.sendGAEvent("Find_Friends", "From_HomePage_Menu");
        Utility.sendFlurryEvents("Find Friends from Menu");
        toggleMenu();
        addFragment(new NewFindFriendsFragment());
    }

    @OnClick(R.id.textView_sharewith)
    void onClickTextViewShareWith() {
        if (getActivity() == null) return;
        toggleMenu();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Location", "menu");
        Utility.sendFlurryEvents("Clicked on share with a friend", params);
        Utility.sendGAEvent("Clicked on share with a friend", "");
        Utility.inviteFriends(getActivity(), getString(R.string.download_link_hamburger), "Menu");
    }

    /**
     * Returns true only when none of the cards is a SponsoredCard; an empty list also gives true.
     */
    private boolean checkSponsoredAdInList(ArrayList<PostCard> originalCards) {
        for (PostCard postCard : originalCards) {
            if (postCard instanceof SponsoredCard) {
                return false;
            }
        }
        return true;
    }

    public void toggleMenu() {
        // Opening brings the dimmed background to the front first and then the menu, so the menu
        // is drawn above the dimmed layer. The menu is made visible before expand animates its
        // height from 0. Closing hides the covers at once and lets collapse hide the menu when its
        // animation ends.
        if (menuLayout.getVisibility() != View.VISIBLE) {
            backgroundView.setVisibility(View.VISIBLE);
            backgroundView.bringToFront();
            bottombaCover.setVisibility(View.VISIBLE);
            menuLayout.bringToFront();
            menuLayout.setVisibility(View.VISIBLE);
            expand(menuLayout);
            slideMultiPurposeLayout();
        } else {
            backgroundView.setVisibility(View.GONE);
            bottombaCover.setVisibility(View.GONE);
            collapse(menuLayout);
        }
    }

    private void slideMultiPurposeLayout() {
        if (getActivity() != null || getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).slideMultiPurposeLayout();
        }
    }

    @OnClick(R.id.container_direct_message)
    void openDirectMessage() {
        // Direct messages need the real_user preference; without it an error alert is shown
        // through HomeActivity.
        if (PreferencesManager.getBooleanValueForKey(getActivity(), "real_user"))
            addFragment(new InboxFragment());
        else
            ((HomeActivity) getActivity()).showErrorAlert("You must have a username to send Direct Message.");
    }


    /**
     * The icon follows the session's replace-menu-with-search setting. With no session or
     * parameters, the menu icon is hidden. Returns early if the views are not bound yet.
     */
    public void updateMenu() {
        if (menu == null) return;
        if (ivBackButton.getVisibility() == View.GONE) {
            menu.setVisibility(View.VISIBLE);
        }
        if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null
                && SavedResponseData.session.getParams().isReplaceMenuWithSearchAndroid()) {
            menu.setImageResource(R.drawable.search_friend);
        } else if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null
                && !SavedResponseData.session.getParams().isReplaceMenuWithSearchAndroid()) {
            menu.setImageResource(R.drawable.menuicon);
        } else {
            menu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // On the last page of a community-feed pack with a real id, the pack is marked as swiped
        // to the end. The packs list is re-sorted by votes and refreshed, and pack-completion
        // tracking is sent.
        if (loadedPack != null && loadedPack.getId() != -1
                && position == viewPager.getAdapter().getCount() - 1 && this instanceof FeedFragment) {
            PacksManager.getInstance().packSwipedEnd(loadedPack.getId());
            if (mPacksListView != null && mPacksListView.getAdapter() != null) {
                PacksManager.getInstance().sortAccordingToVote();

                mPacksListView.getAdapter().notifyDataSetChanged();
            }

            Utility.sendFlurryEvents("View Recap Card");
            sendTrackingEvents(loadedPack);

        }
        // The subclass hook runs before the ad decision, on every selection.
        onPageChanged(position);
        //show ads
        if (prevPage + 1 == position) {
            checkadnLoadAd();
            int adlocation = getAdInterval();
            int trueNativeAdCount = getTrueNativeAdCount(position);
            // The page index is turned into a card index by removing the sponsored cards before
            // it. For example, position 13 with one sponsored card before it gives card index 12.
            // In a dozen feed (start 12, interval 12), that index falls on a slot.
            int currentPosition = position - (((FeedAdapter) viewPager.getAdapter()).getOffset(position)) - trueNativeAdCount;
            int getadStartPosition = getAdStartPosition();

            boolean show = false;
            Log.i(TAG, "onPageSelected() getAdStartPosition " + getadStartPosition + " adInterval " + adlocation);
            // Card indexes 0 and 1 never show an ad, and a non-positive interval disables the slot
            // search.
            if (currentPosition > 1 && adlocation > 0)
                for (int i = getadStartPosition; i <= viewPager.getAdapter().getCount(); i += adlocation) {
                    Log.i(TAG, "i " + i + " currentPosition " + currentPosition);
                    if (i == currentPosition) {
                        show = true;
                        break;
                    }
                }
            Pack pack = loadedPack;
            long packId;
            if (pack == null) {
                packId = -1;
            } else {
                packId = pack.getId();
            }
            // A slot already recorded as shown for this pack is not shown again.
            if (show && !PacksManager.getInstance().isAdShownForDistribution(packId, currentPosition)) {
                show = true;
            } else {
                show = false;
            }
            Log.i(TAG, "showAd " + show);
            // Showing the ad sets both static flags, so onResume does not jump away from the
            // position the user returns to, and onPause refreshes the adapter.
            if (show) {
                if (wbAd != null) {
                    wbAd.show();
                    Log.e(TAG, "SHOIWNG AD for topic " + getTopicName() + " for position +" + currentPosition);
                    showingAd = true;
                    restoreLastCard = false;
                }
                // The shown slot is recorded only for real packs; feeds without a pack (id -1)
                // record nothing.
                if (packId != -1) {
                    PacksManager.getInstance().saveAdShownForDistribution(packId, currentPosition);
                }
            }
        }
        // Updated on every selection, including backward moves, so the one-step check always
        // compares against the page just left.
        prevPage = position;

    }

    /**
     * Dozen feeds use a fixed interval of 12. The other known feed types read their interval from
     * the session parameters. Any other subclass gets -1, which disables ads while a session
     * exists, and without session parameters every feed uses 12.
     */
    private int getAdInterval() {
        int adlocation;
        if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null) {
            if (this instanceof DozenFeedFragment) {
                adlocation = 12;
            } else if (this instanceof FeedFragment) {
                adlocation = SavedResponseData.session.getParams().getCommunityfeed_ad_interval();
            } else if (this instanceof UsersFeedFragment) {
                adlocation = SavedResponseData.session.getParams().getUserfeed_ad_interval();
            } else if (this instanceof FriendsFeedFragment) {
                adlocation = SavedResponseData.session.getParams().getFriendfeed_ad_interval();
            } else {
                adlocation = -1;
            }
        } else adlocation = 12;
        return adlocation;
    }

    /**
     * Mirrors getAdInterval: dozen feeds start at 12, the known feed types read their start from
     * the session, and everything else, including feeds with no session parameters, starts at 10.
     */
    private int getAdStartPosition() {
        int adstartPosition;
        if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null) {

            if (this instanceof DozenFeedFragment) {
                adstartPosition = 12;
            } else if (this instanceof FeedFragment) {
                adstartPosition = SavedResponseData.session.getParams().getCommunityfeed_ad_start();
            } else if (this instanceof UsersFeedFragment) {
                adstartPosition = SavedResponseData.session.getParams().getUserfeed_ad_start();
            } else if (this instanceof FriendsFeedFragment) {
                adstartPosition = SavedResponseData.session.getParams().getFriendfeed_ad_start();
            } else {
                adstartPosition = 10;
            }
        } else adstartPosition = 10;
        return adstartPosition;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Sends pack-completion analytics and logs a packCompleted event to the web service. The actor
     * is the global user-id prefix joined to the current UID. The callback ignores both success
     * and failure, so a failed log is not retried.
     */
    private void sendTrackingEvents(Pack pack) {
        if (pack != null && getActivity() != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Topic Name", pack.getTopic().getName());
            map.put("Distribution Name", pack.getName());
            Utility.sendFlurryEvents("User completes a pack", map);
            Utility.sendFlurryEvents("Completed Packs");
            WebServiceManager webService = new WebServiceManager();
            JSONObject payload = new JSONObject();
            try {
                payload.put("distributionId", pack.getId());
                payload.put("topicName", pack.getTopic().getName());
                payload.put("distributionName", pack.getName());
                payload.put("actor", getString(R.string.global_user_id) + Utility.getUID());
                payload.put("event", "packCompleted");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webService.logWishboneEvent(WebServiceRequestIDs.API_REQUEST_LOG_PACK_EVENT, "User completes a pack", payload, new Callback() {
                @Override
                public void onFailure(int methodId, VolleyError error) {

                }

                @Override
                public void onSuccess(int methodId, Object data) {

                }
            });

        }
    }

    /**
     * The feed type is the topic name for dozen feeds, a fixed name for community and friends
     * feeds, and null for any other subclass. After the share analytics event, nothing more
     * happens unless session parameters exist. They choose between the contacts screen and the
     * plain share screen; either way the card travels as Gson JSON.
     */
    public void shareCard(PostCard card, final String key) {
        if (card != null && getActivity() != null) {
            String feedType = null;
            if (this instanceof DozenFeedFragment) {
                feedType = getTopicName();
            } else if (this instanceof FeedFragment) {
                feedType = "communityFeed";
            } else if (this instanceof FriendsFeedFragment) {
                feedType = "friendsFeed";
            }
            sendShareFlurryEvent(feedType, card.getType(), key);
            if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null) {
                if (SavedResponseData.session.getParams().isShowContactsScreen()) {
                    Intent i = new Intent(getActivity(), ReadContactsActivity.class);
                    Gson gson = new Gson();
                    String cardText = gson.toJson(card);
                    i.putExtra("share_data", cardText);
                    i.putExtra("sharetext", cardText);
                    i.putExtra("post_id", card.getId());
                    i.putExtra("shareCard", true);
                    i.putExtra("Share Type", "card");
                    i.putExtra(ReadContactsActivity.EXTRA_EVENT_LOCATION, getFeedTypeForBranch(feedType));
                    i.putExtra("user_id", card.getOwner().getId());
                    startActivity(i);
                } else {
                    openShareActivity(card, feedType);
                }
            }
        }
    }

    public void openCommentFragment(PostCard card, int commentCount, int totalVotes) {
        if (PreferencesManager.getBooleanValueForKey(getActivity(), "real_user")) {
            String feedType = "";
            if (this instanceof DozenFeedFragment) {
                feedType = getTopicName();
            } else if (this instanceof FeedFragment) {
                feedType = "communityFeed";
            } else if (this instanceof FriendsFeedFragment) {
                feedType = "friendsFeed";
            }
            // Returns silently when the session, card, owner or session UID is missing, even for a
            // real user.
            if (SavedResponseData.session == null || card == null || card.getOwner() == null || TextUtils.isEmpty(SavedResponseData.session.getUid()))
                return;
            Utility.sendFlurryEvents("Swipe to view Comments");
            Utility.sendGAEvent("Comments", "Swipe to view Comments");
            UserCommentsFragment fragment = new UserCommentsFragment();
            fragment.setCommentCount(commentCount);
            fragment.setPost(card);
            fragment.setFeedType(feedType);
            fragment.setTotalVotesCount(totalVotes);
            addFragment(fragment);
        } else {
            if (getActivity() != null && getActivity() instanceof HomeActivity)
                ((HomeActivity) getActivity()).showErrorAlert("You must have a username to post the comments");

        }
    }

    /**
     * Maps feed names to the short labels used as the share event location, for example
     * "communityFeed" to "CF". Null, empty or unmatched names are returned unchanged.
     */
    private String getFeedTypeForBranch(String feedType) {
        if (!TextUtils.isEmpty(feedType)) {
            if (feedType.equalsIgnoreCase("userfeed")) {
                feedType = "Card from Friend's Profile";
            } else if (feedType.equals(PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED)) {
                feedType = "FF";
            } else if (feedType.equals("communityFeed")) {
                feedType = "CF";
            } else if (feedType.equalsIgnoreCase(PacksManager.getInstance().TOPIC_NAME_DAILYDOZEN)) {
                feedType = "DD";
            } else if (feedType.equals(PacksManager.getInstance().TOPIC_NAME_NIGHTLYDOZEN)) {
                feedType = "ND";
            }
        }
        return feedType;
    }

    private void openShareActivity(PostCard card, String feed_type) {
        Intent intent;
        intent = new Intent(getActivity(), ShareOwnCardActivity.class);
        Gson gson = new Gson();
        String cardText = gson.toJson(card);
        intent.putExtra("sharetext", cardText);
        intent.putExtra(ReadContactsActivity.EXTRA_EVENT_LOCATION, getFeedTypeForBranch(feed_type));
        intent.putExtra("Share Type", "card");
        intent.putExtra("shareApp", false);
        intent.putExtra("shareCard", true);
        intent.putExtra("shareProfile", false);
        intent.putExtra("cardType", card.getType());
        intent.putExtra("user_id", card.getOwner().getId());
        startActivity(intent);
    }

    private void sendShareFlurryEvent(String feedType, String cardType, String location) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("feedType", feedType);
        params.put("cardType", cardType);
        params.put("shareLocation", location);
        Utility.sendFlurryEvents("Number of Clicks on the Share button", params);
    }

    /**
     * The badge container is hidden when configuration parameters are absent, when direct
     * messaging is disabled, or in a user's own feed. Otherwise the inbox is fetched for the
     * current UID, if one exists.
     */
    private void setDirectMessage() {
        if (SavedResponseData.configureParams == null || SavedResponseData.configureParams == null ||
                !SavedResponseData.configureParams.isDirectMessageEnabled() || this instanceof UsersFeedFragment) {
            containerDirectMessage.setVisibility(View.GONE);
            return;
        }
        containerDirectMessage.setVisibility(View.VISIBLE);
        try {
            if (!TextUtils.isEmpty(Utility.getUID())) {
                getConversations(Utility.getUID());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The inbox is requested for the global user-id prefix plus the UID. The callback checks again
     * that the fragment is still added, because the response can arrive after it has been
     * detached. A positive unread count shows the badge with that number; zero hides it.
     */
    private void getConversations(String uid) throws JSONException {
        if (getActivity() != null && isAdded() && !TextUtils.isEmpty(uid))
            ScimoMessaging.getInbox(getString(R.string.global_user_id) + Utility.getUID(),
                    new com.evrerio.scimo.Interfaces.Callback<Inbox>() {
                        @Override
                        public void done(Inbox inbox, com.evrerio.scimo.Interfaces.Callback.SciMoError sciMoError) {
                            if (inbox != null && getActivity() != null && isAdded()) {
                                if (inbox != null) {
                                    int unreadCount = inbox.getUnreadCount();
                                    if (unreadCount > 0) {
                                        ivMsgIndicator.setVisibility(View.VISIBLE);
                                        ivMsgIndicator.setText(unreadCount + "");
                                    } else {
                                        ivMsgIndicator.setVisibility(View.GONE);
                                        ivMsgIndicator.setText("");
                                    }
                                }
                            }
                        }
                    });
    }

    /**
     * New screens are pushed only through a HolderFragment parent; with any other parent the call
     * does nothing.
     */
    protected void addFragment(Fragment fragment) {
        if (getParentFragment() instanceof HolderFragment) {
            HolderFragment fragment1 = (HolderFragment) getParentFragment();
            fragment1.addFragment(fragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending votes are flushed whenever the fragment pauses, not only when it is hidden by
        // paging.
        VoteManager.getInstance().sendVotes();
        // When the resume jump is disabled, the pager is reset to its own current item and the
        // adapter is refreshed, so pages are rebuilt where the user stands.
        if (viewPager != null && viewPager.getAdapter() != null && !restoreLastCard) {

            viewPager.setCurrentItem(viewPager.getCurrentItem());
            viewPager.getAdapter().notifyDataSetChanged();
            Log.e("AD_LOGIC", "NOTIFIED");
        }
    }

    /**
     * Shrinks the view from its measured height to 0, then hides it on the final frame instead of
     * leaving a zero-height visible view.
     */
    public void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1f) {
                    v.setVisibility(View.GONE);
                } else {
                    // For example, with a 300 px start and interpolatedTime 0.5, the height
                    // becomes 150 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Measures the view first, to learn its target height, then starts it at height 0 and visible.
     * The animation grows it linearly, and at the end it is set to WRAP_CONTENT so it can still
     * resize with its content.
     */
    private void expand(final View v) {
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The covers are shown again when the animation ends, in case they were hidden
                // while the menu was opening.
                backgroundView.setVisibility(View.VISIBLE);
                bottombaCover.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(a);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passing true has no effect on the logic, which reads only the flags and the pager state.
        restoreLastVotedPage(true);

    }

    /**
     * Sends an analytics event naming the feed the username was tapped in, then pushes the profile
     * screen with the user id as its token. Empty ids and a detached fragment are ignored.
     */
    public void openUserProfile(String userId) {
        if (TextUtils.isEmpty(userId) || getActivity() == null)
            return;
        if (this instanceof DozenFeedFragment) {
            String feedType = getTopicName();
            if (feedType.equalsIgnoreCase(PacksManager.getInstance().TOPIC_NAME_DAILYDOZEN)) {
                Utility.sendFlurryEvents("UserName tapped from Feed Type : Daily Dozen");
            } else if (feedType.equals(PacksManager.getInstance().TOPIC_NAME_NIGHTLYDOZEN)) {
                Utility.sendFlurryEvents("UserName tapped from Feed Type : Nightly Dozen ");
            }
        } else if (this instanceof FeedFragment) {
            Utility.sendFlurryEvents("UserName tapped from Feed Type :Community");
        } else if (this instanceof FriendsFeedFragment) {
            Utility.sendFlurryEvents("UserName tapped from Feed Type :Friends");
        }

        MyWishboneActivityFragment feedFragment = new MyWishboneActivityFragment();
        feedFragment.setAuthToken(userId);
        feedFragment.setMethodName("From Feed");
        addFragment(feedFragment);

    }


    /**
     * Replaced each time openMultiMenu runs. The follow-status callback reads this field, so it
     * updates the sheet that was opened most recently.
     */
    private ActionSheetViewHolder viewHolder;

    /**
     * Builds the action sheet for one card and hands it to HomeActivity to show. Each item carries
     * the card as its tag, so the click handlers in ActionSheetViewHolder know which card they act
     * on. The follow item shows "Loading..." until the follow status arrives.
     */
    public void openMultiMenu(final PostCard card) {

        if (getActivity() == null)
            return;
        if (getActivity() instanceof HomeActivity) {

            WebServiceManager webServiceManager = new WebServiceManager();

            View actionSheetMenuView = getActivity().getLayoutInflater()
                    .inflate(R.layout.slide_option_multipurposebutton, null);
            viewHolder = new ActionSheetViewHolder(actionSheetMenuView);

            viewHolder.menuitem_share.setTag(card);
            viewHolder.followUnfollwtext.setText("Loading...");
            viewHolder.menuitem_reportspam.setTag(card);
            viewHolder.menuitem_view_profile.setTag(card);
            viewHolder.blockUser.setTag(card);
            viewHolder.followUser.setTag(card);

            // The share item also carries the feed type, the card type and the location label
            // under separate keys, which share() reads back for its event.
            viewHolder.menuitem_share.setTag(R.string.key, getFeedType());
            viewHolder.menuitem_share.setTag(R.string.key_cardtype, card.getType());
            viewHolder.menuitem_share.setTag(R.string.key_share_location, "ellipsis menu");


            // Without an owner id, only share and report remain. On the user's own card, report is
            // hidden too, leaving only share.
            if (card == null || card.getOwner() == null
                    || TextUtils.isEmpty(card.getOwner().getId())) {
                viewHolder.menuitem_view_profile.setVisibility(View.GONE);
                viewHolder.followUser.setVisibility(View.GONE);
                viewHolder.blockUser.setVisibility(View.GONE);
            } else {
                if (card.getOwner().getId().equals(Utility.getUID())) {
                    viewHolder.menuitem_view_profile.setVisibility(View.GONE);
                    viewHolder.followUser.setVisibility(View.GONE);
                    viewHolder.blockUser.setVisibility(View.GONE);
                    viewHolder.menuitem_reportspam.setVisibility(View.GONE);

                } else {
                    viewHolder.menuitem_view_profile.setVisibility(View.VISIBLE);
                    viewHolder.blockUser.setVisibility(View.VISIBLE);
                    viewHolder.followUser.setVisibility(View.VISIBLE);
                    viewHolder.menuitem_reportspam.setVisibility(View.VISIBLE);
                    // The asynchronous status lookup decides the follow label. No data means
                    // "Follow"; otherwise the parsed status supplies the key and user id that an
                    // unfollow later needs.
                    FollowUnFollowManager.getInstance().getFollowerStatus(Utility.getUID(),
                            card.getOwner().getId(), 39, new FollowUnFollowManager.FollowerStatusListener() {
                                @Override
                                public void onFollowStatusReceived(Object data) {
                                    // Hiding the progress bar is what later lets
                                    // followUnfollowUser accept taps.
                                    if (viewHolder.fprogressBar != null) {
                                        viewHolder.fprogressBar.setVisibility(View.GONE);
                                    }
                                    if (data == null || TextUtils.isEmpty(data.toString())) {
                                        viewHolder.followUnfollwIcon.setImageResource(R.drawable.follow_user);
                                        viewHolder.followUnfollwIcon.setVisibility(View.VISIBLE);
                                        viewHolder.followUnfollwtext.setText("Follow");
                                    } else {
                                        FollowStatus status = new Gson().fromJson(data.toString(), FollowStatus.class);
                                        if (viewHolder.followUser != null) {
                                            viewHolder.followUser.setTag(R.string.key_unfollow, status.getKey());
                                            viewHolder.followUser.setTag(R.string.key_userid, status.getUserId());
                                            viewHolder.followUnfollwIcon.setVisibility(View.VISIBLE);
                                            viewHolder.followUnfollwIcon.setImageResource(R.drawable.unfollow);
                                            viewHolder.followUnfollwtext.setText("Unfollow");
                                        }
                                    }
                                }
                            });
                }
            }
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).showMultiPurposeMenu(actionSheetMenuView);
            }
        }
    }

    /**
     * Same mapping as shareCard uses: the topic name for dozen feeds, fixed names for community
     * and friends feeds, and null otherwise.
     */
    private String getFeedType() {
        String feedType = null;
        if (BaseFeedFragment.this instanceof DozenFeedFragment) {
            feedType = getTopicName();
        } else if (BaseFeedFragment.this instanceof FeedFragment) {
            feedType = "communityFeed";
        } else if (BaseFeedFragment.this instanceof FriendsFeedFragment) {
            feedType = "friendsFeed";
        }
        return feedType;
    }

    public int getCurrentItem() {
        // Returns 0 before the view is bound or after it is unbound.
        if (viewPager == null)
            return 0;
        return viewPager.getCurrentItem();
    }

    /**
     * Holds the views of one inflated action sheet. Because it is an inner class, its handlers
     * call the fragment's methods and read its pager directly.
     */
    public class ActionSheetViewHolder {
        @BindView(R.id.share)
        View menuitem_share;
        @BindView(R.id.reportthispost)
        View menuitem_reportspam;
        @BindView(R.id.viewprofile)
        View menuitem_view_profile;
        @BindView(R.id.block)
        View blockUser;
        @BindView(R.id.followUser)
        View followUser;
        @BindView(R.id.progressBar)
        ProgressBar fprogressBar;
        @BindView(R.id.imageviewFollowUser)
        ImageView followUnfollwIcon;
        @BindView(R.id.MpFollowUser)
        TextView followUnfollwtext;


        public ActionSheetViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.share)
        void share() {
            if (getActivity() == null)
                return;
            slideMultiPurposeLayout();
            // These tags were set by openMultiMenu; the card and feed type are then passed on to
            // shareCard.
            String feed_type = (String) menuitem_share.getTag(R.string.key);
            String cardType = (String) menuitem_share.getTag(R.string.key_cardtype);
            String location = (String) menuitem_share.getTag(R.string.key_share_location);
            sendShareFlurryEvent(feed_type, cardType, location);
            PostCard card = (PostCard) menuitem_share.getTag();
            shareCard(card, feed_type);

        }

        @OnClick(R.id.reportthispost)
        void repostThisPost() {
            if (getActivity() == null)
                return;
            PostCard card = (PostCard) menuitem_reportspam.getTag();

            slideMultiPurposeLayout();
            if (card != null && getActivity() != null) {
                String postId = String.valueOf(card.getId());
                Intent intent = new Intent(getActivity(), ReportSpamActivity.class);
                intent.putExtra("postId", postId);
                // The report screen is started from the activity, so its result is delivered to
                // the activity's onActivityResult rather than to this fragment's.
                getActivity().startActivityForResult(intent, REQUEST_CODE_REPORTSPAM);
                getActivity().overridePendingTransition(R.anim.animationactivity_slideinup, R.anim.animationactivity_stay);

            }

        }

        @OnClick(R.id.viewprofile)
        void viewProfile() {
            if (getActivity() == null)
                return;
            PostCard card = (PostCard) menuitem_view_profile.getTag();
            slideMultiPurposeLayout();
            if (card == null) {
                return;
            }
            MyWishboneActivityFragment feedFragment = new MyWishboneActivityFragment();
            feedFragment.setAuthToken(card.getOwner().getId());
            feedFragment.setMethodName("From Feed");
            addFragment(feedFragment);
        }

        @OnClick(R.id.block)
        void blockUser() {
            if (getView() == null || getActivity() == null) {
                return;
            }

            // The sheet is dismissed, the owner is added to the blacklist, and the adapter is
            // refreshed so the pager is rebuilt with that list.
            PostCard card = (PostCard) blockUser.getTag();
            ((HomeActivity) getActivity()).dismissSheet();
            BlackListHandler.getInstance().addToBlackList(card.getOwner().getId());
            viewPager.getAdapter().notifyDataSetChanged();
            // getInstance() is used because inside this inner class "this" is the holder, not the
            // fragment. Blocking from a user's feed leaves that screen, unless the card is
            // sponsored.
            if (getInstance() instanceof UsersFeedFragment && !(card instanceof SponsoredCard)) {
                getActivity().onBackPressed();
            }
        }

        @OnClick(R.id.followUser)
        void followUnfollowUser() {
            if (getActivity() == null)
                return;
            PostCard card = (PostCard) followUser.getTag();
            // A visible progress bar means the follow status has not arrived yet, so the tap is
            // ignored.
            if (fprogressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            slideMultiPurposeLayout();
            if (!PreferencesManager.getBooleanValueForKey(getActivity(),
                    "real_user")) {
                if (getActivity() != null && getActivity() instanceof HomeActivity)
                    ((HomeActivity) getActivity()).showErrorAlert("You must have a username to follow someone");
                return;
            }

            // The action is chosen from the label text set by the status callback. "Follow" posts
            // UserFollowedEvent and follows the owner; "Unfollow" uses the saved key and user id.
            // Any other text does nothing.
            if (!TextUtils.isEmpty(followUnfollwtext.getText())
                    && followUnfollwtext.getText().equals("Follow")) {
                EventBus.getDefault().post(new UserFollowedEvent());
                followUnFollow(true, card, null, null);
            } else if (!TextUtils.isEmpty(followUnfollwtext.getText())
                    && followUnfollwtext.getText().equals("Unfollow")) {
                String followUnFollowKey = (String) followUser.getTag(R.string.key_unfollow);
                String userId = (String) followUser.getTag(R.string.key_userid);
                followUnFollow(false, card, userId, followUnFollowKey);
            }
        }
    }

    /**
     * The follow or unfollow is queued on FollowUnFollowManager and then sent with
     * sendPendingCall.
     */
    private void followUnFollow(boolean shouldFollow, PostCard card, String userId, String key) {
        FollowUnFollowManager followManager = FollowUnFollowManager
                .getInstance();
        if (shouldFollow) {
            followManager.followUser(card.getOwner().getId());
        } else {
            followManager.unFollowUser(userId, key);
        }
        followManager.sendPendingCall(null);
    }

    @Override
    public void onVoteComplete(int position) {
        // The pager advances only when the vote was on the visible current card, so a vote from a
        // neighbouring page does not move it.
        if (position == viewPager.getCurrentItem() && getUserVisibleHint()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }

        sendVotesEvents();
        if (loadedPack != null) {
            int count = getTrueNativeAdCount(position);
            position = position - count;

            EventBus.getDefault().post(new UserVoteCountEvent(getDistributionName()));
            // Saves the next page (position + 1) for community and dozen feeds. For example, a
            // vote on card 4 saves 5, and restoreLastVotedPage later resumes from there.
            if (this instanceof FeedFragment || this instanceof DozenFeedFragment)
                PacksManager.getInstance().saveLastVotedPage(loadedPack.getId(), position + 1);
        }


    }

    /**
     * Sends a vote event chosen by feed type and topic name; for user feeds, the event is sent
     * only when the feed is not the user's own. Nothing is sent without a pack and topic.
     */
    private void sendVotesEvents() {
        if (loadedPack != null && loadedPack.getTopic() != null) {
            if (this instanceof DozenFeedFragment) {
                if (PacksManager.getInstance().TOPIC_NAME_DAILYDOZEN.equalsIgnoreCase(loadedPack.getTopic().getName())) {
                    Utility.sendFlurryEvents("Votes on Daily");
                    Utility.sendGAEvent("VOTE", "Daily_Dozen_Votes");
                } else if (PacksManager.getInstance().TOPIC_NAME_NIGHTLYDOZEN.equalsIgnoreCase(loadedPack.getTopic().getName())) {
                    Utility.sendFlurryEvents("Votes on Nighlty");
                    Utility.sendGAEvent("VOTE", "Nightly_Dozen_Votes");
                }
            } else if (this instanceof FriendsFeedFragment
                    && PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED.equalsIgnoreCase(loadedPack.getTopic().getName())) {
                Utility.sendFlurryEvents("Votes on Friend Feed");
                Utility.sendGAEvent("VOTE", "FriendFeed_Votes");

            } else if (this instanceof UsersFeedFragment
                    && PacksManager.getInstance().TOPIC_NAME_USERFEED.equalsIgnoreCase(loadedPack.getTopic().getName())) {
                if (!((UsersFeedFragment) this).isMyFeed())
                    Utility.sendFlurryEvents("Votes On Friends Profile");
            } else if (this instanceof FeedFragment) {
                Utility.sendFlurryEvents("Votes on Community");
                Utility.sendGAEvent("VOTE", "Community_Votes");
            }
        }

    }

    public String getDistributionName() {
        if (loadedPack == null)
            return "";
        return loadedPack.getName();
    }

    /**
     * Without a pack, friends feeds report the friends-feed topic and every other subclass reports
     * the user-feed topic.
     */
    public String getTopicName() {
        if (loadedPack == null) {
            if (this instanceof FriendsFeedFragment) {
                return PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED;
            } else {
                return PacksManager.getInstance().TOPIC_NAME_USERFEED;
            }
        }
        return loadedPack.getTopic().getName();
    }

    private BaseFeedFragment getInstance() {
        return this;
    }

    @Override
    public void onDestroyView() {
        // Child fragments are removed with commitAllowingStateLoss, so the removal does not throw
        // when it runs after state has been saved.
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f != null) {
                    getChildFragmentManager().beginTransaction()
                            .remove(f).commitAllowingStateLoss();
                }
            }
        }
        super.onDestroyView();

    }

    abstract void initViewElements();

    public void sendPacksFlurryEvent(String location) {
        if (loadedPack == null)
            return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("Location", location);
        params.put("Topic Name", getTopicName());
        params.put("Distribution Name", getDistributionName());
        Utility.sendFlurryEvents("Click on Pack", params);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch down on the dimmed background or the bottom cover closes an open menu; otherwise
        // it slides HomeActivity's multipurpose layout.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    backgroundView.setVisibility(View.GONE);
                    bottombaCover.setVisibility(View.GONE);
                    collapse(menuLayout);
                } else {
                    slideMultiPurposeLayout();
                }
                break;
        }
        // Every event is consumed, so touches on these covers never reach the views beneath them.
        return true;
    }

    /**
     * Prepares the next ad after one finishes. This happens in user feeds always, and elsewhere
     * only when at least one interval of pages remains after the current one. For example, with 40
     * pages and interval 12, page 20 leaves 20 pages and loads an ad; page 30 leaves 10 and does
     * not.
     */
    @Override
    public void onAdComplete() {
        if (getActivity() == null || viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0)
            return;
        int count = viewPager.getAdapter().getCount();
        int adlocation = getAdInterval();
        Log.i(TAG, "onAdComplete() adlocation " + adlocation);
        int currentPage = viewPager.getCurrentItem();

        if (this instanceof UsersFeedFragment || count - currentPage >= adlocation) {
            int nextPosition = getNextAdPosition();
            Log.e(TAG, "Loading  AD after complete getNextAdPosition " + nextPosition);
            wbAd = new WBAd(getActivity(), getTopicName(), nextPosition);
            wbAd.setAdCompleteListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from the next-page request moves the pager one card forward.
        if (REQUEST_CODE_NEXT_PAGE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (viewPager != null && viewPager.getAdapter() != null) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        }
        // A cancelled automatic-redirect request switches HomeActivity to page 1 after the
        // configured delay; without configuration parameters the delay is -1, which cancels the
        // switch.
        if (REQUEST_AUTOMATIC_REDIRECT == requestCode) {
            if (Activity.RESULT_CANCELED == resultCode) {
                if (SavedResponseData.configureParams != null)
                    movetocommunity(SavedResponseData.configureParams.getAutomaticRedirect());
                else
                    movetocommunity(-1);
            }
        }
    }

    /**
     * The delay is in seconds. -1 does nothing, values of 1 or more wait that many seconds (3
     * gives 3000 ms), and 0 or other negative values wait 500 ms. The activity is checked again
     * when the task runs, since it may have changed by then.
     */
    private void movetocommunity(int warmTime) {
        if (getActivity() == null)
            return;
        if (warmTime == -1)
            return;

        if (warmTime >= 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof HomeActivity)
                        ((HomeActivity) getActivity()).changeViewpagerPage(1);
                }
            }, warmTime * 1000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof HomeActivity)
                        ((HomeActivity) getActivity()).changeViewpagerPage(1);
                }
            }, 500);
        }


    }

    /**
     * One dialog is created lazily and reused. A call while it is already showing returns without
     * changing its message, and it cannot be cancelled by the user.
     */
    protected void showProgressDialog(String message) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (dialog == null)
            dialog = new ProgressDialog(getActivity());

        if (dialog.isShowing())
            return;
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.show();
    }

    protected void closeProgressDialog() {
        if (getActivity() != null && getActivity().isFinishing())
            return;

        if (dialog != null && dialog.isShowing() && !getActivity().isFinishing())
            dialog.dismiss();
    }


}
