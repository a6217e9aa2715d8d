/*
 * Shared setup for the app's Robolectric tests. The backend starts once per test class, and before
 * each test the app's static managers, flags and session are reset so that no test sees another's
 * state. Subclasses drive screens through launch and waitFor, which pumps the main looper while
 * network replies arrive, and check what reached the backend through store and requested.
 * storeLogin puts a uid and token into the preferences where the app reads its login.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.dataManagers.VoteManager;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;
import com.ironsource.mediationsdk.IronSource;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;
import butterknife.internal.DebouncingOnClickListener;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the backend stand-in serves the app's hosts for every test. TLS runs on
 * the JDK's own provider, which the backend's HTTPS listener in the same JVM needs. Views draw
 * for real (native graphics), so that pictures can be checked; every test shares that one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * Static and filled once per class, so users and posts from earlier tests stay visible. Tests
     * therefore create their own users.
     */
    protected static Store store;

    @BeforeClass
    public static void startBackend() {
        // Runs once before the first test of each class. The returned store is what tests inspect
        // for requests, users, posts and records.
        store = Backend.start();
    }

    /** Each test is a new process: the statics an earlier test left in this JVM start over. */
    @Before
    public void freshProcess() {
        PacksManager.destroy();
        VoteManager.destroy();
        BaseFeedFragment.restoreLastCard = true;
        SavedResponseData.session = null;
        // No ad is available unless a test turns one on.
        IronSource.setAdAvailable(false);
        // These private statics can only be reset by reflection. Re-enabling the ButterKnife
        // debouncer means the first click of a test is not swallowed because of a click at the end
        // of the previous test.
        ReflectionHelpers.setStaticField(BlackListHandler.class, "listFetcher", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Runs what a test left due on the main looper while its app still exists. */
    @After
    public void settle() {
        // Called with no duration, this runs only the tasks already due and does not advance the
        // looper clock.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper, moving its clock on 50 ms a turn, until the condition holds; network
     * replies arrive from other threads meanwhile.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 30 s limit is real time, separate from the looper's fake clock that moves 50 ms per
        // turn. With the 20 ms sleep, a full wait makes at most about 30000 / 70 ≈ 430 turns.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The condition is checked right after each idle, so replies posted to the main looper
            // have already run when the test looks.
            if (condition.getAsBoolean())
                return;
            try {
                // The real sleep gives backend and network threads time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can still see it; the loop keeps
                // going until the time limit.
                Thread.currentThread().interrupt();
            }
        }
        // One last check after time runs out lets a condition that became true on the final turn
        // pass. Otherwise the failure message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        // A one-element array lets the lambda hand the intent out. getNextStartedActivity also
        // removes it, so each started intent is returned only once.
        final Intent[] started = new Intent[1];
        waitFor("an activity started from " + activity.getClass().getSimpleName(), () -> {
            started[0] = Shadows.shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    /** Whether the backend stand-in has had a request whose path contains the given part. */
    protected static boolean requested(String pathPart) {
        // Matches a substring anywhere in the path, so "follow" also matches a path containing
        // "unfollow".
        for (java.util.Map<String, Object> request : store.getRequests())
            if (String.valueOf(request.get("path")).contains(pathPart))
                return true;
        return false;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible before
        // returning.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static void storeLogin(String uid, String token) {
        // uidofuser and token_verifier are the preference keys the app reads its login from.
        PreferencesManager.setValueForKey("uidofuser", uid);
        PreferencesManager.setValueForKey("token_verifier", token);
    }
}
