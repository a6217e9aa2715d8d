package com.evrerio.wishboneapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrerio.wishbone.adapters.FeedAdapter;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.dataManagers.VoteManager;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;
import com.evrerio.wishboneapp.fragments.DozenFeedFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Store;

import static org.junit.Assert.assertEquals;

@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedJobsTest extends AppTest {

    private Store.User me;

    @Before
    public void signIn() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PacksManager.destroy();
        VoteManager.destroy();
        me = store.signUp("feed" + System.nanoTime() % 1000000, "secret1");
        storeLogin(me.id, store.tokenFor(me));
    }

    @Test
    public void dozenFeedLoadsTheDayPack() {
        HomeActivity home = home();
        DozenFeedFragment dozen = waitForFeed(home, DozenFeedFragment.class);
        assertEquals("Daily Dozen", text(dozen, R.id.textviewheader));
        FeedAdapter adapter = (FeedAdapter) pager(dozen).getAdapter();
        assertEquals(7, adapter.getCount());
    }

    /** Starts home as the splash screen does: the packs are fetched first. */
    private HomeActivity home() {
        PacksManager.getInstance().fetchPacksList();
        try {
        waitFor("the packs", () -> PacksManager.getInstance().getPackForDozen() != null);
        } finally { for (Object r : store.getRequests()) System.out.println("REQ " + r); }
        return launch(HomeActivity.class, new Intent()).get();
    }

    private static ViewPager pager(Fragment feed) {
        return (ViewPager) feed.getView().findViewById(R.id.verticalViewPager1);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static <T extends BaseFeedFragment> T waitForFeed(HomeActivity home, Class<T> type) {
        final Object[] found = new Object[1];
        waitFor(type.getSimpleName() + " with cards", () -> {
            for (Fragment holder : home.getSupportFragmentManager().getFragments())
                for (Fragment child : holder.getChildFragmentManager().getFragments())
                    if (type.isInstance(child) && child.getView() != null
                            && pager(child).getAdapter() != null)
                        found[0] = child;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }
}
