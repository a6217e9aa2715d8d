/*
 * Drives the app's sign-in, sign-up, deep-link, notification, old-package and social-login screens
 * under Robolectric against a backend store, and asserts which activity starts next, what the
 * preferences hold and which records the store gained. Each test launches a screen, fills fields,
 * taps through pager pages or child activities, and hands results back with receiveResult or
 * newIntent, as the system would. Helpers at the bottom locate pager fragments, read toasts and
 * dialog messages, and click past a one-second guard. After every test the Twitter and Facebook
 * sessions are dropped so one login cannot carry into the next. Facebook Graph traffic goes
 * through a process-wide URL handler that turns off chunked streaming.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.TwitterUtil;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInJobsTest extends AppTest {

    /**
     * A package registered in the shadow package manager by the uninstall test, so the splash
     * screen finds it installed.
     */
    private static final String OLD_PACKAGE = "com.evrerio.wishbone";
    /**
     * Appended by unique and only ever incremented, so two names made in the same clock tick still
     * differ; it is static and keeps counting across tests in the same JVM.
     */
    private static int seq;

    /**
     * Both calls clear process-wide sign-in state. Without them a Twitter token or Facebook login
     * from one test would still be live in the next.
     */
    @After
    public void dropSession() {
        TwitterUtil.reset();
        LoginManager.getInstance().logOut();
    }

    @Test
    public void appLinksOpenHomeOnTheirTarget() {
        // A stored login is needed here: without one, the splash screen starts LoginActivity, as
        // the notification test shows.
        Store.User u = store.signUp(unique("link"), "secret1");
        storeLogin(u.id, store.tokenFor(u));
        Intent home = waitForStarted(launch(SplashActivity.class, link("/profile/" + u.id)).get());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("openProfile", home.getStringExtra("action"));
        assertEquals(u.id, home.getStringExtra("target_id"));

        // A second launch on the same stored login: /share/77 maps to openCard with target_id
        // "77".
        home = waitForStarted(launch(SplashActivity.class, link("/share/77")).get());
        assertEquals("openCard", home.getStringExtra("action"));
        assertEquals("77", home.getStringExtra("target_id"));
    }

    @Test
    public void startFromANotificationLogsTheClick() {
        // The hash is unique, so the match below cannot come from a record that an earlier test
        // left in the store.
        String hash = unique("pn");
        Intent next = waitForStarted(launch(SplashActivity.class, new Intent().putExtra("pnHash", hash)).get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The click is logged asynchronously, so the test polls the store instead of asserting at
        // once.
        waitFor("the click logged", () -> store.getRecords("notificationEvent").stream()
                .anyMatch(r -> hash.equals(r.get("hash")) && "clicked".equals(r.get("eventType"))));
    }

    @Test
    public void oldPackageIsToBeUninstalledUntilGone() {
        ShadowPackageManager packages = Shadows.shadowOf(context().getPackageManager());
        ComponentName old = new ComponentName(OLD_PACKAGE, OLD_PACKAGE + ".Main");
        // The activity plus a MAIN/LAUNCHER filter make the package manager report the old package
        // as installed and launchable.
        packages.addActivityIfNotPresent(old);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(old, launcher);
        SplashActivity splash = launch(SplashActivity.class, new Intent()).get();

        // Two rounds. In the first the package is still present when RESULT_OK comes back, so the
        // splash screen must prompt again. In the second it is deleted first, so the splash screen
        // moves on to login.
        for (int attempt = 0; attempt < 2; attempt++) {
            waitFor("the uninstall prompt", () -> alertText() != null);
            // Okay on the prompt must start ACTION_DELETE for package:<old package>.
            click(ShadowDialog.getLatestDialog().findViewById(R.id.textview_Okay));
            Intent uninstall = Shadows.shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            assertEquals("package:" + OLD_PACKAGE, uninstall.getDataString());
            if (attempt == 1)
                packages.deletePackage(OLD_PACKAGE);
            // Delivers the uninstaller's return as the activity result for the intent it started.
            Shadows.shadowOf(splash).receiveResult(uninstall, Activity.RESULT_OK, null);
        }
        assertEquals(LoginActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
    }

    @Test
    public void loginWithUsernameOrEmailShowsTheTutorialOnceThenHome() {
        Store.User u = store.signUp(unique("login"), "secret1");
        // Set on the store's user, so the second login, done by email, resolves to the same
        // account.
        u.email = u.username + "@mail.example";
        LoginWithUserNameActivity screen = launch(LoginWithUserNameActivity.class,
                startedFrom(LoginActivity.class, R.id.txt_login_username)).get();
        Intent next = logIn(screen, u.username, "secret1");
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The saved token_verifier must map back to this user in the store, proving the login
        // stored the server's token.
        assertEquals(u.id, store.getUserIdForToken(PreferencesManager.getValueForKey("token_verifier")));
        assertEquals(u.id, PreferencesManager.getValueForKey("uidofuser"));

        // The first login lands on the tutorial. Skipping it must open Home.
        TutorialActivity tutorial = launch(TutorialActivity.class, next).get();
        click(tutorial.findViewById(R.id.txt_skip));
        assertEquals(HomeActivity.class.getName(), waitForStarted(tutorial).getComponent().getClassName());

        // A second login with the email now goes straight to Home, so the tutorial shows only
        // once.
        screen = launch(LoginWithUserNameActivity.class, new Intent()).get();
        assertEquals(HomeActivity.class.getName(), logIn(screen, u.email, "secret1").getComponent().getClassName());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() {
        Store.User u = store.signUp(unique("wrong"), "secret1");
        LoginWithUserNameActivity screen = launch(LoginWithUserNameActivity.class, new Intent()).get();
        // Only the password is filled: a blank username must raise a toast and make no request.
        type(screen.findViewById(R.id.edittextconfirmpassword), "secret1");
        click(screen.findViewById(R.id.txt_set));
        assertEquals("Email can not be blank", toast());

        type(screen.findViewById(R.id.edittextusername), u.username);
        type(screen.findViewById(R.id.edittextconfirmpassword), "secret2");
        click(screen.findViewById(R.id.txt_set));
        // A wrong password is refused by the server, shown in the error dialog, and no token is
        // saved.
        waitFor("the refusal", () -> alertText() != null);
        assertEquals("Invalid Username / Password", alertText());
        assertNull(PreferencesManager.getValueForKey("token_verifier"));
    }

    @Test
    public void forgotPasswordSendsTheLink() {
        Store.User u = store.signUp(unique("forgot"), "secret1");
        u.email = u.username + "@mail.example";
        ForgotPasswordActivity screen = launch(ForgotPasswordActivity.class,
                startedFrom(LoginWithUserNameActivity.class, R.id.txt_forgotPassword)).get();
        // The username is typed into the field with id edittextpassword, which on this screen
        // takes the account identifier.
        type(screen.findViewById(R.id.edittextpassword), u.username);
        click(screen.findViewById(R.id.txt_set));
        waitFor("the alert", () -> alertText() != null);
        assertEquals("Password recovery link sent to your email", alertText());
        // The request must leave a passwordReset record for this user id.
        assertTrue(store.getRecords("passwordReset").stream().anyMatch(r -> u.id.equals(r.get("userId"))));
    }

    @Test
    public void signUpWithEmailCreatesTheAccountAndLogsIn() {
        String name = unique("signup");
        String email = name + "@mail.example";
        // Pager order for this screen: 0 email, 1 username, 2 password. Each step must advance
        // exactly one page.
        ActivityController<SignUpWithEmailActivity> controller = launch(SignUpWithEmailActivity.class,
                startedFrom(LoginActivity.class, R.id.txt_signup_email));
        SignUpWithEmailActivity screen = controller.get();
        confirmEmail(screen, email);
        assertEquals(1, pageShown(screen));
        chooseUsername(screen, name);
        assertEquals(2, pageShown(screen));
        // Recreating the activity mid-flow checks that the password page survives. The fragment is
        // looked up again on the new instance.
        screen = controller.recreate().get();
        setPassword(page(screen, PasswordSignUpFragment.class), "secret1");

        assertEquals(TutorialActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
        Store.User u = store.getUser(name);
        assertEquals(email, u.email);
        assertEquals(u.id, store.getUserIdForToken(PreferencesManager.getValueForKey("token_verifier")));
        assertEquals(u.id, PreferencesManager.getValueForKey("uidofuser"));
    }

    @Test
    public void signUpRefusesATakenEmailOrUsernameAndBackStepsOnePage() {
        Store.User taken = store.signUp(unique("taken"), "secret1");
        taken.email = taken.username + "@mail.example";
        SignUpWithEmailActivity screen = launch(SignUpWithEmailActivity.class, new Intent()).get();
        // A taken email is refused with a toast and the pager stays on page 0.
        confirmEmail(screen, taken.email);
        assertEquals("Email already is in use", toast());
        assertEquals(0, pageShown(screen));

        confirmEmail(screen, unique("free") + "@mail.example");
        // With a free email the pager reaches page 1. A taken username then keeps it there.
        chooseUsername(screen, taken.username);
        assertEquals("Username already is in use", toast());
        assertEquals(1, pageShown(screen));

        // Back on the username page steps one page back, to the email page.
        click(page(screen, UsernameSignUpFragment.class).findViewById(R.id.imageView_back));
        assertEquals(0, pageShown(screen));
    }

    @Test
    public void usernameFlowSavesUsernamePasswordAndRecoveryEmailForTheCaller() {
        Store.User u = loggedIn();
        // session is a static field, so it is replaced to stop connection flags left by earlier
        // tests.
        SavedResponseData.session = new WBSessionManager();
        String name = unique("named");
        UserNameActivity screen = startUsernameFlow(u);
        chooseUsername(screen, name);
        setPassword(page(screen, PasswordFragment.class), "secret2");
        // After the password, the pager shows the recovery page (index 2). Email opens page 3, and
        // confirming the address returns to page 2.
        click(page(screen, PasswordRecoveryFragment.class).findViewById(R.id.email));
        assertEquals(3, pageShown(screen));
        confirmEmail(screen, name + "@mail.example");
        assertEquals(2, pageShown(screen));
        // Done ends the flow. The caller must get RESULT_OK with the chosen username, and the
        // store's user must hold the new name and email.
        click(page(screen, PasswordRecoveryFragment.class).findViewById(R.id.txt_done));

        assertResultUsername(screen, name);
        assertEquals(name, u.username);
        assertEquals(name + "@mail.example", u.email);
    }

    @Test
    public void usernameFlowVerifiesARecoveryPhone() {
        Store.User u = loggedIn();
        SavedResponseData.session = new WBSessionManager();
        UserNameActivity screen = startUsernameFlow(u);
        // The existing username is kept, so the test here is only the phone step and the password
        // change.
        chooseUsername(screen, u.username);
        String oldPassword = u.passwordHash;
        setPassword(page(screen, PasswordFragment.class), "secret2");
        click(page(screen, PasswordRecoveryFragment.class).findViewById(R.id.phone));
        // The started intent is kept so the OTP screen's result can later be delivered against it.
        Intent otpIntent = Shadows.shadowOf(screen).getNextStartedActivity();

        MobileOTPActivity otp = launch(MobileOTPActivity.class, otpIntent).get();
        type(otp.findViewById(R.id.edittextphone), "+15550001234");
        click(otp.findViewById(R.id.txt_send));
        waitFor("the code field", () -> otp.findViewById(R.id.layout_code).getVisibility() == View.VISIBLE);
        // The store records the texted code per user. findFirst().get() throws if no SMS was sent,
        // which fails the test.
        Map<String, Object> sms = store.getRecords("sms").stream().filter(r -> u.id.equals(r.get("userId"))).findFirst().get();
        type(otp.findViewById(R.id.edittextcode), (String) sms.get("code"));
        click(otp.findViewById(R.id.txt_verify));
        // A verified code makes the OTP screen finish. Its result code and data are then passed
        // back to the username flow.
        waitFor("the verified number", otp::isFinishing);
        Shadows.shadowOf(screen).receiveResult(otpIntent, Shadows.shadowOf(otp).getResultCode(), Shadows.shadowOf(otp).getResultIntent());

        assertResultUsername(screen, u.username);
        assertEquals("+15550001234", u.mobile);
        // The password step must have changed the stored hash.
        assertNotEquals(oldPassword, u.passwordHash);
    }

    @Test
    public void usernameFlowCanSkipRecovery() {
        Store.User u = loggedIn();
        String name = unique("skip");
        UserNameActivity screen = startUsernameFlow(u);
        chooseUsername(screen, name);
        setPassword(page(screen, PasswordFragment.class), "secret2");
        click(page(screen, PasswordRecoveryFragment.class).findViewById(R.id.skiprecovery));
        // Skip recovery opens a confirmation activity. Confirming there must let the flow finish
        // without any recovery method.
        Intent skipIntent = Shadows.shadowOf(screen).getNextStartedActivity();
        SkipRecoveryActivity skip = launch(SkipRecoveryActivity.class, skipIntent).get();
        click(skip.findViewById(R.id.txt_skiprecovery));
        // Only the result code matters here, so no result data is passed.
        Shadows.shadowOf(screen).receiveResult(skipIntent, Shadows.shadowOf(skip).getResultCode(), null);

        assertResultUsername(screen, name);
        assertEquals(name, u.username);
    }

    @Test
    public void twitterLoginExchangesItsRequestTokenAndLogsIn() {
        // Modulo keeps the id to at most nine digits, which is enough to differ between runs.
        long twitterId = System.nanoTime() % 1000000000L;
        ActivityController<LoginActivity> controller = launch(LoginActivity.class, new Intent());
        click(controller.get().findViewById(R.id.loginTwitter));
        // The first started intent is Twitter's authorize page. Its oauth_token query parameter is
        // the request token the app got.
        String requestToken = Uri.parse(waitForStarted(controller.get()).getDataString()).getQueryParameter("oauth_token");

        // newIntent delivers the callback to the same LoginActivity, the way the browser's
        // redirect back would.
        controller.newIntent(twitterCallback(R.string.twitter_callback_url_login, requestToken, twitterId));
        Intent next = waitForStarted(controller.get());
        assertEquals(UserNameActivity.class.getName(), next.getComponent().getClassName());
        // A new Twitter account goes on to UserNameActivity with setForceUserName, and the store
        // must hold the Twitter id and a saved token.
        assertTrue(next.getBooleanExtra("setForceUserName", false));
        Store.User u = store.getUser(next.getStringExtra("username"));
        assertEquals(String.valueOf(twitterId), u.twitterId);
        assertEquals(u.id, store.getUserIdForToken(PreferencesManager.getValueForKey("token_verifier")));
    }

    @Test
    public void twitterRecoveryLinksTheAccountWithAFreshRequestToken() {
        long twitterId = System.nanoTime() % 1000000000L;
        // A request token taken first for the login callback. The recovery flow must ask for its
        // own, checked below.
        String loginToken = TwitterUtil.getInstance().getRequestToken(context().getString(R.string.twitter_callback_url_login)).getToken();
        Store.User u = loggedIn();
        SavedResponseData.session = new WBSessionManager();
        ActivityController<UserNameActivity> controller = launch(UserNameActivity.class,
                new Intent().putExtra("username", u.username).putExtra("email", ""));
        UserNameActivity screen = controller.get();
        chooseUsername(screen, u.username);
        setPassword(page(screen, PasswordFragment.class), "secret2");
        click(page(screen, PasswordRecoveryFragment.class).findViewById(R.id.Twitter));
        String requestToken = Uri.parse(waitForStarted(screen).getDataString()).getQueryParameter("oauth_token");
        assertNotEquals(loginToken, requestToken);

        // A callback with a verifier the store never issued: the exchange is refused, the progress
        // dialog closes and Twitter stays unconnected.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(context().getString(R.string.twitter_callback_url_recovery)
                + "?oauth_token=" + requestToken + "&oauth_verifier=unissued")));
        waitFor("the refused exchange", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SavedResponseData.session.getIs_twitter_connected());

        // A callback with the real verifier then links the account and finishes the flow with the
        // same username.
        controller.newIntent(twitterCallback(R.string.twitter_callback_url_recovery, requestToken, twitterId));
        assertResultUsername(screen, u.username);
        assertEquals(String.valueOf(twitterId), u.twitterId);
    }

    @Test
    public void facebookLoginLooksTheAccountUpAndLogsIn() throws Exception {
        // The same Facebook check runs from two starting screens.
        facebookLoginLogsIn(() -> launch(LoginActivity.class, new Intent()).get());
    }

    @Test
    public void facebookLoginFromTheUsernameScreenLogsIn() throws Exception {
        facebookLoginLogsIn(() -> launch(LoginWithUserNameActivity.class,
                startedFrom(LoginActivity.class, R.id.txt_login_username)).get());
    }

    /** Taps Facebook on the screen opened, hands back what the SDK would, and checks the login. */
    private void facebookLoginLogsIn(Supplier<Activity> open) throws Exception {
        // Must be in place before the SDK makes its first Graph request.
        graphWithoutChunks();
        Store.User u = store.signUp(unique("fblogin"), "secret1");
        u.fbId = unique("fb");
        String token = unique("fbtoken");
        // Registers the token with the store so the facebooklogin request resolves it to this
        // user's Facebook id.
        store.facebookAccount(token, u.fbId, "Fb Login", "");
        Activity screen = open.get();
        click(screen.findViewById(R.id.loginfb));
        // The for-result entry keeps the intent the SDK started, which facebookResult needs. The
        // plain entry shows it was FacebookActivity.
        ShadowActivity.IntentForResult login = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Returns a successful token result as the SDK's activity would, so the app proceeds as
        // after a real Facebook sign-in.
        Shadows.shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, facebookResult(login.intent, token, u.fbId));

        assertEquals(TutorialActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
        // The login must have gone through the facebooklogin route, and the saved token must
        // belong to this user.
        assertTrue(requested("/users/facebooklogin"));
        assertEquals(u.id, store.getUserIdForToken(PreferencesManager.getValueForKey("token_verifier")));
    }

    /** The Facebook SDK's sign-in and Graph lookup are not run here: the test hands the fragment what they hand it. */
    @Test
    public void facebookRecoveryLinksTheAccount() throws Exception {
        Store.User u = loggedIn();
        SavedResponseData.session = new WBSessionManager();
        UserNameActivity screen = startUsernameFlow(u);
        chooseUsername(screen, u.username);
        setPassword(page(screen, PasswordFragment.class), "secret2");
        String facebookId = unique("fb");
        // Calls the fragment's handler directly with an id, a token, a name and two empty strings,
        // standing in for what the sign-in would supply.
        fragment(screen, PasswordRecoveryFragment.class).loginWithFB(facebookId, unique("fbtoken"), "Fb Name", "", "");

        assertResultUsername(screen, u.username);
        assertEquals(facebookId, u.fbId);
    }

    @Test
    public void instagramSuccessScreenCloses() {
        // Done on this screen only has to finish it.
        InstagramSuccessActivity screen = launch(InstagramSuccessActivity.class, new Intent()).get();
        click(screen.findViewById(R.id.TxtDone));
        assertTrue(screen.isFinishing());
    }

    private static String unique(String prefix) {
        // The clock mod 10^8 in base 36, then the counter. For example, 12345678 gives "7clzi", so
        // unique("login") with counter 0 is "login7clzi0".
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36) + (seq++);
    }

    /** What Twitter's page hands the app's callback once the account approved the request token. */
    private static Intent twitterCallback(int callbackUrl, String requestToken, long twitterId) {
        // The store approves the request token for this Twitter id, with screen name "tw"+id, and
        // returns the verifier it will accept.
        String verifier = store.twitterAuthorize(requestToken, twitterId, "tw" + twitterId);
        // Both values go in the query the app reads from the callback URI.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(context().getString(callbackUrl) + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier));
    }

    /** What the SDK's own login activity hands back: a token result for the pending request it was started with. */
    private static Intent facebookResult(Intent started, String token, String facebookId) throws Exception {
        // The pending login request travels in the bundle the SDK's activity was started with. The
        // result must be built for that same request.
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token for the given user with only the email permission. The remaining fields are left
        // null.
        com.facebook.AccessToken accessToken = new com.facebook.AccessToken(token, FacebookSdk.getApplicationId(), facebookId, Collections.singleton("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The SDK's factory for a token result cannot be reached from here, so it is looked up by
        // name and made accessible.
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), com.facebook.AccessToken.class);
        result.setAccessible(true);
        // Put under the key the SDK reads the login result from.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, accessToken));
    }

    /** The SDK streams every Graph request in chunks, which the JVM's HttpURLConnection refuses for a GET and Android's takes. */
    private static void graphWithoutChunks() throws IOException {
        // Made before the factory is installed, so it keeps the JVM's default https handler. new
        // URL(graph, spec) below inherits that handler for https specs, so it opens a default
        // connection instead of calling back into this factory.
        URL graph = new URL("https://graph.facebook.com/");
        try {
            // A handler factory can be set only once per JVM. Returning null for other protocols
            // leaves their default handlers in use.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    HttpsURLConnection c = (HttpsURLConnection) new URL(graph, u.toString()).openConnection();
                    // Hosts other than Graph get the plain connection. Graph gets a wrapper that
                    // ignores setChunkedStreamingMode and forwards the other calls it overrides to
                    // c.
                    return !u.getHost().equals(graph.getHost()) ? c : new HttpsURLConnection(u) {
                        @Override public void setChunkedStreamingMode(int length) { }
                        @Override public void setRequestProperty(String key, String value) { c.setRequestProperty(key, value); }
                        @Override public void setRequestMethod(String method) throws ProtocolException { c.setRequestMethod(method); }
                        @Override public void setDoOutput(boolean output) { c.setDoOutput(output); }
                        @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
                        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
                        @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
                        @Override public InputStream getErrorStream() { return c.getErrorStream(); }
                        @Override public String getHeaderField(String name) { return c.getHeaderField(name); }
                        @Override public void connect() throws IOException { c.connect(); }
                        @Override public void disconnect() { c.disconnect(); }
                        @Override public boolean usingProxy() { return c.usingProxy(); }
                        @Override public String getCipherSuite() { return c.getCipherSuite(); }
                        @Override public Certificate[] getLocalCertificates() { return c.getLocalCertificates(); }
                        @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return c.getServerCertificates(); }
                    };
                }
            });
        } catch (Error alreadySet) {
        }
    }

    private static Intent link(String path) {
        // The app-link host comes from the app's own string resource, so links match what the app
        // declares.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + context().getString(R.string.host) + path));
    }

    private static Store.User loggedIn() {
        Store.User u = store.signUp(unique("auto"), "secret1");
        // Saves the user id and the store's token as a logged-in session before the screen
        // launches.
        storeLogin(u.id, store.tokenFor(u));
        return u;
    }

    private static UserNameActivity startUsernameFlow(Store.User u) {
        // An empty email extra starts the flow with no recovery email on file.
        return launch(UserNameActivity.class, new Intent().putExtra("username", u.username).putExtra("email", "")).get();
    }

    /**
     * Launches the given screen, clicks the button and returns the intent it started, so tests
     * open a screen the way the app navigates to it.
     */
    private static Intent startedFrom(Class<? extends Activity> screen, int button) {
        Activity activity = launch(screen, new Intent()).get();
        click(activity.findViewById(button));
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static Intent logIn(LoginWithUserNameActivity screen, String user, String password) {
        type(screen.findViewById(R.id.edittextusername), user);
        type(screen.findViewById(R.id.edittextconfirmpassword), password);
        click(screen.findViewById(R.id.txt_set));
        // The screen's next started activity is the result. It is Tutorial or Home, depending on
        // whether the tutorial was shown before.
        return waitForStarted(screen);
    }

    private static void confirmEmail(FragmentActivity screen, String email) {
        // The email goes into the checked field first, where the server tests whether it is free,
        // then into the confirm field.
        View page = page(screen, EmailConfirmSignUPFragment.class);
        check(page, R.id.edittextpassword, email);
        type(page.findViewById(R.id.edittextconfirmpassword), email);
        click(page.findViewById(R.id.txt_set));
    }

    private static void chooseUsername(FragmentActivity screen, String name) {
        View page = page(screen, UsernameSignUpFragment.class);
        // The username is checked against the server before submitting, so a taken name is refused
        // on this page.
        check(page, R.id.edittextusername, name);
        click(page.findViewById(R.id.txt_set));
    }

    private static void setPassword(View page, String password) {
        type(page.findViewById(R.id.edittextpassword), password);
        type(page.findViewById(R.id.edittextconfirmpassword), password);
        click(page.findViewById(R.id.txt_set));
    }

    /** Types into a field whose text the server checks, and waits for the answer. */
    private static void check(View page, int field, String text) {
        type(page.findViewById(field), text);
        // A hidden progress bar counts as the server's answer having arrived.
        waitFor("the availability check", () -> page.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    private static void assertResultUsername(Activity screen, String name) {
        // The flow ends by finishing with RESULT_OK and the username in the result data.
        waitFor("the flow to finish", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals(name, Shadows.shadowOf(screen).getResultIntent().getStringExtra("username"));
    }

    private static View page(FragmentActivity screen, Class<? extends Fragment> type) {
        return fragment(screen, type).getView();
    }

    /**
     * Returns the first attached fragment of the type. It throws AssertionError when the page is
     * not attached.
     */
    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static int pageShown(Activity screen) {
        // The index of the pager page now shown, counted from 0.
        return ((ViewPager) screen.findViewById(R.id.usernamePager)).getCurrentItem();
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Clicks once the screens' one-second guard against double taps has passed. */
    private static void click(View view) {
        // Advancing the paused main looper by a second also runs anything due in that time. The
        // idle after the click runs what the click posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String toast() {
        // Runs pending main-thread work first, so a toast posted from a callback is already
        // recorded.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, it is hidden, or it has no message view, so waitFor
        // conditions can poll this safely.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.textView_error_msg);
        return message == null ? null : message.getText().toString();
    }
}
