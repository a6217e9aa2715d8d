/*
 * Drives the splash screen through its start paths. Without a stored login it opens login. With
 * one it opens home, having requested the user configurations and blacklist. Pressing back during
 * the start-up delay starts nothing. Without a network it shows a dialog whose retry asks again.
 * Each test launches SplashActivity with an empty intent through the inherited launch helper, then
 * inspects the next started activity or the latest dialog.
 */
package com.evrerio.wishboneapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrerio.wishbone.CustomUI.ConditionalViewPager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishboneapp.fragments.DozenFeedFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTest {

    @Test
    public void startWithoutStoredLoginOpensLogin() {
        SplashActivity splash = launch(SplashActivity.class, new Intent()).get();
        Intent next = waitForStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheStartUpDelayOpensNothing() {
        SplashActivity splash = launch(SplashActivity.class, new Intent()).get();
        // A true FROM_SPLASH preference is taken as the sign that the splash has reached its
        // delay. Back must be pressed after that point, or the test would not cover leaving during
        // the delay.
        waitFor("the start-up delay", () -> PreferencesManager.getBooleanValueForKey(splash, "FROM_SPLASH"));
        splash.onBackPressed();
        // Moves the main looper's clock two seconds on, so any delayed start that was still queued
        // would have run. A null next activity then shows that back cancelled it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startWithStoredLoginOpensHomeOnTheDozenTab() {
        Store.User user = store.signUp("splash_home", "secret1");
        // The login must be stored before launch, because the splash picks its route when it
        // starts. The token is the one the store issued for this user.
        storeLogin(user.id, store.tokenFor(user));
        SplashActivity splash = launch(SplashActivity.class, new Intent()).get();
        Intent next = waitForStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Both requests are checked after the route is decided, so the splash makes them before it
        // hands over to home.
        assertTrue(requested("/v2/users/configurations"));
        assertTrue(requested("/blacklists/user/"));

        // The intent the splash started is replayed into a real HomeActivity launch, so whatever
        // the splash put in it decides the opening page.
        HomeActivity home = launch(HomeActivity.class, next).get();
        ViewPager pager = (ConditionalViewPager) home.findViewById(R.id.viewpager_home);
        assertEquals(0, pager.getCurrentItem());
        // The dozen feed is a child fragment inside a page fragment, so the lookup goes one level
        // into child managers.
        waitFor("the dozen feed", () -> findFragment(home, DozenFeedFragment.class) != null);
    }

    @Test
    public void startWithoutNetworkOffersRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the connectivity service report no network at all.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class, new Intent()).get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the test looks for a new dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test requires a different dialog instance that is showing. The old dialog still
        // showing would not prove a second check.
        assertTrue("retry without network asks again", again != alert && again.isShowing());
        assertTrue(!splash.isFinishing());
    }

    /**
     * Checks only the children of each top-level fragment and returns the first instance of the
     * type, or null. Fragments nested deeper, or sitting at the top level, are not found.
     */
    private static <T extends Fragment> T findFragment(HomeActivity home, Class<T> type) {
        for (Fragment holder : home.getSupportFragmentManager().getFragments())
            for (Fragment child : holder.getChildFragmentManager().getFragments())
                if (type.isInstance(child))
                    return type.cast(child);
        return null;
    }
}
