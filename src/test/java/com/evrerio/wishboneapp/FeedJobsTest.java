/*
 * Robolectric UI tests that drive the home screen's feeds: the daily dozen, the community packs,
 * the friends feed, comments, the card action sheet, sponsored and interstitial ads, video cards
 * and the menu. Each test signs up a fresh user in the in-process backend store and starts the app
 * through its splash screen. It then finds fragments through the activity's fragment managers,
 * acts by clicking views, and checks both the views and what the store recorded: votes, requests,
 * follows, config and messages. Tests share static state: the store, SavedResponseData.session,
 * the PacksManager and VoteManager singletons, HomeActivity.muteVideo and
 * BaseFeedFragment.restoreLastCard. Tests that change store config put the default back in a
 * finally block, so a failure cannot leak the setting into later tests.
 */
package com.evrerio.wishboneapp;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;


import com.google.gson.JsonParser;
import com.ironsource.mediationsdk.IronSource;
import com.evrerio.player.WbVideoPlayer;
import com.evrerio.scimo.Model.Responses.Messaging.Conversation;
import com.evrerio.scimo.Model.Responses.Messaging.Message;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.CustomUI.WBVideoView;
import com.evrerio.wishbone.adapters.FeedAdapter;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.SponsoredCard;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.dataManagers.VoteManager;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;
import com.evrerio.wishboneapp.fragments.BlockedFeedFragment;
import com.evrerio.wishboneapp.fragments.DozenFeedFragment;
import com.evrerio.wishboneapp.fragments.DozenRecapFragment;
import com.evrerio.wishboneapp.fragments.FeedFragment;
import com.evrerio.wishboneapp.fragments.FriendsFeedFragment;
import com.evrerio.wishboneapp.fragments.NewFindFriendsFragment;
import com.evrerio.wishboneapp.fragments.SingleFeedFragment;
import com.evrerio.wishboneapp.fragments.UsersFeedFragment;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The static store and the launch, waitFor, waitForStarted, storeLogin and context helpers come
 * from AppTest.
 */
public class FeedJobsTest extends AppTest {

    /**
     * The user created before each test; votes, follows, blocks and reports are filtered by this
     * user's id.
     */
    private Store.User me;

    /** Signed in as a new user. */
    @Before
    public void signIn() {
        // The nanoTime remainder gives a suffix of up to six digits, so each test's username
        // differs within the shared store; a nanoTime ending in 123456789 gives "feed456789".
        me = store.signUp("feed" + System.nanoTime() % 1000000, "secret1");
        // Hands the app this user's id and store token before any activity starts, so each launch
        // below runs as this user.
        storeLogin(me.id, store.tokenFor(me));
    }

    @Test
    public void dozenFeedResumesAfterTheLastVoteAndEndsOnTheRecap() {
        HomeActivity home = home();
        DozenFeedFragment dozen = waitForFeed(home, DozenFeedFragment.class);
        // The dozen is the feed the home screen finds first, without any tab tap.
        assertEquals("Daily Dozen", text(dozen.getView(), R.id.textviewheader));
        ViewPager pager = pager(dozen);
        // Twelve cards plus the recap page: the recap is reached at index 12 below, and the
        // finished-dozen test votes on positions 0 to 11.
        assertEquals(13, pager.getAdapter().getCount());
        View sprite = card(dozen, 0).getView().findViewById(R.id.spritedImageView);
        // The picture loads asynchronously, so this waits until one pixel near the corner matches
        // the expected colour within looksLike's tolerance.
        waitFor("the card's picture", () -> looksLike(pixel(sprite, 8, 8), 0xf6a04d));

        // ripple1 is the card's first option; the vote moves the pager on by itself.
        card(dozen, 0).getView().findViewById(R.id.ripple1).performClick();
        waitFor("the next card", () -> pager.getCurrentItem() == 1);

        // A second launch through the splash; the dozen must reopen on page 1, the card after the
        // last vote, not on page 0.
        HomeActivity again = home();
        DozenFeedFragment resumed = waitForFeed(again, DozenFeedFragment.class);
        waitFor("the card after the vote", () -> pager(resumed).getCurrentItem() == 1);
        // Tapping the header jumps back to the first card.
        resumed.getView().findViewById(R.id.textviewheader).performClick();
        waitFor("the first card", () -> pager(resumed).getCurrentItem() == 0);

        // Jumping to index 12 without animation shows the recap as a child fragment of the feed.
        pager(resumed).setCurrentItem(12, false);
        DozenRecapFragment recap = waitForChild(resumed, DozenRecapFragment.class);
        // Only card 0 got a vote, so only the recap's first entry turns white.
        waitFor("the voted card marked", () -> ((TextView) recap.getView().findViewById(R.id.card1)).getCurrentTextColor() == Color.WHITE);
        assertNotEquals(Color.WHITE, ((TextView) recap.getView().findViewById(R.id.card2)).getCurrentTextColor());
        // The timer text must be three digits starting with 70 or 71, then two two-digit fields
        // separated by colons.
        waitFor("the time left", () -> text(recap.getView(), R.id.textViewTimer).matches("7[01]\\d:\\d\\d:\\d\\d"));

        recap.getView().findViewById(R.id.gotocommunity).performClick();
        // On the recap, the community button shows the watch-video prompt and stays on tab 0
        // instead of switching tabs.
        assertTrue(again.findViewById(R.id.textView_watch_video).isShown());
        assertEquals(0, ((ViewPager) again.findViewById(R.id.viewpager_home)).getCurrentItem());
    }

    @Test
    public void votesUpdateTheCardAndGoOutInOneBatchWhenTheFeedPauses() {
        ActivityController<HomeActivity> controller = homeController();
        DozenFeedFragment dozen = waitForFeed(controller.get(), DozenFeedFragment.class);
        ImageCardFragment first = card(dozen, 0);
        // Strips every non-digit from a label such as "1,234 votes" to get 1234.
        long before = Long.parseLong(text(first.getView(), R.id.txtvotes).replaceAll("\\D", ""));
        first.getView().findViewById(R.id.ripple1).performClick();
        // The count rises at once, before anything reaches the server; the label is not
        // singularised for a count of one.
        assertEquals((before + 1) + " votes", text(first.getView(), R.id.txtvotes));
        assertTrue(first.getView().findViewById(R.id.imageTickFirst).isShown());
        assertTrue(text(first.getView(), R.id.textpercentFirst).endsWith("%"));
        waitFor("the next card", () -> pager(dozen).getCurrentItem() == 1);
        // The right inner circle votes the second option on card 1.
        card(dozen, 1).getView().findViewById(R.id.imageRightInnerCircle).performClick();
        waitFor("the card after", () -> pager(dozen).getCurrentItem() == 2);
        // Votes are held on the device while the feed runs, so the store has none of this user's
        // votes yet.
        assertEquals(0, myVotes().size());

        String token = PreferencesManager.getValueForKey("token_verifier");
        // Replaces the saved token so that the batch sent on pause is refused; the real token is
        // restored once the refused request is seen.
        PreferencesManager.setValueForKey("token_verifier", "expired");
        // Counts the batches so far, so the wait below sees only the batch this pause sends.
        int batches = voteBatches().size();
        controller.pause();
        waitFor("the refused batch", () -> voteBatches().size() > batches);
        PreferencesManager.setValueForKey("token_verifier", token);
        // Each check resumes and pauses the activity, which sends again. It passes only if both
        // votes survived the refused send and were then stored.
        waitFor("the votes kept for the next send", () -> {
            controller.resume().pause();
            return myVotes().size() == 2;
        });
        List<Map<String, Object>> sent = voteBatches();
        // The last batch's body is a JSON array holding both votes in one request.
        assertEquals(2, JsonParser.parseString((String) sent.get(sent.size() - 1).get("body")).getAsJsonArray().size());

        Store.User friend = store.signUp("opinion" + System.nanoTime() % 1000000, "secret1");
        store.addFollow(me, friend);
        // An opinion card whose two options are shown as emoji instead of pictures.
        store.opinionCard(friend, "Mondays?", "\uD83D\uDE00", "\uD83D\uDE2D");
        controller.get().findViewById(R.id.tab_friends).performClick();
        FriendsFeedFragment friends = waitForFeed(controller.get(), FriendsFeedFragment.class);
        ImageCardFragment opinion = card(friends, 0);
        assertEquals("\uD83D\uDE2D", text(opinion.getView(), R.id.emojiRight));
        opinion.getView().findViewById(R.id.emojiRight).performClick();
        assertTrue(opinion.getView().findViewById(R.id.imageTickSecond).isShown());
        // The friend's new card had no votes, so one tap makes the count exactly 1.
        assertEquals("1 votes", text(opinion.getView(), R.id.txtvotes));

        // Keeps card 0 of the first dozen, which got a first-option vote above, to compare with
        // the rebuilt feed.
        PostCard votedLeft = ((FeedAdapter) pager(dozen).getAdapter()).getPostCards().get(0);
        // Resets the vote manager before the feed is rebuilt, so the tick checked below has to
        // come back after that reset.
        VoteManager.destroy();
        DozenFeedFragment rebuilt = waitForFeed(home(), DozenFeedFragment.class);
        pager(rebuilt).setCurrentItem(0, false);
        ImageCardFragment again = card(rebuilt, 0);
        // Same post id in both feeds, so the tick below belongs to the card voted earlier.
        assertEquals(votedLeft.getId(), again.post.getId());
        waitFor("the earlier vote", () -> again.getView().findViewById(R.id.imageTickFirst).isShown());
    }

    @Test
    public void communityFeedLoadsTappedPacksAndMovesFinishedOnesLast() {
        HomeActivity home = home();
        home.findViewById(R.id.tab_community).performClick();
        FeedFragment community = waitForFeed(home, FeedFragment.class);
        // The community feed loads its default pack, whose header reads "Community".
        waitFor("the community pack", () -> "Community".equals(text(community.getView(), R.id.textviewheader)));
        RecyclerView strip = (RecyclerView) community.getView().findViewById(R.id.section_list);
        // Waits for the pack strip to hold exactly two packs.
        waitFor("the packs strip", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);

        // Index 3 is past this pack's cards, and there the feed shows a trending-packs page as a
        // child fragment.
        pager(community).setCurrentItem(3, false);
        waitForChild(community, TrendingPackFragment.class);
        // Reaching that page marks the pack as swiped to the end.
        assertTrue(PacksManager.getInstance().isPackSwipedEnd(community.loadedPack.getId()));
        // Labels are upper-cased in the strip; the finished pack now sits at position 1, the last
        // of two, and carries a tick.
        assertEquals("COMMUNITY", packLabel(strip, 1));
        assertTrue(strip.getLayoutManager().findViewByPosition(1).findViewById(R.id.pack_tick).isShown());

        pager(community).setCurrentItem(0, false);
        // tapPack compares upper-cased names, so "Food" matches the strip's "FOOD".
        tapPack(strip, "Food");
        waitFor("the tapped pack", () -> "Food".equals(text(community.getView(), R.id.textviewheader)));
        // The Food pack's pager has three pages in this store.
        assertEquals(3, pager(community).getAdapter().getCount());
    }

    @Test
    public void finishedDozenSwitchesToCommunityOnlyWhileThereAreUnseenPacks() {
        DozenFeedFragment dozen = waitForFeed(home(), DozenFeedFragment.class);
        // Votes the first option on cards 0 to 11, so the pager ends on the recap at 12.
        for (int i = 0; i < 12; i++)
            vote(dozen, i);
        BaseFeedFragment.restoreLastCard = true; // a new process: the recap's ad slot turned it off in this one
        // With the dozen done and an unseen pack left, a fresh launch lands on the community tab,
        // index 1.
        ViewPager tabs = (ViewPager) home().findViewById(R.id.viewpager_home);
        waitFor("the community tab", () -> tabs.getCurrentItem() == 1);

        long dozenId = dozen.loadedPack.getId();
        // Saves a last-voted page for a second pack id, then drops the manager's instance before
        // the next launch.
        PacksManager.getInstance().saveLastVotedPage(424242L, 3);
        PacksManager.destroy();
        HomeActivity later = home();
        DozenFeedFragment finished = waitForFeed(later, DozenFeedFragment.class);
        // The finished dozen reopens on its recap page.
        waitFor("the recap", () -> pager(finished).getCurrentItem() == 12);
        // Now home stays on the dozen tab instead of switching to community.
        assertEquals(0, ((ViewPager) later.findViewById(R.id.viewpager_home)).getCurrentItem());
        // The dozen's saved page, 12, survives the reset, while the page saved just before it
        // reads back as 0.
        assertEquals(12, PacksManager.getInstance().getLastVotedPage(dozenId));
        assertEquals(0, PacksManager.getInstance().getLastVotedPage(424242L));
    }

    @Test
    public void friendsFeedShowsFollowedUsersPostsAndOffersFindFriendsWhenEmpty() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.tab_friends).performClick();
        FriendsFeedFragment empty = waitForFeed(home, FriendsFeedFragment.class);
        // With no followed users, the friends feed shows an empty-state child whose button opens
        // find friends.
        waitForChild(empty, NoFeedFragment.class).getView().findViewById(R.id.textView_createnew).performClick();
        // Find friends opens on tab 2's own stack, which top reads.
        waitFor("find friends", () -> top(home, 2) instanceof NewFindFriendsFragment);

        Store.User friend = store.signUp("friend" + System.nanoTime() % 1000000, "secret1");
        store.addFollow(me, friend);
        store.postCard(friend, "Older card");
        Store.Post newest = store.postCard(friend, "Newest card");
        HomeActivity again = home();
        again.findViewById(R.id.tab_friends).performClick();
        FriendsFeedFragment friends = waitForFeed(again, FriendsFeedFragment.class);
        // Both posts of the followed user load, newest first at index 0.
        waitFor("the friend's cards", () -> pager(friends).getAdapter().getCount() == 2);
        assertEquals("Newest card", text(card(friends, 0).getView(), R.id.textLabel));

        store.postCard(friend, "Pulled card");
        // Calls the refresh listener directly; the new post must appear first, making three cards.
        pullToRefresh(friends);
        waitFor("the refreshed feed", () -> pager(friends).getAdapter().getCount() == 3);
        assertEquals("Pulled card", text(card(friends, 0).getView(), R.id.textLabel));

        // The card's user area opens that user's profile on the friends tab's stack.
        card(friends, 0).getView().findViewById(R.id.userInformation).performClick();
        MyWishboneActivityFragment profile = waitForTop(again, 2, MyWishboneActivityFragment.class);
        GridView grid = (GridView) profile.getView().findViewById(R.id.gridview_mywishbone);
        // The grid builds its items only after a layout, which gridItem forces on each check.
        waitFor("the friend's cards on the profile", () -> gridItem(grid, "Newest card") >= 0);
        int item = gridItem(grid, "Newest card");
        // getChildAt takes an index among visible children, so the adapter position is shifted by
        // the first visible position.
        grid.performItemClick(grid.getChildAt(item - grid.getFirstVisiblePosition()), item, grid.getItemIdAtPosition(item));
        UsersFeedFragment userFeed = waitForTop(again, 2, UsersFeedFragment.class);
        // Opening a grid item shows that user's feed holding all three posts.
        waitFor("the user's cards", () -> pager(userFeed).getAdapter() != null && pager(userFeed).getAdapter().getCount() == 3);

        // A launch intent that asks home to open one card by id, as a notification or link would.
        Intent link = new Intent().putExtra("action", "openCard").putExtra("target_id", String.valueOf(newest.id));
        HomeActivity linked = launch(HomeActivity.class, link).get();
        // The linked card opens as a single-card feed on tab 0.
        SingleFeedFragment single = waitForTop(linked, 0, SingleFeedFragment.class);
        waitFor("the linked card", () -> pager(single).getAdapter() != null);
        assertEquals("Newest card", text(card(single, 0).getView(), R.id.textLabel));
    }

    @Test
    public void commentsOnACardAreListedAddedAndCountedOnTheCard() throws Exception {
        Store.User friend = store.signUp("talker" + System.nanoTime() % 1000000, "secret1");
        store.addFollow(me, friend);
        Store.Post post = store.postCard(friend, "Tea or coffee?");
        Message[] earlier = new Message[1];
        // The text is URL-encoded before posting, and both ids carry the app's string-resource
        // prefixes. The result lands in a one-element array because a lambda cannot assign a
        // local.
        ScimoMessaging.postMessage(URLEncoder.encode("Tea, of course", "UTF-8"), context().getString(R.string.global_user_id) + friend.id,
                context().getString(R.string.global_card_id) + post.id, (m, e) -> earlier[0] = m);
        waitFor("the friend's comment", () -> earlier[0] != null);

        HomeActivity home = home();
        home.findViewById(R.id.tab_friends).performClick();
        FriendsFeedFragment friends = waitForFeed(home, FriendsFeedFragment.class);
        ImageCardFragment card = card(friends, 0);
        // Votes on the card; the comment count must read "1" afterwards.
        card.getView().findViewById(R.id.ripple1).performClick();
        waitFor("the count on the card", () -> "1".equals(text(card.getView(), R.id.commentsView)));
        // tap waits one frame before clicking, since a tap in the same frame as the vote is
        // dropped.
        tap(card.getView().findViewById(R.id.commentsViewback));
        // The comments screen opens on top of the friends tab's stack.
        UserCommentsFragment comments = waitForTop(home, 2, UserCommentsFragment.class);
        ListView list = (ListView) comments.getView().findViewById(R.id.commentsListView);
        waitFor("the listed comment", () -> list.getAdapter().getCount() == 1);

        ((EditText) comments.getView().findViewById(R.id.editComment)).setText("Coffee!");
        comments.getView().findViewById(R.id.textSend).performClick();
        waitFor("the posted comment", () -> list.getAdapter().getCount() == 2);
        // The summary line ends with the new total after the comment is posted.
        assertTrue(text(comments.getView(), R.id.commentsSummary).endsWith("2 comments"));
        // The store keeps text URL-encoded, so each message is decoded before comparing; exactly
        // one "Coffee!" proves a single send.
        assertEquals(1, store.getMessages().stream().filter(m -> "Coffee!".equals(URLDecoder.decode(m.text, StandardCharsets.UTF_8))).count());

        home.onBackPressed();
        // Going back rebuilds the friends feed, and its card must show the new count of 2.
        FriendsFeedFragment back = waitForTop(home, 2, FriendsFeedFragment.class);
        waitFor("the count on the rebuilt card", () -> pager(back).getAdapter() != null
                && "2".equals(text(card(back, 0).getView(), R.id.commentsView)));
    }

    @Test
    public void cardActionSheetFollowsSharesReportsOpensTheProfileAndBlocks() {
        HomeActivity home = home();
        DozenFeedFragment dozen = waitForFeed(home, DozenFeedFragment.class);
        PostCard post = card(dozen, 0).post;
        // Looks up the owner of the dozen's first card in the store, for the follow, profile and
        // block checks.
        Store.User owner = store.getUser(post.getOwner().getId());

        TextView follow = openSheet(home, dozen);
        // The sheet's follow row reads "Follow" for an owner not yet followed, then "Unfollow"
        // once followed; each change is checked in the store.
        waitFor("the follow state", () -> "Follow".contentEquals(follow.getText()));
        home.findViewById(R.id.followUser).performClick();
        waitFor("the follow", () -> following(owner));
        TextView unfollow = openSheet(home, dozen);
        waitFor("the unfollow state", () -> "Unfollow".contentEquals(unfollow.getText()));
        home.findViewById(R.id.followUser).performClick();
        waitFor("the unfollow", () -> !following(owner));

        openSheet(home, dozen);
        home.findViewById(R.id.share).performClick();
        // Share starts the contacts screen; the shadow keeps the intent, which the test then
        // launches itself.
        Intent share = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ReadContactsActivity.class.getName(), share.getComponent().getClassName());
        // The permission is granted before the contacts screen starts, so it can show its share
        // options.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ReadContactsActivity contacts = launch(ReadContactsActivity.class, share).get();
        waitFor("the other ways to share", () -> contacts.findViewById(R.id.textView_more) != null);
        contacts.findViewById(R.id.textView_more).performClick();
        // "More" starts the share sheet, and its copy action must put a clip on the clipboard.
        ShareOwnCardActivity shareSheet = launch(ShareOwnCardActivity.class, waitForStarted(contacts)).get();
        shareSheet.findViewById(R.id.textView_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor("the copied link", () -> clipboard.hasPrimaryClip());

        openSheet(home, dozen);
        home.findViewById(R.id.reportthispost).performClick();
        ReportSpamActivity report = launch(ReportSpamActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).get();
        ListView reasons = (ListView) report.findViewById(R.id.listview_items);
        // Taps the second reason, using a row built by the list's own adapter.
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        waitFor("the report", () -> store.getRecords("spamReport").stream()
                .anyMatch(r -> me.id.equals(r.get("userId")) && Long.valueOf(post.getId()).equals(r.get("postId"))));

        openSheet(home, dozen);
        home.findViewById(R.id.viewprofile).performClick();
        // View profile opens the owner's profile on tab 0, with "@" and the username in its
        // header.
        MyWishboneActivityFragment profile = waitForTop(home, 0, MyWishboneActivityFragment.class);
        waitFor("the owner's profile", () -> ("@" + owner.username).equals(text(profile.getView(), R.id.textview_header)));
        home.onBackPressed();
        DozenFeedFragment back = waitForTop(home, 0, DozenFeedFragment.class);
        waitFor("the feed again", () -> pager(back).getAdapter() != null);

        // Back on the first card, so the sheet below is for the owner checked above.
        pager(back).setCurrentItem(0, false);
        openSheet(home, back);
        home.findViewById(R.id.block).performClick();
        waitForChild(back, BlockedFeedFragment.class);
        // Ids are matched by suffix, so a prefix stored before an id still matches.
        waitFor("the block", () -> store.getBlocks().stream().anyMatch(b -> b.actor.endsWith(me.id) && b.target.endsWith(owner.id)));
    }

    @Test
    public void sponsoredCardSendsItsImpressionAndPixelsAndItsActionOpensTheSite() {
        // With native ads starting at card 2 every 2 cards, the community pager holds 5 pages and
        // position 2 is a sponsored card.
        store.setConfig("community_feed_nativead_start", "2");
        store.setConfig("community_feed_nativead_interval", "2");
        try {
            HomeActivity home = home();
            FeedFragment community = waitForFeed(home, FeedFragment.class);
            waitFor("the sponsored card", () -> pager(community).getAdapter().getCount() == 5);
            // The community feed is found before its tab is shown. The record counts are taken
            // after the tap, so the wait sees only this card's impression.
            home.findViewById(R.id.tab_community).performClick();
            int impressions = store.getRecords("adImpression").size(), pixels = store.getRecords("pixelHit").size();
            pager(community).setCurrentItem(2, false);
            ImageCardFragment ad = card(community, 2);
            assertTrue(ad.post instanceof SponsoredCard);
            waitFor("the impression and its pixels", () -> store.getRecords("adImpression").size() > impressions
                    && store.getRecords("pixelHit").size() >= pixels + 2);

            ad.getView().findViewById(R.id.textSponsoredAction).performClick();
            // The action starts the site screen for a result, with the click URL in its "url"
            // extra.
            ShadowActivity.IntentForResult site = Shadows.shadowOf(home).getNextStartedActivityForResult();
            assertTrue(site.intent.getStringExtra("url").contains("/ad/sponsored/1/click"));
            WebViewActivity web = launch(WebViewActivity.class, site.intent).get();
            web.findViewById(R.id.imageView_back).performClick();
            // Hands the web screen's result back to home by hand, after which the pager must move
            // past the ad to page 3.
            Shadows.shadowOf(home).receiveResult(site.intent, Shadows.shadowOf(web).getResultCode(), null);
            assertEquals(3, pager(community).getCurrentItem());

            int fetches = requestsTo("/distribution/2/post");
            pager(community).setCurrentItem(0, false);
            tapPack((RecyclerView) community.getView().findViewById(R.id.section_list), "Food");
            waitFor("the other pack", () -> "Food".equals(text(community.getView(), R.id.textviewheader)));
            tapPack((RecyclerView) community.getView().findViewById(R.id.section_list), "Community");
            waitFor("the community pack again", () -> "Community".equals(text(community.getView(), R.id.textviewheader)));
            // Going to another pack and back reuses the community cards already loaded, with no
            // second fetch of its posts.
            assertEquals(fetches, requestsTo("/distribution/2/post"));
        } finally {
            // Null removes the override, so later tests see the default ad placement.
            store.setConfig("community_feed_nativead_start", null);
            store.setConfig("community_feed_nativead_interval", null);
        }
    }

    @Test
    public void videoCardPlaysMutedAsHomeSaysAndOpensInTheFullScreenPlayer() {
        Store.User friend = store.signUp("video" + System.nanoTime() % 1000000, "secret1");
        store.addFollow(me, friend);
        store.videoCard(friend, "Skate or surf?");
        // The static mute flag is set before launch, so the new card starts playing muted.
        HomeActivity.muteVideo = true;
        ActivityController<HomeActivity> controller = homeController();
        controller.get().findViewById(R.id.tab_friends).performClick();
        FriendsFeedFragment friends = waitForFeed(controller.get(), FriendsFeedFragment.class);
        // Video posts are shown by a video card fragment, a subtype of the image card type that
        // card returns.
        VideoCardFragment video = (VideoCardFragment) card(friends, 0);
        WBVideoView view = (WBVideoView) video.getView().findViewById(R.id.cardVideoView);
        waitFor("the muted video", () -> playing(view) && view.ismute());

        video.getView().findViewById(R.id.ripple1).performClick();
        // Votes first, then opens the full-screen player from the card.
        video.getView().findViewById(R.id.imgFullScreen).performClick();
        ExpandVideoPlayerActivity player = launch(ExpandVideoPlayerActivity.class, waitForStarted(controller.get())).get();
        // The thumbnail hides once the player has taken over the playing video.
        waitFor("the joined video", () -> !player.findViewById(R.id.videoThumbNail).isShown());
        player.findViewById(R.id.download_mute_button).performClick();
        // The player's mute button clears the shared static flag that home reads.
        assertEquals(false, HomeActivity.muteVideo);
        // Pause and resume so the feed applies the new flag.
        controller.pause().resume();
        waitFor("the video with sound", () -> {
            // The card's view is looked up again on each check, since the resume may rebuild it.
            WBVideoView shown = (WBVideoView) card(friends, 0).getView().findViewById(R.id.cardVideoView);
            return playing(shown) && !shown.ismute();
        });
    }

    /** Whether the card's view holds a player set to play (the player decodes nothing here). */
    private static boolean playing(WBVideoView view) {
        // Reads the view's private player field by reflection; no player means not playing.
        try {
            Field player = WBVideoView.class.getDeclaredField("player");
            player.setAccessible(true);
            return player.get(view) != null && ((WbVideoPlayer) player.get(view)).getPlayWhenReady();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once rather than reading as "not playing".
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void interstitialShowsAtTheConfiguredCardAndTheRewardedVideoOpensCommunity() {
        // Interstitials start at card 2 and repeat every 2 cards.
        store.setConfig("communityfeed_ad_start", "2");
        store.setConfig("communityfeed_ad_interval", "2");
        try {
            // Makes an ad available to the ad SDK used in this test environment before the feed
            // asks for one.
            IronSource.setAdAvailable(true);
            HomeActivity home = home();
            home.findViewById(R.id.tab_community).performClick();
            FeedFragment community = waitForFeed(home, FeedFragment.class);
            // Page 1 is one card before the ad start, so the ad should load there.
            pager(community).setCurrentItem(1, false);
            waitFor("the loaded ad", IronSource::isInterstitialReady);
            int logs = store.getRecords("adLog").size();
            pager(community).setCurrentItem(2, false);
            // Reaching card 2 shows the ad, and its session log is sent as exactly one adLog
            // record.
            waitFor("the shown ad's log", () -> store.getRecords("adLog").size() == logs + 1);
            // (?s) lets the dot cross line breaks; the log must mention an impression and, after
            // it, completion.
            assertTrue(String.valueOf(store.getRecords("adLog").get(logs).get("logs")).matches("(?s).*impression.*complete.*"));
            // Records that this pack had its ad at card 2.
            assertTrue(PacksManager.getInstance().isAdShownForDistribution(community.loadedPack.getId(), 2));

            // Made available again for the rewarded video below.
            IronSource.setAdAvailable(true);
            home.findViewById(R.id.tab_dozen).performClick();
            DozenFeedFragment dozen = waitForFeed(home, DozenFeedFragment.class);
            pager(dozen).setCurrentItem(12, false);
            waitForChild(dozen, DozenRecapFragment.class).getView().findViewById(R.id.gotocommunity).performClick();
            home.findViewById(R.id.textView_watch_video).performClick();
            // Watching the rewarded video switches to the community tab and sets a saved flag.
            waitFor("the community tab", () -> ((ViewPager) home.findViewById(R.id.viewpager_home)).getCurrentItem() == 1);
            assertTrue(PreferencesManager.getBooleanValueForKey(home, "reward_video_shown"));
            waitFor("the rewarded video's log", () -> String.valueOf(store.getRecords("adLog").get(store.getRecords("adLog").size() - 1).get("logs")).contains("rewarded_video"));
            home.findViewById(R.id.tab_dozen).performClick();
            // Once the reward has been shown, the recap's community button switches tabs directly,
            // without the prompt's background.
            waitForChild(dozen, DozenRecapFragment.class).getView().findViewById(R.id.gotocommunity).performClick();
            assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager_home)).getCurrentItem());
            assertFalse(home.findViewById(R.id.multiPurposeBackground).isShown());
        } finally {
            store.setConfig("communityfeed_ad_start", null);
            store.setConfig("communityfeed_ad_interval", null);
        }
    }

    @Test
    public void zeroAdIntervalLetsTheCommunityFeedBeSwipedPastTheAdStart() {
        store.setConfig("communityfeed_ad_start", "2");
        // An interval of 0 after an ad start of 2.
        store.setConfig("communityfeed_ad_interval", "0");
        try {
            HomeActivity home = home();
            home.findViewById(R.id.tab_community).performClick();
            FeedFragment community = waitForFeed(home, FeedFragment.class);
            // Steps one page at a time as swipes would; with this interval no ad stops the pager,
            // so it ends on page 3.
            for (int card = 1; card <= 3; card++)
                pager(community).setCurrentItem(card, false);
            assertEquals(3, pager(community).getCurrentItem());
        } finally {
            store.setConfig("communityfeed_ad_start", null);
            store.setConfig("communityfeed_ad_interval", null);
        }
    }

    @Test
    public void menuOffersAboutContactShareFindFriendsAndMessages() {
        // Set to "0" so the feed shows the menu button instead of a search control.
        store.setConfig("replaceMenuWithSearchAndroid", "0");
        try {
            Store.User friend = store.signUp("writer" + System.nanoTime() % 1000000, "secret1");
            String global = context().getString(R.string.global_user_id);
            Conversation[] chat = new Conversation[1];
            // A conversation between the friend and this user, with both ids carrying the global
            // user prefix.
            ScimoMessaging.createConversation(Arrays.asList(global + friend.id, global + me.id), (c, e) -> chat[0] = c);
            waitFor("the conversation", () -> chat[0] != null);
            Message[] sent = new Message[1];
            // One message from the friend, which shows up below as an unread count of 1.
            ScimoMessaging.postMessage("Hello", global + friend.id, chat[0].getConversationId(), (m, e) -> sent[0] = m);
            waitFor("the message", () -> sent[0] != null);
            HomeActivity home = home();
            DozenFeedFragment dozen = waitForFeed(home, DozenFeedFragment.class);
            View menu = dozen.getView().findViewById(R.id.imageView_menu);
            waitFor("the menu button", menu::isShown);

            // Each menu item is tapped through tap, a frame after the menu opens, since a click in
            // the same frame is dropped.
            tap(menu);
            tap(dozen.getView().findViewById(R.id.textView_about));
            Intent about = waitForStarted(home);
            assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
            assertEquals(home.getString(R.string.about_link), about.getStringExtra("url"));

            tap(menu);
            tap(dozen.getView().findViewById(R.id.textView_contact));
            Intent mail = waitForStarted(home);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            // The contact item starts a send intent whose first recipient is the address from
            // resources.
            assertEquals(home.getString(R.string.contact_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

            tap(menu);
            tap(dozen.getView().findViewById(R.id.textView_sharewith));
            Intent share = waitForStarted(home);
            assertEquals(ReadContactsActivity.class.getName(), share.getComponent().getClassName());
            // Share from the menu starts the contacts screen with shareApp set, unlike the card
            // share.
            assertTrue(share.getBooleanExtra("shareApp", false));

            tap(menu);
            tap(dozen.getView().findViewById(R.id.textView_FindFriends));
            waitForTop(home, 0, NewFindFriendsFragment.class);
            home.onBackPressed();
            // After back, the dozen is looked up again since it may be a new fragment.
            DozenFeedFragment back = waitForTop(home, 0, DozenFeedFragment.class);

            TextView badge = (TextView) back.getView().findViewById(R.id.msg_indicator);
            waitFor("the unread badge", () -> badge.isShown() && "1".contentEquals(badge.getText()));
            back.getView().findViewById(R.id.container_direct_message).performClick();
            // The message area opens the inbox on tab 0's stack.
            waitForTop(home, 0, InboxFragment.class);
        } finally {
            store.setConfig("replaceMenuWithSearchAndroid", null);
        }
    }

    /** A tap a frame after the last one, as a finger gives (the views drop taps within a frame). */
    private static void tap(View view) {
        // Runs the queued main-looper work, which lets a frame pass before the click.
        ShadowLooper.idleMainLooper();
        view.performClick();
    }

    /**
     * Counts recorded requests of any method whose path equals the given one.
     */
    private static int requestsTo(String path) {
        int n = 0;
        for (Map<String, Object> r : store.getRequests())
            if (path.equals(r.get("path")))
                n++;
        return n;
    }

    private boolean following(Store.User owner) {
        // True while the store holds a follow from this test's user to the owner.
        return store.getFollows().stream().anyMatch(f -> f.followerId.equals(me.id) && f.followingId.equals(owner.id));
    }

    /** Opens the action sheet of the feed's current card; answers its follow row label. */
    private static TextView openSheet(HomeActivity home, BaseFeedFragment feed) {
        // The card's menu layout opens the sheet, which is added to the activity, not to the card.
        card(feed, pager(feed).getCurrentItem()).getView().findViewById(R.id.multiPurposeMenuLayout).performClick();
        // Waits until the follow row is both present and shown.
        waitFor("the action sheet", () -> home.findViewById(R.id.followUser) != null && home.findViewById(R.id.followUser).isShown());
        return (TextView) home.findViewById(R.id.MpFollowUser);
    }

    /**
     * Returns the adapter position of the laid-out grid item whose post's first label equals the
     * given one, or -1 when none is visible.
     */
    private static int gridItem(GridView grid, String label) {
        // Measures and lays out at a phone-sized 1080 by 1920, since the grid creates children
        // only in layout; only visible children are searched.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i).getTag() instanceof PostCard && label.equals(((PostCard) grid.getChildAt(i).getTag()).getLabel()[0]))
                return grid.getFirstVisiblePosition() + i;
        return -1;
    }

    /**
     * The pull to refresh: the layout's refresh listener, which it calls when a pull ends past its
     * trigger (its spinner animation does not run on this host).
     */
    private static void pullToRefresh(BaseFeedFragment feed) throws Exception {
        // The layout's listener field is private, so it is read by reflection.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) feed.getView().findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Puts the layout in its refreshing state first, as a real pull would before the listener
        // runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The screen on top of a tab's stack. */
    private static Fragment top(HomeActivity home, int tab) {
        // Tab holders are found by the tag the support pager adapter gives its pages,
        // "android:switcher:" plus the pager id and the position; null until that tab's holder
        // exists.
        HolderFragment holder = (HolderFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_home + ":" + tab);
        return holder == null ? null : holder.getActiveTopFragment();
    }

    private static <T extends Fragment> T waitForTop(HomeActivity home, int tab, Class<T> type) {
        // Waits for the type and a created view; top is read again on every check since the stack
        // can change.
        waitFor(type.getSimpleName(), () -> type.isInstance(top(home, tab)) && top(home, tab).getView() != null);
        return type.cast(top(home, tab));
    }

    private static void vote(BaseFeedFragment feed, int position) {
        // Taps the first option of the card at the position and waits for the pager to move to the
        // next page; voting position 11 waits for 12, the recap.
        card(feed, position).getView().findViewById(R.id.ripple1).performClick();
        waitFor("the card after " + position, () -> pager(feed).getCurrentItem() == position + 1);
    }

    /**
     * Every position whose label matches is clicked; packLabel lays out the strip first, so
     * findViewByPosition returns a view.
     */
    private static void tapPack(RecyclerView strip, String name) {
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++)
            if (name.toUpperCase().equals(packLabel(strip, i)))
                strip.getLayoutManager().findViewByPosition(i).performClick();
    }

    /** The strip laid out as on a phone screen, and the name shown at this position. */
    private static String packLabel(RecyclerView strip, int position) {
        // A 1080 by 300 layout makes the strip create its item views, since findViewByPosition
        // returns null for positions not laid out.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        return text(strip.getLayoutManager().findViewByPosition(position), R.id.pack_label);
    }

    /**
     * The store's votes cast by this test's user, in store order.
     */
    private List<Store.Vote> myVotes() {
        List<Store.Vote> mine = new ArrayList<>();
        for (Store.Vote v : store.getVotes())
            if (v.userId.equals(me.id))
                mine.add(v);
        return mine;
    }

    /**
     * Only POST requests to the vote path whose body mentions mediaReaction count as batches;
     * other requests to that path are skipped.
     */
    private static List<Map<String, Object>> voteBatches() {
        List<Map<String, Object>> batches = new ArrayList<>();
        for (Map<String, Object> r : store.getRequests())
            if ("POST".equals(r.get("method")) && "/vote".equals(r.get("path")) && ((String) r.get("body")).contains("mediaReaction"))
                batches.add(r);
        return batches;
    }

    /** Starts the app from its launcher screen, which loads the settings and packs, then opens home. */
    private HomeActivity home() {
        return homeController().get();
    }

    private ActivityController<HomeActivity> homeController() {
        // Cleared first, so the wait below can only pass once this launch's splash has loaded a
        // session.
        SavedResponseData.session = null;
        SplashActivity splash = launch(SplashActivity.class, new Intent()).get();
        // The splash starts home itself; its intent is picked up and launched here.
        ActivityController<HomeActivity> home = launch(HomeActivity.class, waitForStarted(splash));
        waitFor("the session", () -> SavedResponseData.session != null);
        return home;
    }

    private static ViewPager pager(Fragment feed) {
        // Every feed fragment keeps its card pager under the same view id.
        return (ViewPager) feed.getView().findViewById(R.id.verticalViewPager1);
    }

    /** The colour of one pixel of the view as it draws now. */
    private static int pixel(View view, int x, int y) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static boolean looksLike(int color, int rgb) {
        // Each channel must differ by less than 16 and alpha is ignored: a red of 200 against 210
        // passes, against 216 fails.
        return Math.abs(Color.red(color) - Color.red(rgb)) < 16 && Math.abs(Color.green(color) - Color.green(rgb)) < 16
                && Math.abs(Color.blue(color) - Color.blue(rgb)) < 16;
    }

    private static String text(View root, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The card fragment the feed shows at this pager position. */
    private static ImageCardFragment card(BaseFeedFragment feed, int position) {
        // Takes the post at that position from the adapter, then waits for the child fragment
        // showing that very post (same object) with its view created, since pages are built
        // lazily.
        PostCard post = ((FeedAdapter) pager(feed).getAdapter()).getPostCards().get(position);
        final ImageCardFragment[] found = new ImageCardFragment[1];
        waitFor("card " + position, () -> {
            for (Fragment child : feed.getChildFragmentManager().getFragments())
                if (child instanceof ImageCardFragment && ((ImageCardFragment) child).post == post && child.getView() != null)
                    found[0] = (ImageCardFragment) child;
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends Fragment> T waitForChild(Fragment parent, Class<T> type) {
        // A one-element array holds the match, because the lambda cannot assign a local; when
        // several children match, the last one found is kept.
        final Object[] found = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment child : parent.getChildFragmentManager().getFragments())
                if (type.isInstance(child) && child.getView() != null)
                    found[0] = child;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static <T extends BaseFeedFragment> T waitForFeed(HomeActivity home, Class<T> type) {
        final Object[] found = new Object[1];
        // Searches the children of every top-level fragment and accepts only a feed whose pager
        // adapter is set, meaning its cards have loaded.
        waitFor(type.getSimpleName() + " with cards", () -> {
            for (Fragment holder : home.getSupportFragmentManager().getFragments())
                for (Fragment child : holder.getChildFragmentManager().getFragments())
                    if (type.isInstance(child) && child.getView() != null && pager(child).getAdapter() != null)
                        found[0] = child;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }
}

