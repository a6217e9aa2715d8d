package com.evrerio.wishboneapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;

public class ProfileJobsTest extends AppTest {

    @Test
    public void ownProfileTabShowsCountsAndCards() {
        org.robolectric.shadows.ShadowLog.stream = System.err;
        Store.User me = login("own_profile");
        store.postCard(me, "Tea or coffee?");
        HomeActivity home = launch(HomeActivity.class, new Intent()).get();
        home.findViewById(R.id.tab_profile).performClick();
        MyWishboneActivityFragment profile = waitForFragment(home, MyWishboneActivityFragment.class);
        try { waitFor("x", () -> false); } catch (AssertionError e) { for (java.util.Map<String, Object> r : store.getRequests()) System.err.println("REQ " + r.get("method") + " " + r.get("host") + r.get("path") + " " + r.get("body")); }
        waitFor("the header", () -> ("@" + me.username).equals(text(profile, R.id.textview_header)));
        assertEquals("1", text(profile, R.id.txtWishboneCount));
    }

    private static Store.User login(String name) {
        Store.User user = store.signUp(name + System.nanoTime() % 100000, "secret1");
        storeLogin(user.id, store.tokenFor(user));
        return user;
    }

    private static String text(Fragment fragment, int id) {
        View v = fragment.getView() == null ? null : fragment.getView().findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static <T extends Fragment> T waitForFragment(HomeActivity home, Class<T> type) {
        final Object[] found = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment holder : home.getSupportFragmentManager().getFragments())
                for (Fragment child : holder.getChildFragmentManager().getFragments())
                    if (type.isInstance(child) && child.isResumed() && holder.getUserVisibleHint())
                        found[0] = child;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }
}
