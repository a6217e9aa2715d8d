/*
 * Robolectric tests for profile work reached from HomeActivity: own and other users' profiles,
 * follow and unfollow, block, report, sharing through the contacts screen, following lists and the
 * find-friends search and tabs. Tests seed users, follows, cards, blocks and messages in the
 * shared `store` or through ScimoMessaging. They then drive views and poll the store and the views
 * with `waitFor` until the asynchronous loads settle. `top` resolves the fragment shown on the
 * current ViewPager tab. `visible` picks the shown copy of a view, because a profile holds its
 * header twice. `ContactsProvider` stands in for the device address book, registered under the
 * contacts authority.
 */
package com.evrerio.wishboneapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.CustomUI.HeaderGridView;
import com.evrerio.wishbone.entity.ContactsModel;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.utils.PermanentPreferences;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.fragments.BlockedFeedFragment;
import com.evrerio.wishboneapp.fragments.LeaderBoardFragment;
import com.evrerio.wishboneapp.fragments.NewFindFriendsFragment;
import com.evrerio.wishboneapp.fragments.RecommendedFragment;
import com.evrerio.wishboneapp.fragments.UserSearchFragment;
import com.evrerio.wishboneapp.fragments.UsersFeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Profile, follow, search, report, contacts and block jobs, from HomeActivity. */
public class ProfileJobsTest extends AppTest {
    /**
     * A running count appended to each username, so two users made in the same clock remainder
     * still get distinct names.
     */
    private static int users;

    @Test
    public void ownProfileTabShowsCountsPagesCardsAndUnreadBadge() {
        Store.User me = login("own_profile"), friend = user("pen_pal");
        // The friend follows `me`, giving one follower and no following.
        store.addFollow(friend, me);
        Store.Post newest = null;
        for (int i = 0; i < 25; i++)
            newest = store.postCard(me, "Card " + i);
        // The newest card's third media entry holds the picture URL that the grid should request
        // with the screen width in pixels as its Devicewidth header.
        String sprite = newest.media.get(2).url, width = String.valueOf(context().getResources().getDisplayMetrics().widthPixels);
        messageFrom(friend, me);
        MyWishboneActivityFragment profile = ownProfile(home(), me);
        assertEquals("1", shownText(profile, R.id.txtfollowerCount));
        assertEquals("0", shownText(profile, R.id.txtfollowingCount));
        HeaderGridView grid = profile.getView().findViewById(R.id.gridview_mywishbone);
        // Of the 25 cards the grid loads 24 first. Dragging to the end loads the 25th, while the
        // count header already shows all 25.
        waitFor("the first 24 cards", () -> cards(grid) == 24);
        waitFor("the newest card's picture asked for at the screen's width", () -> store.getRequests().stream().anyMatch(r ->
                sprite.equals("https://" + r.get("host") + r.get("path")) && width.equals(((Map<?, ?>) r.get("headers")).get("Devicewidth"))));
        assertEquals("25", shownText(profile, R.id.txtWishboneCount));
        waitFor("the unread badge", () -> "1".equals(shownText(profile, R.id.msg_indicator)));
        assertEquals("Settings", visible(profile.getView(), R.id.imageView_back).getContentDescription());

        dragToEnd(grid);
        waitFor("the 25th card", () -> cards(grid) == 25);
    }

    @Test
    public void ownCardOpensItsFeedAndLongPressDeletesIt() {
        Store.User me = login("card_owner");
        Store.Post post = store.postCard(me, "Delete me?");
        // A message from another user gives the profile an unread badge, which is checked again
        // after returning from the feed.
        messageFrom(user("card_pen_pal"), me);
        HomeActivity home = home();
        MyWishboneActivityFragment profile = ownProfile(home, me);
        HeaderGridView grid = profile.getView().findViewById(R.id.gridview_mywishbone);
        waitFor("the card", () -> cardView(grid) != null);
        int position = grid.getPositionForView(cardView(grid));
        grid.performItemClick(cardView(grid), position, grid.getItemIdAtPosition(position));
        waitForTop(home, UsersFeedFragment.class);
        home.onBackPressed();
        // Back from the card's feed returns to the same profile fragment instance.
        assertSame(profile, waitForTop(home, MyWishboneActivityFragment.class));
        waitFor("the unread badge again", () -> "1".equals(shownText(profile, R.id.msg_indicator)));

        HeaderGridView shown = profile.getView().findViewById(R.id.gridview_mywishbone);
        waitFor("the card again", () -> cardView(shown) != null);
        // The long-press listener is called directly. Confirming marks the post deleted, and with
        // no cards left the empty panel replaces the grid.
        shown.getOnItemLongClickListener().onItemLongClick(shown, cardView(shown), shown.getPositionForView(cardView(shown)), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the card deleted", () -> deleted(post.id));
        waitFor("the empty profile", () -> profile.getView().findViewById(R.id.PnlCreateNew).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shown.getVisibility());

        profile.getView().findViewById(R.id.textView_createnew).performClick();
        assertEquals(CreateOwnCardActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
    }

    @Test
    public void guestProfileOffersSignUpAndLogIn() {
        RuntimeEnvironment.setQualifiers("+h1000dp"); // taller than the empty profile, so where it hangs shows
        // An empty name creates a user with no username, which the profile treats as a guest.
        login("");
        HomeActivity home = home();
        home.findViewById(R.id.tab_profile).performClick();
        MyWishboneActivityFragment profile = waitForTop(home, MyWishboneActivityFragment.class);
        waitFor("the sign-up banner", () -> profile.getView().findViewById(R.id.container_create_profile).getVisibility() == View.VISIBLE);
        View panel = profile.getView().findViewById(R.id.PnlCreateNew);
        // The panel must be shown with a height and sit at the very top of the tall screen.
        waitFor("the header at the top", () -> panel.isShown() && panel.getHeight() > 0 && panel.getTop() == 0);

        profile.getView().findViewById(R.id.tv_sign_up_now).performClick();
        assertEquals(UserNameActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
        profile.getView().findViewById(R.id.tv_already_user).performClick();
        assertEquals(LoginWithUserNameActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
    }

    @Test
    public void otherProfileFollowsAndUnfollowsFromTheButton() {
        Store.User me = login("follower"), other = user("followed");
        MyWishboneActivityFragment profile = openProfile(other);
        waitFor("the follow state", () -> followButtonShows(profile, "+Follow"));

        // On another user's profile the editProfile view is the follow button, and each press
        // toggles the stored follow.
        visible(profile.getView(), R.id.editProfile).performClick();
        waitFor("the follow stored", () -> follows(me, other));
        waitFor("the button showing it", () -> followButtonShows(profile, "Following"));
        visible(profile.getView(), R.id.editProfile).performClick();
        waitFor("the unfollow stored", () -> !follows(me, other));
        waitFor("the button showing it", () -> followButtonShows(profile, "+Follow"));
    }

    /** The header copy that is shown (the grid's, or the no-cards panel's) may change as cards load. */
    private static boolean followButtonShows(MyWishboneActivityFragment profile, String text) {
        // A disabled button does not count as showing the state, so a pending request is waited
        // out.
        TextView button = (TextView) visible(profile.getView(), R.id.editProfile);
        return button != null && text.contentEquals(button.getText()) && button.isEnabled();
    }

    @Test
    public void otherProfileMenuFollowsBlocksAndUnblocks() {
        Store.User me = login("menu_user"), other = user("menu_target");
        store.postCard(other, "Shown or hidden?");
        MyWishboneActivityFragment profile = openProfile(other);
        HeaderGridView grid = profile.getView().findViewById(R.id.gridview_mywishbone);
        waitFor("the card", () -> cardView(grid) != null);
        // The menu sheet's follow label reflects the current state, and pressing it toggles the
        // stored follow.
        openMenu(profile, "Follow").findViewById(R.id.followUser).performClick();
        waitFor("the follow stored", () -> follows(me, other));
        openMenu(profile, "Unfollow").findViewById(R.id.followUser).performClick();
        waitFor("the unfollow stored", () -> !follows(me, other));

        View sheet = openMenu(profile, "Follow");
        assertEquals("Block User", text(sheet, R.id.Mpblock));
        // Blocking hides the grid behind the block panel. The same menu entry then reads "Unblock
        // User" and restores the grid and its card.
        sheet.findViewById(R.id.block).performClick();
        waitFor("the block stored", () -> blocks(me, other));
        waitFor("the blocked profile", () -> profile.getView().findViewById(R.id.blockPanel).getVisibility() == View.VISIBLE
                && grid.getVisibility() == View.GONE);

        sheet = openMenu(profile, "Follow");
        assertEquals("Unblock User", text(sheet, R.id.Mpblock));
        sheet.findViewById(R.id.block).performClick();
        waitFor("the block removed", () -> !blocks(me, other));
        waitFor("the profile shown again", () -> profile.getView().findViewById(R.id.blockPanel).getVisibility() == View.GONE
                && grid.isShown() && cardView(grid) != null);
    }

    @Test
    public void otherProfileIsReportedWithAFlagType() {
        Store.User me = login("reporter"), other = user("reported");
        MyWishboneActivityFragment profile = openProfile(other);
        openMenu(profile, "Follow").findViewById(R.id.reportthispost).performClick();
        Intent report = waitForStarted(profile.getActivity());
        ReportCommentActivity screen = launch(ReportCommentActivity.class, report).get();
        ListView list = screen.findViewById(R.id.listview_items);
        // The report screen lists four reasons. The one at position 2, "Harassment", is stored as
        // a flag with flag_type 3, keyed by both users' goids.
        assertEquals(4, list.getChildCount());
        assertEquals("Harassment", text(list.getChildAt(2), R.id.name));
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Picking a reason finishes the screen at once, and the flag record is written afterwards.
        assertTrue(screen.isFinishing());
        waitFor("the flag stored", () -> {
            for (Map<String, Object> flag : store.getRecords("flag"))
                if (goid(other).equals(flag.get("target_uri")) && goid(me).equals(flag.get("actor"))
                        && ((Number) flag.get("flag_type")).intValue() == 3)
                    return true;
            return false;
        });
    }

    @Test
    public void otherProfileIsSharedThroughTheContactsScreen() {
        login("sharer");
        Store.User other = user("shared");
        MyWishboneActivityFragment profile = openProfile(other);
        // The share button needs the session to be loaded before it starts the contacts screen.
        waitFor("the session", () -> SavedResponseData.session != null);
        visible(profile.getView(), R.id.imageView_shareuserprofile).performClick();
        Intent intent = waitForStarted(profile.getActivity());
        assertEquals(ReadContactsActivity.class.getName(), intent.getComponent().getClassName());
        // Sharing another user's profile passes "Friend's Profile" as the event location together
        // with that user's id.
        assertEquals("Friend's Profile", intent.getStringExtra(ReadContactsActivity.EXTRA_EVENT_LOCATION));
        assertEquals(other.id, intent.getStringExtra("user_id"));
        assertTrue(intent.getBooleanExtra("shareProfile", false));
    }

    @Test
    public void mutualFollowerGetsADirectMessageButton() {
        // Following both ways is what shows the direct-message button.
        Store.User me = login("dm_sender"), other = user("dm_mutual");
        store.addFollow(me, other);
        store.addFollow(other, me);
        MyWishboneActivityFragment profile = openProfile(other);
        waitFor("the message button", () -> visible(profile.getView(), R.id.imageView_dm) != null);
        visible(profile.getView(), R.id.imageView_dm).performClick();
        waitForTop((HomeActivity) profile.getActivity(), ChatServiceFragment.class);
        boolean found = false;
        // The new conversation is found by containing both goids among its members.
        for (Store.Conversation c : store.getConversations())
            found |= c.users.keySet().containsAll(Arrays.asList(goid(me), goid(other)));
        assertTrue(found);
    }

    @Test
    public void followingListPagesAndSavesQueuedTapsTogetherOnLeaving() {
        Store.User me = login("lister");
        // 21 follows make one full page of 20 plus one more.
        for (int i = 0; i < 21; i++)
            store.addFollow(me, user("listed"));
        HomeActivity home = home();
        FollowersFollowingFragment list = openFollowing(home, me, "21");
        ListView rows = list.getView().findViewById(android.R.id.list);
        waitFor("the first page", () -> rows(rows) == 20);
        // The first drag scrolls the rows to their last item. The second, on the outer view, loads
        // the next page, bringing the rows to 21.
        dragToEnd(rows);
        waitFor("the end of the list", () -> rows.getLastVisiblePosition() == rows.getCount() - 1);
        dragToEnd(list.getView().findViewById(R.id.follwListView));
        waitFor("the second page", () -> rows(rows) == 21);

        // The last two rows are used. Each row's tag names its user for `store.getUser`.
        View first = rows.getChildAt(rows.getChildCount() - 1), second = rows.getChildAt(rows.getChildCount() - 2);
        Store.User kept = store.getUser((String) first.getTag()), dropped = store.getUser((String) second.getTag());
        // Two taps on one row cancel out and one tap on the other unfollows. Nothing is saved
        // until the list is left; then only the single tap takes effect.
        first.findViewById(R.id.pnlFollow).performClick();
        first.findViewById(R.id.pnlFollow).performClick();
        second.findViewById(R.id.pnlFollow).performClick();
        assertTrue("taps wait for leaving", follows(me, kept) && follows(me, dropped));
        home.onBackPressed();
        waitFor("the unfollow saved", () -> !follows(me, dropped));
        waitForTop(home, MyWishboneActivityFragment.class);
        assertTrue(follows(me, kept));
    }

    @Test
    public void findFriendsSearchPagesAndOpeningAProfileSendsQueuedFollows() {
        Store.User me = login("searcher");
        store.addFollow(me, user("known"));
        // A full name that includes the user's id makes the search hit only these 21 users.
        String name = "Quokka Pal" + me.id;
        for (int i = 0; i < 21; i++)
            user("pal").fullname = name;
        HomeActivity home = home();
        NewFindFriendsFragment finder = openFindFriends(home, openFollowing(home, me, "1"));

        EditText search = finder.getView().findViewById(R.id.edt_search);
        // The field is tapped first to focus it, so typing triggers the search.
        tap(search);
        search.setText(name);
        RecyclerView results = page(finder, UserSearchFragment.class);
        waitFor("the first page of results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 20);
        // The last recorded user search of type "ADV" carries the typed text as its "q" query
        // value.
        assertEquals(name, lastSearch().get("q"));
        dragToEnd(results);
        waitFor("the next page", () -> results.getAdapter().getItemCount() == 21);

        results.scrollToPosition(0);
        waitFor("the first rows", () -> results.findViewHolderForAdapterPosition(1) != null);
        View first = results.findViewHolderForAdapterPosition(0).itemView, second = results.findViewHolderForAdapterPosition(1).itemView;
        Store.User followed = store.getUser(text(first, R.id.tv_profileName)), opened = store.getUser(text(second, R.id.tv_profileName));
        // A follow from the results is queued. Opening another user's profile sends it, and that
        // profile is the one for the opened user.
        first.findViewById(R.id.tv_follow).performClick();
        assertFalse("the follow waits", follows(me, followed));
        second.findViewById(R.id.tv_profileName).performClick();
        waitFor("the follow sent", () -> follows(me, followed));
        assertEquals(opened.id, waitForTop(home, MyWishboneActivityFragment.class).getAuthToken());
    }

    @Test
    public void findFriendsSendsQueuedFollowsOnTabChangeAndOnLeaving() {
        Store.User me = login("tabber"), known = user("known"), first = user("suggested"), second = user("suggested");
        store.addFollow(me, known);
        // The two suggested users are followed by someone `me` follows, which is what puts them on
        // the recommended tab.
        store.addFollow(known, first);
        store.addFollow(known, second);
        HomeActivity home = home();
        FollowersFollowingFragment list = openFollowing(home, me, "1");
        NewFindFriendsFragment finder = openFindFriends(home, list);
        RecyclerView board = page(finder, LeaderBoardFragment.class);
        waitFor("the leaderboard", () -> board.getChildCount() > 0);
        // The leaderboard's first row shows rank "1".
        assertEquals("1", text(board.getChildAt(0), R.id.tvNumber));

        tab(finder, R.string.recommended).performClick();
        RecyclerView recommended = page(finder, RecommendedFragment.class);
        waitFor("the recommendations", () -> row(recommended, first) != null && row(recommended, second) != null);
        // Follows on the recommended tab are queued. Switching tabs sends the first, and leaving
        // the screen sends the second.
        row(recommended, first).findViewById(R.id.tv_follow).performClick();
        assertFalse("the follow waits", follows(me, first));
        tab(finder, R.string.leaderboard).performClick();
        waitFor("the follow sent on tab change", () -> follows(me, first));

        tab(finder, R.string.recommended).performClick();
        row(recommended, second).findViewById(R.id.tv_follow).performClick();
        assertFalse(follows(me, second));
        home.onBackPressed();
        waitFor("the follow sent on leaving", () -> follows(me, second));
        // Leaving find friends returns to the same following-list instance.
        assertSame(list, waitForTop(home, FollowersFollowingFragment.class));
    }

    @Test
    public void contactsScreenListsDeviceContactsKeptForADay() {
        // The static rows outlive a test, so they are cleared first. Columns are id, name, phone
        // and e-mail.
        ContactsProvider.PEOPLE.clear();
        ContactsProvider.PEOPLE.add(new String[]{"1", "Zoe Quinn", "555-0101", null});
        ContactsProvider.PEOPLE.add(new String[]{"2", "amy Pond", null, "amy@example.com"});
        // A contact with neither phone nor e-mail is left out of the list below.
        ContactsProvider.PEOPLE.add(new String[]{"3", "No Details", null, null});
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Store.User me = login("contacts_owner");
        HomeActivity home = home();
        MyWishboneActivityFragment profile = ownProfile(home, me);
        waitFor("the session", () -> SavedResponseData.session != null);
        visible(profile.getView(), R.id.imageView_shareuserprofile).performClick();
        Intent share = waitForStarted(home);
        assertEquals("My Profile", share.getStringExtra(ReadContactsActivity.EXTRA_EVENT_LOCATION));

        ReadContactsActivity contacts = launch(ReadContactsActivity.class, share).get();
        ListView list = contacts.findViewById(R.id.listView_contacts);
        // Names are shown lowercased and sorted: "amy pond" before "zoe quinn".
        waitFor("the contacts", () -> contactNames(list).equals(Arrays.asList("amy pond", "zoe quinn")));
        // List positions include header views, so amy's row sits at the header count and zoe's one
        // after it.
        int amy = list.getHeaderViewsCount(), zoe = amy + 1;
        // Amy is tapped twice (selected and unselected) and zoe once, so the SMS goes only to
        // zoe's number.
        list.performItemClick(list.getChildAt(amy), amy, amy);
        list.performItemClick(list.getChildAt(amy), amy, amy);
        list.performItemClick(list.getChildAt(zoe), zoe, zoe);
        contacts.findViewById(R.id.textView_send).performClick();
        Intent sms = waitForStarted(contacts);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:555-0101", Uri.decode(sms.getDataString()));
        String body = sms.getStringExtra("sms_body");
        // The SMS body carries a link to the user's profile.
        assertTrue(body, body.contains("http://appsite.example/profile/" + me.id));

        ContactsProvider.PEOPLE.add(new String[]{"4", "Bob Stone", "555-0102", null});
        // Within a day the screen keeps the contacts it read before, so the newly added bob is not
        // shown.
        ListView again = launch(ReadContactsActivity.class, share).get().findViewById(R.id.listView_contacts);
        waitFor("the kept contacts", () -> contactNames(again).equals(Arrays.asList("amy pond", "zoe quinn")));
        // Setting the last fetch time 25 hours back (25 × 3600 × 1000 = 90,000,000 ms) makes the
        // next launch read the contacts again.
        PermanentPreferences.setValueForKey(PermanentPreferences.KEY_LAST_FETCHTIME, "" + (System.currentTimeMillis() - 25 * 3600 * 1000L));
        ListView later = launch(ReadContactsActivity.class, share).get().findViewById(R.id.listView_contacts);
        waitFor("the contacts read again", () -> contactNames(later).equals(Arrays.asList("amy pond", "bob stone", "zoe quinn")));
    }

    @Test
    public void selectContactScreenListsItsNamesAndTheSearchFiltersThem() {
        SelectContactActivity select = launch(SelectContactActivity.class, new Intent()).get();
        ListView list = select.findViewById(R.id.lv_contacts);
        // This screen lists names it holds itself, not device contacts, and the search keeps the
        // names containing the typed text: "ja" gives Jamaica and Japan.
        assertTrue(contactNames(list).containsAll(Arrays.asList("0", "Afghanistan", "Jamaica", "Japan", "Zimbabwe")));
        ((EditText) select.findViewById(R.id.editText_search)).setText("ja");
        waitFor("the filtered names", () -> contactNames(list).equals(Arrays.asList("Jamaica", "Japan")));
    }

    @Test
    public void blockListLoadedAtStartHidesBlockedUsersCards() {
        Store.User me = login("blocker"), blocked = user("blocked"), friend = user("friend");
        store.addFollow(me, friend);
        store.addFollow(me, blocked);
        store.postCard(friend, "Friend's card " + me.id);
        store.postCard(blocked, "Blocked card " + me.id);
        // Blocks are stored between goids. The splash start is used so the block list is loaded
        // before home opens.
        store.addBlock(goid(me), goid(blocked));
        HomeActivity home = homeAfterSplash(new Intent());
        home.findViewById(R.id.tab_friends).performClick();
        waitFor("the friend's card", () -> showsLabel(home, "Friend's card " + me.id));
        waitFor("the blocked card hidden", () -> {
            // A BlockedFeedFragment among the tab's child fragments stands for the blocked user's
            // card, whose label never appears.
            for (Fragment f : top(home).getChildFragmentManager().getFragments())
                if (f instanceof BlockedFeedFragment)
                    return true;
            return false;
        });
        assertFalse(showsLabel(home, "Blocked card " + me.id));
    }

    @Test
    public void userWithoutUsernameCannotFollow() {
        Store.User guest = login(""), other = user("unfollowed");
        MyWishboneActivityFragment profile = openProfile(other);
        TextView button = (TextView) visible(profile.getView(), R.id.editProfile);
        // The check waits until the session belongs to the guest, so the press is judged against
        // the right user.
        waitFor("the follow state", () -> "+Follow".contentEquals(button.getText()) && button.isEnabled()
                && SavedResponseData.session != null && guest.id.equals(SavedResponseData.session.getUid()));
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You must have a username set before you can follow somebody", text(dialog.getWindow().getDecorView(), R.id.message));
        assertFalse(follows(guest, other));
    }

    @Test
    public void profileOfUserWhoBlockedMeHidesCardsAndBlockChoice() {
        Store.User me = login("blocked_viewer"), other = user("blocking");
        store.postCard(other, "Hidden card");
        // Here the other user has blocked `me`. Their profile hides the cards, shows the block
        // panel and drops both the block and follow entries from the menu.
        store.addBlock(goid(other), goid(me));
        HomeActivity home = homeAfterSplash(new Intent().putExtra("action", "openProfile").putExtra("target_id", other.id));
        MyWishboneActivityFragment profile = waitForTop(home, MyWishboneActivityFragment.class);
        HeaderGridView grid = profile.getView().findViewById(R.id.gridview_mywishbone);
        waitFor("the cards hidden", () -> grid.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.blockPanel).getVisibility());
        assertEquals(0, cards(grid));
        View sheet = openMenu(profile, "Follow");
        assertEquals(View.GONE, sheet.findViewById(R.id.block).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.followUser).getVisibility());
    }

    @Test
    public void emptyOwnFollowingOffersFindFriends() {
        Store.User me = login("loner");
        HomeActivity home = home();
        visible(ownProfile(home, me).getView(), R.id.PnlfollowingCount).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no one followed, tapping the following count offers a dialog whose positive button
        // opens find friends.
        assertEquals("Find Friends", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTop(home, NewFindFriendsFragment.class);
    }

    @Test
    public void contactsScreenWithoutPermissionShowsNoContacts() {
        Intent invite = new Intent(context(), ReadContactsActivity.class).putExtra("sharetext", "http://appsite.example/")
                .putExtra(WishboneConstants.EventConstants.SHARE_APP, true);
        ReadContactsActivity contacts = launch(ReadContactsActivity.class, invite).get();
        // The permission result is delivered by hand as denied. The screen then shows its empty
        // view and no contacts.
        contacts.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.textView_empty).getVisibility());
        assertTrue(contactNames(contacts.findViewById(R.id.listView_contacts)).isEmpty());
    }

    /** A user the backend knows; an empty name makes one without a username. */
    private static Store.User user(String name) {
        // An empty name stays empty, which gives a user without a username. Otherwise the clock
        // remainder and the running count keep names distinct.
        return store.signUp(name.isEmpty() ? "" : name + "_" + System.nanoTime() % 1000000 + "_" + ++users, "secret1");
    }

    private static Store.User login(String name) {
        Store.User user = user(name);
        storeLogin(user.id, store.tokenFor(user));
        return user;
    }

    private static String goid(Store.User user) {
        return context().getString(R.string.global_user_id) + user.id;
    }

    private static HomeActivity home() {
        // Home is launched directly, unlike `homeAfterSplash`, for tests that need no splash-time
        // loading.
        return launch(HomeActivity.class, new Intent()).get();
    }

    /** A fresh start: the splash screen loads the block list, then home opens with the extras. */
    private static HomeActivity homeAfterSplash(Intent extras) {
        Intent next = waitForStarted(launch(SplashActivity.class, new Intent()).get());
        // The intent the splash screen started is reused, with the test's extras added.
        return launch(HomeActivity.class, next.putExtras(extras)).get();
    }

    private static MyWishboneActivityFragment ownProfile(HomeActivity home, Store.User me) {
        home.findViewById(R.id.tab_profile).performClick();
        MyWishboneActivityFragment profile = waitForTop(home, MyWishboneActivityFragment.class);
        // The header showing "@" plus the username shows that the profile loaded the right user.
        waitFor("the own header", () -> ("@" + me.username).equals(shownText(profile, R.id.textview_header)));
        return profile;
    }

    /** Another user's profile, as an app link opens it from home. */
    private static MyWishboneActivityFragment openProfile(Store.User user) {
        // The "openProfile" action with a target id makes home open that user's profile on launch.
        HomeActivity home = launch(HomeActivity.class, new Intent().putExtra("action", "openProfile").putExtra("target_id", user.id)).get();
        MyWishboneActivityFragment profile = waitForTop(home, MyWishboneActivityFragment.class);
        waitFor("the profile", () -> ("@" + user.username).equals(shownText(profile, R.id.textview_header)));
        return profile;
    }

    /** Opens the profile's menu sheet once it knows the follow state, which it shows as given. */
    private static View openMenu(MyWishboneActivityFragment profile, String followLabel) {
        View sheet = profile.getActivity().findViewById(R.id.multiPurposeLayout);
        // The sheet is reused, so a still-open sheet from the last action must close before the
        // menu button is pressed again.
        waitFor("the sheet closed", () -> sheet.getVisibility() != View.VISIBLE);
        visible(profile.getView(), R.id.imageView_moreOption).performClick();
        waitFor("the menu", () -> followLabel.equals(text(sheet, R.id.MpFollowUser)));
        return sheet;
    }

    private static FollowersFollowingFragment openFollowing(HomeActivity home, Store.User me, String count) {
        MyWishboneActivityFragment profile = ownProfile(home, me);
        // Waiting for the expected count ensures the follows are loaded before the count is
        // tapped.
        waitFor("the following count", () -> count.equals(shownText(profile, R.id.txtfollowingCount)));
        visible(profile.getView(), R.id.PnlfollowingCount).performClick();
        return waitForTop(home, FollowersFollowingFragment.class);
    }

    /** Find friends through the header row of the own following list. */
    private static NewFindFriendsFragment openFindFriends(HomeActivity home, FollowersFollowingFragment list) {
        ListView rows = list.getView().findViewById(android.R.id.list);
        waitFor("the list with its header", () -> rows.getHeaderViewsCount() == 1 && rows.getChildCount() > 1);
        // The list's single header, its first child, opens find friends.
        rows.getChildAt(0).performClick();
        return waitForTop(home, NewFindFriendsFragment.class);
    }

    private static RecyclerView page(NewFindFriendsFragment finder, Class<? extends Fragment> type) {
        Fragment[] page = new Fragment[1];
        waitFor(type.getSimpleName(), () -> {
            // A page counts only once its view exists. If several match, the last one wins.
            for (Fragment f : finder.getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null)
                    page[0] = f;
            return page[0] != null;
        });
        return page[0].getView().findViewById(R.id.recyclerView);
    }

    private static View tab(NewFindFriendsFragment finder, int title) {
        ArrayList<View> found = new ArrayList<>();
        finder.getView().findViewById(R.id.tabs).findViewsWithText(found, context().getString(title), View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // The title text view may not be clickable itself, so the search climbs to the nearest
        // ancestor with a click listener.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        return view;
    }

    private static View row(RecyclerView list, Store.User user) {
        // Only laid-out rows are searched, so null means the user is not on screen yet.
        for (int i = 0; i < list.getChildCount(); i++)
            if (user.username.equals(text(list.getChildAt(i), R.id.tv_profileName)))
                return list.getChildAt(i);
        return null;
    }

    private static Map<?, ?> lastSearch() {
        Map<?, ?> found = null;
        // The scan keeps the last match, i.e. the query of the most recent advanced user search.
        for (Map<String, Object> r : store.getRequests())
            if ("/user/search".equals(r.get("path")) && "ADV".equals(((Map<?, ?>) r.get("query")).get("type")))
                found = (Map<?, ?>) r.get("query");
        return found;
    }

    /** The other user's device writes one message to this user in a new conversation. */
    private static void messageFrom(Store.User from, Store.User to) {
        String[] conversation = new String[1];
        // The conversation is made from the sender's side, so the recipient is only invited and
        // sees the message as unread.
        ScimoMessaging.createConversation(Arrays.asList(goid(from), goid(to)), (c, error) -> conversation[0] = c == null ? null : c.getConversationId());
        waitFor("the conversation", () -> conversation[0] != null);
        boolean[] sent = new boolean[1];
        ScimoMessaging.postMessage("hello", goid(from), conversation[0], (m, error) -> sent[0] = m != null);
        waitFor("the message", () -> sent[0]);
    }

    private static boolean follows(Store.User follower, Store.User followed) {
        for (Store.Follow f : store.getFollows())
            if (f.followerId.equals(follower.id) && f.followingId.equals(followed.id))
                return true;
        return false;
    }

    private static boolean blocks(Store.User actor, Store.User target) {
        for (Store.Block b : store.getBlocks())
            if (b.actor.equals(goid(actor)) && b.target.equals(goid(target)))
                return true;
        return false;
    }

    private static boolean deleted(long postId) {
        for (Store.Post p : store.getPosts())
            if (p.id == postId)
                return p.deleted;
        return false;
    }

    private static int cards(AdapterView<?> grid) {
        int n = 0;
        // Only PostCard items are counted, so other grid entries are skipped. A missing adapter
        // gives zero.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            if (grid.getAdapter().getItem(i) instanceof PostCard)
                n++;
        return n;
    }

    private static View cardView(ViewGroup grid) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i).getTag() instanceof PostCard)
                return grid.getChildAt(i);
        return null;
    }

    private static int rows(ListView list) {
        // Header views are part of the adapter's count, so they are subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static List<String> contactNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof ContactsModel)
                names.add(((ContactsModel) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static boolean showsLabel(HomeActivity home, String label) {
        // Cards on the current tab are ImageCardFragments, matched by their label text.
        for (Fragment f : top(home) == null ? new ArrayList<Fragment>() : top(home).getChildFragmentManager().getFragments())
            if (f instanceof ImageCardFragment && f.getView() != null && label.equals(text(f.getView(), R.id.textLabel)))
                return true;
        return false;
    }

    /** A finger dragging the view's content up past its end, then letting go. */
    private static void dragToEnd(View view) {
        long down = SystemClock.uptimeMillis();
        // The finger starts 10 px above the bottom centre and moves up 100 px every 100 ms for 60
        // steps, 6000 px in all, then lifts.
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 60; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 6100, MotionEvent.ACTION_UP, x, y - 6000, 0));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (5, 5) make a tap that gives the view focus.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The shown view with that id: a profile holds its header twice, in the grid and in the empty panel. */
    private static View visible(View root, int id) {
        // The search is depth-first and returns the first match that is actually shown, skipping
        // the hidden copy.
        if (root.getId() == id && root.isShown())
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = visible(((ViewGroup) root).getChildAt(i), id);
            if (found != null)
                return found;
        }
        return null;
    }

    private static String shownText(Fragment fragment, int id) {
        View view = fragment.getView() == null ? null : visible(fragment.getView(), id);
        // The found view is assumed to be a TextView.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The screen on top of the open tab, once it is resumed. */
    private static <T extends Fragment> T waitForTop(HomeActivity home, Class<T> type) {
        // `top` is asked again on each poll, so a screen swap between polls is followed.
        waitFor(type.getSimpleName() + " on top", () -> type.isInstance(top(home)) && top(home).isResumed());
        return type.cast(top(home));
    }

    private static Fragment top(HomeActivity home) {
        int tab = ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.viewpager_home)).getCurrentItem();
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position,
        // which finds the current tab's holder. Its screen is the child at PnlRootHolder.
        Fragment holder = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_home + ":" + tab);
        return holder == null ? null : holder.getChildFragmentManager().findFragmentById(R.id.PnlRootHolder);
    }

    /** Address book rows for ContactsContract: id, name, phone and e-mail (either may be null). */
    public static class ContactsProvider extends ContentProvider {
        /**
         * A static, thread-safe list, because the provider instance is created by Robolectric
         * while tests fill it from the test thread.
         */
        static final List<String[]> PEOPLE = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's projection becomes the cursor's column names, and every row is built to
            // match it.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The phone URI reads column 2. Any other detail URI, such as e-mail, reads column 3.
            int column = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? 2 : 3;
            for (String[] p : PEOPLE)
                if (uri.equals(ContactsContract.Contacts.CONTENT_URI))
                    cursor.addRow(new Object[]{p[0], p[1], p[2] == null ? "0" : "1"});
                else if (p[0].equals(args[0]) && p[column] != null)
                    cursor.addRow(new Object[]{p[column]});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
