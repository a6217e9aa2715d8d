/*
 * Robolectric tests that drive the app's direct-messaging screens from HomeActivity. Each test
 * first signs up fresh users in the shared `store` and seeds conversations, subscriptions and
 * messages through the ScimoMessaging SDK using the helpers at the bottom. It then opens home
 * through the splash screen, walks the profile tab, inbox, chat, member picker and group info, and
 * checks both the views and what the store recorded. SDK callbacks and screen loads finish later,
 * so every check that depends on them polls with `waitFor`. The `top` helper finds the resumed
 * fragment on the visible tab. In the store's per-conversation `users` map, 1 marks a subscribed
 * member, 0 an invited one and -1 one who declined or left.
 */
package com.evrerio.wishboneapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrerio.scimo.Model.Responses.Messaging.Conversation;
import com.evrerio.scimo.Model.Responses.Messaging.Inbox;
import com.evrerio.scimo.Model.Responses.Messaging.Message;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.adapters.ChatAdapter;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishboneapp.fragments.DozenFeedFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MessagingJobsTest extends AppTest {

    @Test
    public void inboxListsConversationsWithNamesAndUnreadBadges() throws Exception {
        // The friend starts a one-to-one conversation and posts once, so the logged-in user has
        // one unread message, which the feed and profile badges both show as "1".
        Store.User me = login("inbox_me"), friend = user("inbox_friend"), other = user("inbox_other");
        post(conversation(friend, me), friend, "hello there");
        HomeActivity home = home();
        DozenFeedFragment feed = top(home, DozenFeedFragment.class);
        waitFor("the feed badge", () -> "1".equals(text(feed.getView(), R.id.msg_indicator)));
        MyWishboneActivityFragment profile = profileTab(home);
        waitFor("the profile badge", () -> "1".equals(text(profile.getView(), R.id.msg_indicator)));

        InboxFragment inbox = openInbox(home, profile);
        // The row is found by the friend's name in its profileName view. Its username view holds
        // the last message's text, not a name.
        View row = row(inbox, friend.username);
        assertEquals("hello there", text(row, R.id.username));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgIndicataor).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.profilePhotoone).getVisibility());

        // A three-person group seen by `me` is labelled with its starter's name followed by " +1
        // Friend" for the one remaining member.
        post(conversation(other, me, friend), other, "group news");
        // The group is created after the inbox has loaded, so the test pulls to refresh before
        // looking for its row.
        pullToRefresh(inbox);
        View group = row(inbox, other.username);
        assertEquals("group news", text(group, R.id.username));
        assertTrue(text(group, R.id.profileName).endsWith(" +1 Friend"));
    }

    @Test
    public void openingAConversationShowsNewestPageAcknowledgesItAndViewMoreLoadsOlder() throws Exception {
        Store.User me = login("page_me"), friend = user("page_friend");
        String id = conversation(me, friend);
        // 27 messages means one full page of 25 plus two older ones, so the first page starts at
        // "message 3".
        for (int i = 1; i <= 27; i++)
            post(id, friend, "message " + i);
        HomeActivity home = home();
        ChatServiceFragment chat = openChat(home, friend.username);
        waitFor("the newest page", () -> messages(chat).size() == 25);
        assertEquals("message 3", messages(chat).get(0));
        assertEquals("message 27", messages(chat).get(24));
        // Reducing to the last element picks the most recent message stored for this conversation,
        // which the opened page should acknowledge.
        Store.Message newest = store.getMessages().stream().filter(m -> m.objectId.equals(id)).reduce((a, b) -> b).get();
        // Acknowledgements are kept per user goid as the global message prefix followed by the
        // message id.
        waitFor("the page acknowledged", () -> store.getAcks().getOrDefault(goid(me), new HashSet<>())
                .contains(context().getString(R.string.global_msg_id) + newest.id));

        // "View more" fetches the remaining two messages: 25 + 2 = 27, with "message 1" first. The
        // header then hides because nothing older is left.
        chat.getView().findViewById(R.id.textview_view_more).performClick();
        waitFor("the older messages", () -> messages(chat).size() == 27);
        assertEquals("message 1", messages(chat).get(0));
        assertEquals(View.GONE, chat.getView().findViewById(R.id.container_comment_header).getVisibility());
    }

    @Test
    public void sentTextShowsInTheChatAndCountsInTheOtherInbox() throws Exception {
        Store.User me = login("send_me"), friend = user("send_friend");
        String id = conversation(me, friend);
        post(id, me, "hi");
        HomeActivity home = home();
        ChatServiceFragment chat = openChat(home, friend.username);
        waitFor("the chat", () -> messages(chat).size() == 1);
        ((EditText) chat.getView().findViewById(R.id.editChatMessage)).setText("Dinner at 8? & dessert");
        chat.getView().findViewById(R.id.textSend).performClick();
        waitFor("the sent text", () -> messages(chat).contains("Dinner at 8? & dessert"));
        assertEquals(URLEncoder.encode("Dinner at 8? & dessert", "UTF-8"), store.getMessages().get(store.getMessages().size() - 1).text);
        // The unread count comes from the SDK inbox of the other member, not from any screen.
        assertEquals(1, inboxOf(friend).getUnreadCount());
    }

    @Test
    public void plusPicksMutualFollowersAsChipsAndStartsTheConversationAfterTheTour() {
        Store.User me = login("start_me"), ann = user("start_ann"), bob = user("start_bob"), cat = user("start_cat");
        mutual(me, ann);
        mutual(me, bob);
        mutual(me, cat);
        HomeActivity home = home();
        InboxFragment inbox = openInbox(home, profileTab(home));
        // The tutorial link starts DMTutorialActivity. Robolectric does not run it, so the test
        // builds it from the started intent and pages with "next" until "start" shows.
        inbox.getView().findViewById(R.id.tv_show_dm_tutorial).performClick();
        Intent tour = waitForStarted(home);
        DMTutorialActivity tutorial = Robolectric.buildActivity(DMTutorialActivity.class, tour).setup().get();
        while (tutorial.findViewById(R.id.txt_start).getVisibility() != View.VISIBLE)
            tutorial.findViewById(R.id.txt_next).performClick();
        tutorial.findViewById(R.id.txt_start).performClick();
        assertTrue(tutorial.isFinishing());
        // The tutorial's result code is handed back to home by hand, because Robolectric does not
        // deliver activity results on its own. The picker opens only after that.
        Shadows.shadowOf(home).receiveResult(tour, Shadows.shadowOf(tutorial).getResultCode(), null);

        MutualFollowersFragment pick = top(home, MutualFollowersFragment.class);
        ListView list = pick.getView().findViewById(R.id.lv_mutual_followers);
        waitFor("the mutual followers", () -> list.getChildCount() == 3);
        EditText search = pick.getView().findViewById(R.id.editText_search);
        // Usernames carry a numeric suffix, so "start_b" matches only bob's row.
        search.setText("start_b");
        waitFor("the filtered list", () -> list.getChildCount() == 1);
        click(list, bob.username);
        search.setText("");
        waitFor("the whole list", () -> list.getChildCount() == 3);
        click(list, ann.username);
        click(list, cat.username);
        assertEquals(3, chips(pick));
        // Backspaces are sent through the search field's input connection, as a keyboard would
        // send them, while the field is empty.
        InputConnection keyboard = search.onCreateInputConnection(new EditorInfo());
        keyboard.deleteSurroundingText(1, 0);
        keyboard.deleteSurroundingText(1, 0);
        // The two backspaces together remove one chip, the last one picked (cat), as the member
        // set checked below confirms.
        assertEquals(2, chips(pick));

        pick.getView().findViewById(R.id.textView_next).performClick();
        ChatServiceFragment chat = top(home, ChatServiceFragment.class);
        Store.Conversation made = conversationOf(chat.getConversation_id());
        // The new conversation holds the starter plus the two remaining picks.
        assertEquals(new HashSet<>(Arrays.asList(goid(me), goid(bob), goid(ann))), made.users.keySet());
        // The starter's own subscription is written after the chat opens, so it is polled. Bob
        // stays at 0, which means invited but not yet accepted.
        waitFor("the starter subscribed", () -> conversationOf(made.goid).users.get(goid(me)) == 1);
        assertEquals(0, (int) made.users.get(goid(bob)));
    }

    @Test
    public void inviteIsAcceptedOrDeclinedAndConversationsAreLeftWithALongPress() throws Exception {
        Store.User me = login("invite_me"), ann = user("invite_ann"), bob = user("invite_bob"), cat = user("invite_cat");
        // Each friend starts a conversation with `me`, so `me` is only invited (not subscribed) to
        // all three.
        String fromAnn = conversation(ann, me), fromBob = conversation(bob, me), fromCat = conversation(cat, me);
        post(fromAnn, ann, "join me");
        post(fromBob, bob, "join me too");
        post(fromCat, cat, "and me");
        HomeActivity home = home();
        ChatServiceFragment chat = openChat(home, ann.username);
        // An unaccepted conversation shows the allow/decline overlay over the chat.
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.subscribeoverlayoption).getVisibility());
        chat.getView().findViewById(R.id.overlay_allow).performClick();
        waitFor("the invite accepted", () -> conversationOf(fromAnn).users.get(goid(me)) == 1);
        assertEquals(View.GONE, chat.getView().findViewById(R.id.subscribeoverlayoption).getVisibility());

        // Back returns to the inbox. With the nav bar hidden there, `openChat` reuses the inbox on
        // top rather than going through the profile tab.
        home.onBackPressed();
        chat = openChat(home, bob.username);
        chat.getView().findViewById(R.id.overlay_decline).performClick();
        // Declining sets the subscription to -1 and returns to the inbox, where a refresh drops
        // that row and leaves ann's and cat's.
        waitFor("the invite declined", () -> conversationOf(fromBob).users.get(goid(me)) == -1);
        InboxFragment inbox = top(home, InboxFragment.class);
        pullToRefresh(inbox);
        waitFor("the declined conversation gone", () -> rows(inbox).getChildCount() == 2);

        View row = row(inbox, cat.username);
        ListView list = rows(inbox);
        // The long-press listener is called directly with the row's position, then the
        // confirmation dialog's positive button leaves the conversation.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the conversation left", () -> conversationOf(fromCat).users.get(goid(me)) == -1);
        waitFor("the left conversation gone", () -> list.getChildCount() == 1);

        View annRow = row(inbox, ann.username);
        list.getOnItemLongClickListener().onItemLongClick(list, annRow, list.getPositionForView(annRow), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is drained before the back press, so the leave request is already queued
        // when the inbox closes. The wait below shows it still completes.
        ShadowLooper.idleMainLooper();
        home.onBackPressed();
        waitFor("the conversation left after the inbox closed", () -> conversationOf(fromAnn).users.get(goid(me)) == -1);
        // A final SDK inbox fetch for `me`, which blocks until the SDK replies.
        inboxOf(me);
    }

    @Test
    public void cardInChatIsBlurredUntilAcceptedThenVotedAndRepliedWithTheSameCard() throws Exception {
        Store.User me = login("card_me"), friend = user("card_friend");
        Store.Post card = store.postCard(friend, "Tea or coffee?");
        // Adding `me` as a recipient lets the card be shown to `me` in the chat.
        card.recipients.add(me.id);
        String id = conversation(friend, me);
        // A card is sent as a message whose text is the global card prefix followed by the post
        // id.
        post(id, friend, context().getString(R.string.global_card_id) + card.id);
        HomeActivity home = home();
        ChatServiceFragment chat = openChat(home, friend.username);
        View row = cardRow(chat, "Tea or coffee?");
        // Until the invite is accepted, the card row shows the blurred-card text in place of the
        // card.
        assertEquals(View.VISIBLE, row.findViewById(R.id.blur_textmsg).getVisibility());
        assertEquals(context().getString(R.string.text_card_blurred), text(row, R.id.blur_textmsg));
        chat.getView().findViewById(R.id.overlay_allow).performClick();
        waitFor("the card unblurred", () -> cardRow(chat, "Tea or coffee?").findViewById(R.id.blur_textmsg).getVisibility() == View.GONE);

        // Tapping the card's first image records a vote by `me` on that post.
        cardRow(chat, "Tea or coffee?").findViewById(R.id.imagechat1).performClick();
        waitFor("the vote", () -> store.getVotes().stream().anyMatch(v -> v.userId.equals(me.id) && v.postId == card.id));

        // "Same card" starts CreateOwnCardActivity. The test builds it, waits for the card to load
        // (post button enabled) and forwards its result and data to home.
        cardRow(chat, "Tea or coffee?").findViewById(R.id.samecard).performClick();
        Intent reply = waitForStarted(home);
        CreateOwnCardActivity create = Robolectric.buildActivity(CreateOwnCardActivity.class, reply).setup().get();
        waitFor("the card loaded", () -> create.findViewById(R.id.post_card).isEnabled());
        create.findViewById(R.id.post_card).performClick();
        waitFor("the card sent", create::isFinishing);
        Shadows.shadowOf(home).receiveResult(reply, Shadows.shadowOf(create).getResultCode(), Shadows.shadowOf(create).getResultIntent());
        // The reply is a new post with the same question, sent to the friend and linked from the
        // chat by a card-id message.
        Store.Post sent = store.getPosts().get(store.getPosts().size() - 1);
        assertEquals("Tea or coffee?", sent.label);
        assertTrue(sent.recipients.contains(friend.id));
        assertEquals(context().getString(R.string.global_card_id) + sent.id, store.getMessages().get(store.getMessages().size() - 1).text);
        waitFor("both cards in the chat", () -> messages(chat).size() == 2);

        // The create-card icon and its new-card option start a card creator addressed to the
        // friend, labelled for sending.
        chat.getView().findViewById(R.id.iv_create_card).performClick();
        chat.getView().findViewById(R.id.overlay_newcard).performClick();
        CreateOwnCardActivity newCard = Robolectric.buildActivity(CreateOwnCardActivity.class, waitForStarted(home)).setup().get();
        assertEquals(friend.username, ((TextView) newCard.findViewById(R.id.textView_Create)).getText().toString());
        assertEquals(context().getString(R.string.text_send), ((TextView) newCard.findViewById(R.id.textViewDone)).getText().toString());
    }

    @Test
    public void groupInfoListsMembersFollowsRenamesOpensProfilesAndLeaves() throws Exception {
        Store.User me = login("group_me"), ann = user("group_ann"), bob = user("group_bob");
        store.addFollow(me, ann);
        String id = conversation(me, ann, bob);
        post(id, ann, "welcome");
        HomeActivity home = home();
        ChatServiceFragment chat = openChat(home, ann.username);
        waitFor("the chat", () -> messages(chat).size() == 1);
        chat.getView().findViewById(R.id.group_info).performClick();
        GroupInfoFragment info = top(home, GroupInfoFragment.class);
        ListView members = info.getView().findViewById(R.id.group_info_list);
        // The members list is polled until it is visible with four child views.
        waitFor("the members", () -> members.getVisibility() == View.VISIBLE && members.getChildCount() == 4);
        // `me` already follows ann, so her row starts at "Following". Each follow button toggles,
        // and the checked store ends with only bob followed.
        assertEquals("Following", text(row(members, ann.username), R.id.follow));
        row(members, ann.username).findViewById(R.id.pnlFollow).performClick();
        waitFor("ann unfollowed", () -> "+Follow".equals(text(row(members, ann.username), R.id.follow)));
        row(members, bob.username).findViewById(R.id.pnlFollow).performClick();
        waitFor("bob followed", () -> "Following".equals(text(row(members, bob.username), R.id.follow)));
        assertEquals(Arrays.asList(bob.id), following(me));

        ((EditText) info.getView().findViewById(R.id.group_name)).setText("Sun+Sea crew");
        info.getView().findViewById(R.id.textView_save).performClick();
        ChatServiceFragment renamed = top(home, ChatServiceFragment.class);
        assertEquals("Sun+Sea crew", text(renamed.getView(), R.id.textView_header));
        home.onBackPressed();
        row(top(home, InboxFragment.class), "Sun+Sea crew");

        openChat(home, "Sun+Sea crew").getView().findViewById(R.id.group_info).performClick();
        GroupInfoFragment again = top(home, GroupInfoFragment.class);
        ListView list = again.getView().findViewById(R.id.group_info_list);
        waitFor("the members", () -> list.getChildCount() == 4);
        View bobRow = row(list, bob.username);
        // Tapping a member row opens that member's profile, whose header shows "@" plus the
        // username.
        list.performItemClick(bobRow, list.getPositionForView(bobRow), 0);
        MyWishboneActivityFragment profile = top(home, MyWishboneActivityFragment.class);
        waitFor("bob's profile", () -> ("@" + bob.username).equals(text(profile.getView(), R.id.textview_header)));

        // Back returns to group info, which reloads its list before "leave" is pressed and
        // confirmed.
        home.onBackPressed();
        GroupInfoFragment last = top(home, GroupInfoFragment.class);
        waitFor("the members again", () -> last.getView().findViewById(R.id.group_info_list).getVisibility() == View.VISIBLE);
        last.getView().findViewById(R.id.tv_leave_conversation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the group left", () -> conversationOf(id).users.get(goid(me)) == -1);
        top(home, InboxFragment.class);
    }

    @Test
    public void inboxHidesSilentAndDesertedConversationsAndShowsReadOnesAsRead() throws Exception {
        Store.User me = login("rules_me"), ann = user("rules_ann"), bob = user("rules_bob"), cat = user("rules_cat");
        // Ann's conversation gets no messages and bob's is left by bob himself (-1). Only the one
        // with cat has both messages and members, and it is the only row the inbox should show.
        conversation(ann, me);
        String fromBob = conversation(bob, me);
        post(fromBob, bob, "bye");
        subscribe(fromBob, bob, -1);
        String withCat = conversation(me, cat);
        post(withCat, cat, "before the card");
        post(withCat, cat, context().getString(R.string.global_card_id) + store.postCard(cat, "Up or down?").id);
        post(withCat, cat, "seen it");
        HomeActivity home = home();
        openChat(home, cat.username);
        // Every message of the cat conversation, the card included, must be acknowledged before
        // the inbox should show it as read.
        waitFor("every message acknowledged", () -> store.getMessages().stream().filter(m -> m.objectId.equals(withCat))
                .allMatch(m -> store.getAcks().getOrDefault(goid(me), new HashSet<>()).contains(context().getString(R.string.global_msg_id) + m.id)));
        home.onBackPressed();
        InboxFragment inbox = top(home, InboxFragment.class);
        waitFor("the conversation read", () -> rows(inbox).getChildCount() == 1
                && row(inbox, cat.username).findViewById(R.id.imgIndicataor).getVisibility() == View.GONE);
    }

    @Test
    public void pickerTakesAtMostNinePeopleAndLeavingTheNewGroupReturnsToTheInbox() {
        Store.User me = login("cap_me");
        for (int i = 0; i < 10; i++)
            mutual(me, user("cap_friend" + i));
        HomeActivity home = home();
        openInbox(home, profileTab(home)).getView().findViewById(R.id.create_card).performClick();
        MutualFollowersFragment pick = top(home, MutualFollowersFragment.class);
        ListView list = pick.getView().findViewById(R.id.lv_mutual_followers);
        waitFor("the mutual followers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        for (int i = 0; i < 10; i++)
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Nine chips plus the starter make ten members, the limit the toast names. The tenth tap
        // is refused with that toast.
        assertEquals(9, chips(pick));
        ShadowLooper.idleMainLooper();
        assertEquals("Maximum 10 users please!", ShadowToast.getTextOfLatestToast());

        pick.getView().findViewById(R.id.textView_next).performClick();
        ChatServiceFragment chat = top(home, ChatServiceFragment.class);
        // The conversation therefore holds 10 users: the nine picks and `me`.
        assertEquals(10, conversationOf(chat.getConversation_id()).users.size());
        // Group info is opened only after the chat has loaded its members' details.
        waitFor("the members' details", () -> chat.getInvolvedUserDetails() != null);
        chat.getView().findViewById(R.id.group_info).performClick();
        GroupInfoFragment info = top(home, GroupInfoFragment.class);
        waitFor("the members", () -> info.getView().findViewById(R.id.group_info_list).getVisibility() == View.VISIBLE);
        info.getView().findViewById(R.id.tv_leave_conversation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        top(home, InboxFragment.class);
    }

    @Test
    public void leavingThePickerBeforeTheConversationIsMadeOpensNoChat() {
        Store.User me = login("quit_me"), ann = user("quit_ann");
        mutual(me, ann);
        HomeActivity home = home();
        openInbox(home, profileTab(home)).getView().findViewById(R.id.create_card).performClick();
        MutualFollowersFragment pick = top(home, MutualFollowersFragment.class);
        click(pick.getView().findViewById(R.id.lv_mutual_followers), ann.username);
        pick.getView().findViewById(R.id.textView_next).performClick();
        // Back is pressed right after "next", before the conversation exists. The conversation is
        // still made, and the inbox, not a chat, ends on top.
        home.onBackPressed();
        waitFor("the conversation made", () -> store.getConversations().stream().anyMatch(c -> c.users.containsKey(goid(ann))));
        inboxOf(me);
        top(home, InboxFragment.class);
    }

    @Test
    public void blankGroupNameAndTextWithoutNetworkAreNotSent() throws Exception {
        Store.User me = login("refuse_me"), ann = user("refuse_ann"), bob = user("refuse_bob");
        String id = conversation(me, ann, bob);
        post(id, ann, "hey");
        HomeActivity home = home();
        ChatServiceFragment chat = openChat(home, ann.username);
        waitFor("the members' details", () -> chat.getInvolvedUserDetails() != null);
        chat.getView().findViewById(R.id.group_info).performClick();
        GroupInfoFragment info = top(home, GroupInfoFragment.class);
        ((EditText) info.getView().findViewById(R.id.group_name)).setText("   ");
        info.getView().findViewById(R.id.textView_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Group name cannot be blank", ShadowToast.getTextOfLatestToast());
        assertNull(conversationOf(id).name);

        home.onBackPressed();
        ChatServiceFragment back = top(home, ChatServiceFragment.class);
        // Clearing the active network makes the chat refuse to send. The typed text stays in the
        // field and the store gains no message.
        Shadows.shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int stored = store.getMessages().size();
        ((EditText) back.getView().findViewById(R.id.editChatMessage)).setText("are you there?");
        back.getView().findViewById(R.id.textSend).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context().getString(R.string.please_connect_to_network_), ShadowToast.getTextOfLatestToast());
        assertEquals("are you there?", text(back.getView(), R.id.editChatMessage));
        assertEquals(stored, store.getMessages().size());
    }

    private static Store.User user(String name) {
        // A numeric suffix from the clock keeps usernames apart between tests that share the
        // store. "secret1" is the password for every test user.
        return store.signUp(name + System.nanoTime() % 100000, "secret1");
    }

    private static Store.User login(String name) {
        Store.User user = user(name);
        // Storing the id and token before home launches makes the splash screen open home as this
        // user.
        storeLogin(user.id, store.tokenFor(user));
        return user;
    }

    /**
     * Following both ways makes the two users mutual followers, which is what the picker lists.
     */
    private static void mutual(Store.User a, Store.User b) {
        store.addFollow(a, b);
        store.addFollow(b, a);
    }

    private static List<String> following(Store.User user) {
        return store.getFollows().stream().filter(f -> f.followerId.equals(user.id)).map(f -> f.followingId).collect(Collectors.toList());
    }

    private static String goid(Store.User user) {
        // Users are addressed in the SDK and in subscription maps by the global user prefix
        // followed by their store id.
        return context().getString(R.string.global_user_id) + user.id;
    }

    /** A conversation the starter makes with the others through the messaging SDK, subscribing as the app does. */
    private static String conversation(Store.User starter, Store.User... others) {
        List<String> ids = new ArrayList<>();
        ids.add(goid(starter));
        for (Store.User other : others)
            ids.add(goid(other));
        // One-element arrays let the SDK callback hand its result back to the waiting test thread.
        Conversation[] done = new Conversation[1];
        ScimoMessaging.createConversation(ids, (conversation, error) -> done[0] = conversation);
        waitFor("the conversation", () -> done[0] != null);
        String id = done[0].getConversationId();
        // Only the starter is subscribed (state 1), so every other member starts as invited.
        subscribe(id, starter, 1);
        return id;
    }

    private static void subscribe(String conversationId, Store.User user, int state) {
        boolean[] done = new boolean[1];
        // The callback sets the flag on both success and error, so this waits only for the reply,
        // not for success.
        ScimoMessaging.updateSubscriptionState(conversationId, goid(user), state, (nothing, error) -> done[0] = true);
        waitFor("the subscription", () -> done[0]);
    }

    /** A text the author posts, URL-encoded as the chat screen sends it. */
    private static void post(String conversationId, Store.User author, String text) throws Exception {
        Message[] posted = new Message[1];
        ScimoMessaging.postMessage(URLEncoder.encode(text, "UTF-8"), goid(author), conversationId, (message, error) -> posted[0] = message);
        waitFor("the message", () -> posted[0] != null);
    }

    private static Inbox inboxOf(Store.User user) {
        Inbox[] inbox = new Inbox[1];
        ScimoMessaging.getInbox(goid(user), (got, error) -> inbox[0] = got);
        waitFor("the inbox", () -> inbox[0] != null);
        return inbox[0];
    }

    private static Store.Conversation conversationOf(String goid) {
        // `get()` on an empty Optional throws, so asking for an unknown conversation fails the
        // test there.
        return store.getConversations().stream().filter(c -> c.goid.equals(goid)).findFirst().get();
    }

    /** Home as the splash screen opens it for the stored login, once the session is read. */
    private static HomeActivity home() {
        // The splash activity decides the next screen; home is launched from the intent it
        // started.
        SplashActivity splash = launch(SplashActivity.class, new Intent()).get();
        HomeActivity home = launch(HomeActivity.class, waitForStarted(splash)).get();
        // The "real_user" preference is set once the session has been read, so the tabs show the
        // logged-in user.
        waitFor("the session", () -> PreferencesManager.getBooleanValueForKey(home, "real_user"));
        return home;
    }

    private static MyWishboneActivityFragment profileTab(HomeActivity home) {
        home.findViewById(R.id.tab_profile).performClick();
        return top(home, MyWishboneActivityFragment.class);
    }

    private static InboxFragment openInbox(HomeActivity home, MyWishboneActivityFragment profile) {
        // The message icon's container becomes visible only after the profile loads, so tapping
        // earlier would do nothing.
        waitFor("the message icon", () -> profile.getView().findViewById(R.id.container_direct_message).getVisibility() == View.VISIBLE);
        profile.getView().findViewById(R.id.imageView_direct_message).performClick();
        return top(home, InboxFragment.class);
    }

    /** Opens the inbox from the profile tab and taps the conversation whose row names this. */
    private static ChatServiceFragment openChat(HomeActivity home, String name) {
        // When the nav bar is visible, the inbox is reached from the profile tab. When it is
        // hidden, the inbox is assumed to be on top already.
        InboxFragment inbox = home.findViewById(R.id.navBar).getVisibility() == View.VISIBLE
                ? openInbox(home, profileTab(home)) : top(home, InboxFragment.class);
        View row = row(inbox, name);
        ListView list = rows(inbox);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return top(home, ChatServiceFragment.class);
    }

    private static ListView rows(InboxFragment inbox) {
        // The pull-to-refresh widget wraps the real ListView, whose children are the inbox rows.
        return ((PullToRefreshListView) inbox.getView().findViewById(R.id.listView_msgs)).getRefreshableView();
    }

    private static View row(InboxFragment inbox, String name) {
        return row(rows(inbox), name);
    }

    private static View row(ListView list, String name) {
        return row(list, R.id.profileName, name);
    }

    /** The shown row whose text view of this id contains this text, once it is there. */
    private static View row(ListView list, int id, String name) {
        View[] found = new View[1];
        // The scan restarts from null on each poll. Text is matched with `contains` and the last
        // matching child wins, so names with suffixes still match.
        waitFor("a row showing " + name, () -> {
            found[0] = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                String shown = text(list.getChildAt(i), id);
                if (shown != null && shown.contains(name))
                    found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void click(ListView list, String name) {
        View row = row(list, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static int chips(MutualFollowersFragment pick) {
        // The chip panel holds one child besides the chips, hence the minus one.
        return ((ViewGroup) pick.getView().findViewById(R.id.pnlitems)).getChildCount() - 1;
    }

    private static void pullToRefresh(InboxFragment inbox) {
        View pull = inbox.getView().findViewById(R.id.listView_msgs);
        // The drag covers 200 dp in pixels. At density 2 that is 400 px, moved in two steps to y =
        // 210 and then y = 410 before lifting.
        float distance = 200 * pull.getResources().getDisplayMetrics().density;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + distance / 2, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    /** The chat's messages, oldest first, as its rows show them. */
    private static List<String> messages(ChatServiceFragment chat) {
        ListView list = chat.getView().findViewById(R.id.msgListView);
        // The chat list's adapter is wrapped for its header, so the ChatAdapter is unwrapped to
        // read every message.
        ChatAdapter adapter = (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter, so messages not yet laid out are counted
            // too.
            View row = adapter.getView(i, null, list);
            // Incoming text sits in one view and the user's own text in another; whichever is
            // non-empty is taken.
            texts.add(text(row, R.id.mesageTextView).isEmpty() ? text(row, R.id.mymesageTextView) : text(row, R.id.mesageTextView));
        }
        return texts;
    }

    /** The chat's shown card row asking this question, once the card is loaded. */
    private static View cardRow(ChatServiceFragment chat, String question) {
        return row(chat.getView().findViewById(R.id.msgListView), R.id.question, question);
    }

    /** The fragment of this type on top of the open tab, once it is resumed. */
    private static <T extends Fragment> T top(HomeActivity home, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            // Only holder fragments marked user-visible, i.e. the current tab, are checked. The
            // match must be resumed and have a view so its widgets can be used.
            for (Fragment holder : home.getSupportFragmentManager().getFragments())
                if (holder instanceof HolderFragment && holder.getUserVisibleHint()) {
                    Fragment top = ((HolderFragment) holder).getActiveTopFragment();
                    found[0] = type.isInstance(top) && top.isResumed() && top.getView() != null ? top : null;
                    if (found[0] != null)
                        return true;
                }
            return false;
        });
        return type.cast(found[0]);
    }

    private static String text(View parent, int id) {
        View v = parent == null ? null : parent.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
