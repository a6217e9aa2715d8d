package com.evrerio.wishboneapp;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrerio.scimo.Model.Responses.Messaging.Conversation;
import com.evrerio.scimo.Model.Responses.Messaging.Message;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;

public class MessagingJobsTest extends AppTest {

    /** A device always has an Android id; the messaging SDK sends it with every request. */
    @Before
    public void setUpAndroidId() {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "9e1f00d2a7c4b3e8");
    }

    @Test
    public void inboxListsConversationsWithNamesAndUnreadBadges() throws Exception {
        Store.User me = login("inbox_me"), friend = user("inbox_friend");
        String id = conversation(me, friend);
        post(id, friend, "hello there");
        HomeActivity home = home();
        MyWishboneActivityFragment profile = profileTab(home);
        waitFor("the profile badge", () -> "1".equals(text(profile.getView(), R.id.msg_indicator)));

        InboxFragment inbox = openInbox(home, profile);
        ListView list = rows(inbox);
        waitFor("the row names the friend", () -> list.getChildCount() == 1 && friend.username.equals(text(list.getChildAt(0), R.id.profileName)));
        assertEquals("hello there", text(list.getChildAt(0), R.id.username));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgIndicataor).getVisibility());
    }

    private static Store.User user(String name) {
        return store.signUp(name + System.nanoTime() % 100000, "secret1");
    }

    private static Store.User login(String name) {
        Store.User user = user(name);
        storeLogin(user.id, store.tokenFor(user));
        return user;
    }

    private static String goid(Store.User user) {
        return context().getString(R.string.global_user_id) + user.id;
    }

    /** A conversation of these members, made through the messaging SDK as the app makes one. */
    private static String conversation(Store.User... members) {
        List<String> ids = new ArrayList<>();
        for (Store.User member : members)
            ids.add(goid(member));
        Conversation[] made = new Conversation[1];
        ScimoMessaging.createConversation(ids, (conversation, error) -> made[0] = conversation);
        waitFor("the conversation", () -> made[0] != null);
        return made[0].getConversationId();
    }

    /** A text the author posts, URL-encoded as the chat screen sends it. */
    private static void post(String conversationId, Store.User author, String text) throws Exception {
        Message[] posted = new Message[1];
        ScimoMessaging.postMessage(URLEncoder.encode(text, "UTF-8"), goid(author), conversationId, (message, error) -> posted[0] = message);
        waitFor("the message", () -> posted[0] != null);
    }

    private static HomeActivity home() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        HomeActivity home = launch(HomeActivity.class, new Intent()).get();
        try { waitFor("the session", () -> PreferencesManager.getBooleanValueForKey(home, "real_user")); }
        catch (AssertionError e) { for (java.util.Map<String, Object> r : store.getRequests()) System.out.println("REQ " + r); throw e; }
        return home;
    }

    private static MyWishboneActivityFragment profileTab(HomeActivity home) {
        home.findViewById(R.id.tab_profile).performClick();
        return top(home, MyWishboneActivityFragment.class);
    }

    private static InboxFragment openInbox(HomeActivity home, MyWishboneActivityFragment profile) {
        waitFor("the message icon", () -> profile.getView().findViewById(R.id.container_direct_message).getVisibility() == View.VISIBLE);
        profile.getView().findViewById(R.id.imageView_direct_message).performClick();
        return top(home, InboxFragment.class);
    }

    private static ListView rows(InboxFragment inbox) {
        return ((PullToRefreshListView) inbox.getView().findViewById(R.id.listView_msgs)).getRefreshableView();
    }

    /** The fragment of this type on top of the open tab, once it is resumed. */
    private static <T extends Fragment> T top(HomeActivity home, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(type.getSimpleName(), () -> {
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
