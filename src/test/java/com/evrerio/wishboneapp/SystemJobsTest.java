/*
 * Checks the app's background and system-facing jobs against the backend store and the Robolectric
 * shadows. Covered are push and alarm notifications, the backup agent's choice of preferences
 * file, analytics device and session records, and identify calls. It also covers EventBus events
 * reaching Adjust and Appboy, ad logs on going to the background, the in-app banner, card sharing
 * and the shake-to-switch-environment flow. Most checks filter store records by a key and wait,
 * because the sends happen asynchronously. Counters that live for the whole JVM are read before
 * and after, so only their difference is asserted.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupHelperDispatcher;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appboy.Appboy;
import com.evrerio.mammothsdk.backup.CustomBackupAgent;
import com.evrerio.mammothsdk.utility.MammothConstants;
import com.evrerio.scimo.activities.EnvironmentChooserActivity;
import com.evrerio.scimo.util.SciMoConstants;
import com.evrerio.scimo.util.SessionTracker;
import com.evrerio.scimo.util.ShakeListener;
import com.evrerio.wishbone.CustomUI.InAppNotificationDisplayer;
import com.evrerio.wishbone.adsdk.WBAd;
import com.evrerio.wishbone.entity.InAppNotification;
import com.evrerio.wishbone.events.UserGenderEvent;
import com.evrerio.wishbone.events.UserViewedPostEvent;
import com.evrerio.wishbone.events.UserVotedEvent;
import com.evrerio.wishbone.tracking.AdjustEventManager;
import com.evrerio.wishbone.tracking.AppboyManager;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.firebase.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in the class runs with FreshDevice as its application, so the resets below happen
 * before each app start.
 */
@Config(application = SystemJobsTest.FreshDevice.class)
public class SystemJobsTest extends AppTest {

    /**
     * The app as a fresh install starts it on a phone: its own Android id, an accelerometer, the
     * version name a build gives it (the manifest here has none), and none of the SDK singletons
     * an earlier test left in this JVM.
     */
    public static class FreshDevice extends TestWishboneApplicaiton {
        @Override
        protected String androidId() {
            // The hex of nanoTime differs for every application created, so records filtered by
            // device id cannot match an earlier test's app.
            return Long.toHexString(System.nanoTime());
        }

        @Override
        public void onCreate() {
            // Both device facts are set before super.onCreate, so start-up code that reads them
            // already sees them.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).versionName = "1.0";
            shadowOf(getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            // An Appboy manager left by an earlier test stays registered on the process-wide
            // default bus. Unregistering it before the field is cleared keeps it from also
            // receiving this test's events, which the tracker test counts.
            Object appboy = ReflectionHelpers.getStaticField(AppboyManager.class, "appboyManager");
            if (appboy != null)
                EventBus.getDefault().unregister(appboy);
            ReflectionHelpers.setStaticField(AppboyManager.class, "appboyManager", null);
            // With these fields null, super.onCreate builds new session and shake objects for this
            // application instead of reusing old ones.
            ReflectionHelpers.setStaticField(SessionTracker.class, "sInstance", null);
            ReflectionHelpers.setStaticField(ShakeListener.class, "sd", null);
            // The shaken flag goes back to false, as a new process would have it.
            ReflectionHelpers.setStaticField(ShakeListener.class, "shaken", false);
            super.onCreate();
        }
    }

    @Test
    public void pushMessageShowsNotificationThatOpensSplash() {
        receivePush(false);
        // The test expects the service to post the message under id 0, with the body as its text.
        Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals("Your card got 10 votes", shadowOf(shown).getContentText());
        // The notification's content intent must target the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void brazePushIsLeftToBraze() {
        receivePush(true);
        // A message carrying the _ab key must produce no notification from the app's own service.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void reminderAlarmShowsNotificationThatOpensSplashAsLocalNotification() {
        // An explicit broadcast without extras must produce the default reminder. Idling the
        // looper delivers it, because the broadcast is queued on the main looper.
        context().sendBroadcast(new Intent(context(), NotificationAlarmReciever.class));
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf(notifications()).getNotification(NotificationAlarmReciever.NOTIFICATION_ID);
        assertEquals("Your daily dozen is ready", shadowOf(shown).getContentText());
        // The channel must be registered and the content intent immutable for the notification to
        // count as posted correctly.
        assertNotNull(notifications().getNotificationChannel(shown.getChannelId()));
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Local Notification", opens.getStringExtra("source"));

        // With a msg extra, its text replaces the default and no source extra is set. Only the
        // default reminder is marked as a local notification.
        context().sendBroadcast(new Intent(context(), NotificationAlarmReciever.class).putExtra("msg", "New pack out"));
        ShadowLooper.idleMainLooper();
        shown = shadowOf(notifications()).getNotification(NotificationAlarmReciever.NOTIFICATION_ID);
        assertEquals("New pack out", shadowOf(shown).getContentText());
        assertNull(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("source"));
    }

    /**
     * The platform copies the files natively, which the host does not run; what the agent decides
     * is which preferences file its helper copies, and that must be the one holding the SDK's ids.
     */
    @Test
    public void backupAgentBacksUpTheIdentityPreferences() throws Exception {
        String localId = com.evrerio.mammothsdk.utility.AndroidUtils.getLocalId();
        CustomBackupAgent agent = BackupAgentController.of(new CustomBackupAgent()).create().get();
        // Reaches into the agent's private dispatcher for the helper registered under "prefs", and
        // reads the preference group names it will copy.
        BackupHelperDispatcher dispatcher = ReflectionHelpers.getField(agent, "mDispatcher");
        Map<String, Object> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups");
        assertEquals(CustomBackupAgent.class.getName(), context().getApplicationInfo().backupAgentName);
        assertEquals(1, files.length);
        // A preferences group named N lives at shared_prefs/N.xml under the data directory.
        File prefs = new File(context().getDataDir(), "shared_prefs/" + files[0] + ".xml");
        // Waiting until the file contains the local id shows that the chosen file really holds the
        // SDK's ids, not just that its name matches a constant.
        waitFor("the identity preferences written", () -> prefs.exists() && read(prefs).contains(localId));
        assertEquals(MammothConstants.PreferenceConstants.PREFERENCES_FILE, files[0]);
    }

    @Test
    public void firstStartRecordsDeviceAndScreensUpdateAndEndSession() {
        // androidId here reads the secure ANDROID_ID setting, which is the key the analytics
        // records are filtered by.
        String device = androidId();
        waitFor("the device recorded", () -> !records("analytics/devices", "device_id", device).isEmpty());
        assertEquals("android", records("analytics/devices", "device_id", device).get(0).get("platform"));

        ActivityController<TutorialActivity> screen = launch(TutorialActivity.class, null);
        waitFor("the session updated", () -> !records("analytics/sessions", "device_id", device).isEmpty());
        // The session record names the screen by its simple class name.
        assertEquals("TutorialActivity", records("analytics/sessions", "device_id", device).get(0).get("screen"));
        screen.pause();
        // Pausing starts the background countdown. Advancing the looper by exactly
        // BACKGROUND_DELAY lets the delayed end-of-session send run.
        ShadowLooper.idleMainLooper(SessionTracker.BACKGROUND_DELAY, TimeUnit.MILLISECONDS);
        waitFor("the session ended", () -> !records("analytics/sessions/end", "device_id", device).isEmpty());
    }

    @Test
    public void identityIdentifiedOnStartAndOnReturnToForeground() {
        ActivityController<TutorialActivity> screen = launch(TutorialActivity.class, null);
        waitFor("the first identify", () -> identifies() == 1);
        // A 1 s trip to the background and back must not identify again. After a second pause of 6
        // s, the count still has to be 1 while the app stays away.
        screen.pause();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.resume();
        screen.pause();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(1, identifies());
        screen.resume();
        // Returning after the long absence must identify. The wait is for at least 2 and the
        // assert is for exactly 2, so a duplicate call fails the test.
        waitFor("identify on return to the foreground", () -> identifies() >= 2);
        assertEquals(2, identifies());
    }

    @Test
    public void eventsPostedOnEventBusReachTheTrackers() {
        // Adjust and Appboy keep their events for the whole JVM, so baselines are taken first and
        // only new events are compared.
        int adjustVotes = adjustEvents(AdjustEventManager.EVENT_VOTE_ON_CARD);
        int appboyEvents = Appboy.getInstance(context()).getCustomEvents().size();
        BusWatcher watcher = new BusWatcher();
        EventBus.getDefault().register(watcher);
        try {
            // Six votes must yield six Adjust vote events. Appboy must log a single custom event,
            // EVENT_VOTE_6_TIMES_DD, and the viewed-post and gender events must add no Appboy
            // custom event.
            for (int i = 0; i < 6; i++)
                EventBus.getDefault().post(new UserVotedEvent("CLASSIC", "dailydozen", "dailydozen", ""));
            EventBus.getDefault().post(new UserViewedPostEvent("CLASSIC", "dailydozen"));
            EventBus.getDefault().post(new UserGenderEvent("female"));
        } finally {
            EventBus.getDefault().unregister(watcher);
        }
        // An empty list means every event had a subscriber and no subscriber threw.
        assertEquals(List.of(), watcher.seen);
        assertEquals(adjustVotes + 6, adjustEvents(AdjustEventManager.EVENT_VOTE_ON_CARD));
        List<String> logged = Appboy.getInstance(context()).getCustomEvents();
        assertEquals(List.of(AppboyManager.EVENT_VOTE_6_TIMES_DD), logged.subList(appboyEvents, logged.size()));
    }

    @Test
    public void goingToBackgroundSendsTheAdLogs() {
        ActivityController<TutorialActivity> screen = launch(TutorialActivity.class, null);
        // A topic unique to this run keeps adLog records from earlier tests out of the filter.
        String topic = "bg" + System.nanoTime();
        WBAd ad = new WBAd(screen.get(), topic, 3);
        // The ad must first hold an opportunity id, which the sent log is then compared against.
        waitFor("an ad opportunity", () -> ReflectionHelpers.getField(ad, "currentOpportunityId") != null);
        // Pausing and then stopping the only activity is what puts the app in the background here.
        screen.pause().stop();
        waitFor("the ad logs sent", () -> !records("adLog", "topic", topic).isEmpty());
        assertEquals(ReflectionHelpers.getField(ad, "currentOpportunityId"), records("adLog", "topic", topic).get(0).get("opportunityId"));
    }

    @Test
    public void inAppNotificationShowsAndDismisses() {
        Activity screen = launch(TutorialActivity.class, null).get();
        InAppNotification note = new InAppNotification();
        note.setMessage("Card uploaded");
        note.setNotificationType(InAppNotification.TYPE_GENERAL_NOTIFICATION);
        InAppNotificationDisplayer banner = new InAppNotificationDisplayer();
        // The banner is added as a window through the screen's WindowManager, which is where
        // bannerShown looks for it.
        banner.display(screen, note);
        assertTrue(banner.isShowing());
        assertTrue(bannerShown(screen, "Card uploaded"));
        banner.dismiss(screen);
        // Removal is waited for rather than asserted at once.
        waitFor("the banner removed", () -> !bannerShown(screen, "Card uploaded"));
    }

    @Test
    public void cardShareWithoutBranchLinkSharesTheSite() {
        // The card JSON carries only a share image and a sprited image and no branch link. The
        // copied text must therefore fall back to the site URL.
        Intent intent = new Intent(context(), ShareOwnCardActivity.class)
                .putExtra(WishboneConstants.EventConstants.SHARE_CARD, true)
                .putExtra("sharetext", "{\"id\":77,\"labels\":[\"Cats or dogs?\"],\"type\":\"CLASSIC\",\"media\":["
                        + "{\"type\":\"share_image\",\"url\":\"http://x/1\"},{\"type\":\"sprited_image\",\"url\":\"http://x/2\"}]}");
        ShareOwnCardActivity share = launch(ShareOwnCardActivity.class, intent).get();
        share.findViewById(R.id.textView_copy).performClick();
        ClipboardManager clipboard = context().getSystemService(ClipboardManager.class);
        waitFor("the share text copied", clipboard::hasPrimaryClip);
        String shared = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(shared, shared.contains(WishboneConstants.URL_GETWISHBONEAPP_COM));
    }

    @Test
    public void shakeOpensEnvironmentChooserAndNextStartUsesTheChosenUrls() {
        launch(TutorialActivity.class, null);
        SensorManager sensors = context().getSystemService(SensorManager.class);
        // Eight accelerometer readings of 20 on x with 9.8 on z, stamped 50 ms apart (0 to 350 ms
        // in nanoseconds), are fed to every registered listener.
        for (int i = 0; i < 8; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{20f, 0f, 9.8f}).setTimestamp(i * 50_000_000L).build());
        // The chooser is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EnvironmentChooserActivity.class.getName(), chooser.getComponent().getClassName());

        Robolectric.buildActivity(EnvironmentChooserActivity.class, chooser).setup();
        // The chooser shows its environments as the list of an AppCompat AlertDialog.
        ListView environments = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser ends the process 1.5 s after a choice: the main looper's clock stays put.
        environments.performItemClick(environments.getAdapter().getView(SciMoConstants.ENV_DEV, null, environments), SciMoConstants.ENV_DEV, SciMoConstants.ENV_DEV);
        assertEquals("Switched to Dev. Please relaunch the app.", ShadowToast.getTextOfLatestToast());

        // What the next start reads: the endpoints set at start and the SDK's own URLs.
        WishboneConstants.NetworkURLs.init(context());
        // After a fresh init, the base URLs must come from the dev string resource and the SDK
        // must return the dev analytics address.
        assertEquals(context().getString(R.string.dev_base_url), WishboneConstants.NetworkURLs.BASE_URLS);
        assertEquals("http://api-dev.appbackend.example", WishboneConstants.NetworkURLs.BASE_URL_IO);
        assertEquals("https://analytics-dev.vendor.example", SciMoConstants.getBaseURL(SciMoConstants.SERVICE_ANALYTICS));
    }

    /**
     * Sees events that reached no subscriber and subscribers that failed; the SDKs behind the
     * trackers are plain, so this is what shows that a tracker handled an event.
     */
    public static class BusWatcher {
        /**
         * Holds the original event of each NoSubscriberEvent and the throwable of each
         * SubscriberExceptionEvent, in the order the bus delivers them.
         */
        final List<Object> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(NoSubscriberEvent event) {
            seen.add(event.originalEvent);
        }

        @Subscribe
        public void onEvent(SubscriberExceptionEvent event) {
            seen.add(event.throwable);
        }
    }

    /**
     * Builds the message from a bundle using Firebase's gcm.n.* notification keys, with gcm.n.body
     * as the text the test checks. It calls onMessageReceived directly on a service that
     * Robolectric has set up.
     */
    private void receivePush(boolean fromBraze) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Your card got 10 votes");
        if (fromBraze)
            message.putString("_ab", "true");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    }

    private static NotificationManager notifications() {
        return context().getSystemService(NotificationManager.class);
    }

    private static String androidId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Keeps the records of a kind whose field under key equals value, in the store's order.
     * Calling value.equals means records missing the field are skipped without a null check.
     */
    private static List<Map<String, Object>> records(String kind, String key, String value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : store.getRecords(kind))
            if (value.equals(record.get(key)))
                found.add(record);
        return found;
    }

    /** Identify calls from this device: the identity SDK stores the device id it sends. */
    private static int identifies() {
        String device = com.evrerio.mammothsdk.utility.PreferencesManager.getString(context(), MammothConstants.PreferenceConstants.DEVICE_ID);
        // Until the identity SDK has stored a device id, the count is 0.
        return device == null ? 0 : records("identify", "deviceId", device).size();
    }

    /**
     * Counts the tracked Adjust events with the given token. The list spans the whole JVM, so
     * callers compare against a baseline.
     */
    private static int adjustEvents(String token) {
        int count = 0;
        for (AdjustEvent event : Adjust.getTrackedEvents())
            if (token.equals(event.getEventToken()))
                count++;
        return count;
    }

    /**
     * Searches every view added through the activity's WindowManager, as Robolectric's shadow
     * records them.
     */
    private static boolean bannerShown(Activity screen, String message) {
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(WindowManager.class));
        for (View window : windows.getViews())
            if (hasText(window, message))
                return true;
        return false;
    }

    /**
     * Depth-first exact match; contentEquals compares styled text by characters. Unlike
     * printTexts, this search does not skip hidden views.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private static String read(File file) {
        try {
            // Any read failure is swallowed, so a file that is still being written makes the wait
            // condition false rather than failing the test.
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
