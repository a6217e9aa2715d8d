package com.evrerio.wishboneapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Shadows;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsJobsTest extends AppTest {

    @Test
    public void settingsIconOnProfileTabOpensSettingsAndDoneCloses() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Store.User me = login("settings_done");
        Intent opened = fromProfileTab(me, R.id.iv_settings);
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity settings = launch(SettingsActivity.class, opened).get();
        settings.findViewById(R.id.tv_done).performClick();
        assertTrue(settings.isFinishing());
    }

    private static Store.User login(String name) {
        Store.User user = store.signUp(name + System.nanoTime() % 100000, "secret1");
        storeLogin(user.id, store.tokenFor(user));
        return user;
    }

    /** Opens the own profile tab, waits for the header and taps the view; returns what it started. */
    private static Intent fromProfileTab(Store.User me, int id) {
        HomeActivity home = launch(HomeActivity.class, new Intent()).get();
        home.findViewById(R.id.tab_profile).performClick();
        final MyWishboneActivityFragment[] profile = new MyWishboneActivityFragment[1];
        try { waitFor("the own profile", () -> {
            for (Fragment holder : home.getSupportFragmentManager().getFragments())
                for (Fragment child : holder.getChildFragmentManager().getFragments())
                    if (child instanceof MyWishboneActivityFragment && child.isResumed() && holder.getUserVisibleHint())
                        profile[0] = (MyWishboneActivityFragment) child;
            View header = profile[0] == null ? null : profile[0].getView().findViewById(R.id.textview_header);
            return header != null && ("@" + me.username).equals(((TextView) header).getText().toString());
        }); } catch (AssertionError e) { for (java.util.Map<String,Object> r : store.getRequests()) System.out.println("DBG " + r.get("method") + " " + r.get("host") + r.get("path") + " " + r.get("body")); System.out.println("DBG profile " + profile[0]); throw e; }
        View v = profile[0].getView().findViewById(id);
        v.performClick();
        return Shadows.shadowOf(home).getNextStartedActivity();
    }
}
