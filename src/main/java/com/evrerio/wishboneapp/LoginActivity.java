/*
 * Signs a user in with Facebook or Twitter from the start screen, or opens the username and
 * sign-up screens. The Facebook path goes from the LoginManager callback to a Graph "me" request
 * to login(). The Twitter path opens the browser from TwitterAuthenticateTask, gets the callback
 * back in onNewIntent, and then TwitterGetAccessTokenTask trades the verifier for an access token
 * and calls login() on the main thread. Both paths end in onSuccess or onFailure for code 33, and
 * they share one progress dialog. A successful reply rewrites the stored session and then moves on
 * to the username, tutorial or home screen.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.events.UserLoggedInEvent;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PermanentPreferences;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.TwitterUtil;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Start screen for a logged-out user. Username/email login and email sign-up open their own
 * screens; Facebook and Twitter sign in here through WebServiceManager.login with request code 33,
 * the same call LoginWithUserNameActivity makes. Callers that start this screen for a result
 * (request 123) get RESULT_OK once the user is signed in.
 */
public class LoginActivity extends Activity implements View.OnClickListener, WebServiceCallback {

    /**
     * Tags the child screens started by startForLogin, so onActivityResult can tell their results
     * from the Facebook login result that also arrives there.
     */
    private static final int REQUEST_LOGIN = 123;

    private WebServiceManager webServiceManager;
    /**
     * Every activity result goes through this in onActivityResult. That is how the Facebook login
     * screen's result reaches the callback registered in onCreate.
     */
    private CallbackManager callbackManager;
    /**
     * Shared by both social paths and the server reply; showProgress creates a new one only when
     * none is showing.
     */
    private ProgressDialog dialog;
    /**
     * Elapsed-realtime of the last accepted click. Starting at zero lets the first click through.
     */
    private long mLastClickTime = 0;
    /**
     * Read once from the launching intent. It shows the close button and is passed on to every
     * screen opened from here.
     */
    private boolean showcross;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is set up before LoginManager is used further down in this method.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        webServiceManager = new WebServiceManager();
        showcross = getIntent().getBooleanExtra("showcross", false);

        // When no configuration is stored yet, a default one is put in so the sign-up visibility
        // check below has an object to read.
        if (SavedResponseData.configureParams == null) {
            SavedResponseData.configureParams = new WBSessionManager.Configuration();
        }
        View loginfb = findViewById(R.id.loginfb);
        View signup = findViewById(R.id.txt_signup_email);
        View cross = findViewById(R.id.imageView_cross);
        loginfb.setOnClickListener(this);
        findViewById(R.id.loginTwitter).setOnClickListener(this);
        findViewById(R.id.txt_login_username).setOnClickListener(this);
        signup.setOnClickListener(this);
        cross.setOnClickListener(this);
        // When the app runs under the package named by SLINGSHOTPACKAGE, only Twitter and the
        // username and email options stay.
        if (getPackageName().equals(WishboneConstants.SLINGSHOTPACKAGE)) {
            loginfb.setVisibility(View.GONE);
        }
        signup.setVisibility(SavedResponseData.configureParams.isShowSignUpEnable() ? View.VISIBLE : View.GONE);
        cross.setVisibility(showcross ? View.VISIBLE : View.GONE);

        // A Facebook success does not sign in by itself; the profile is fetched first and the
        // server call is made from that reply. A cancel leaves the screen unchanged.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // The fbid field cannot be built without "id", so such a reply is
                                // handled as a failed login, with no server call.
                                if (object == null || !object.has("id")) {
                                    Utility.showToast(LoginActivity.this, "Error occurred while Login.", 0);
                                    return;
                                }
                                try {
                                    JSONObject inJson = new JSONObject();
                                    // The full Graph name goes into fname with an empty lname.
                                    // optString gives "" when the user withheld the email.
                                    inJson.put("access_token", loginResult.getAccessToken().getToken());
                                    inJson.put("fbid", object.getString("id"));
                                    inJson.put("fname", object.optString("name"));
                                    inJson.put("lname", "");
                                    inJson.put("email", object.optString("email"));
                                    login(inJson, WishboneConstants.NetworkURLs.BASE_URLS
                                            + WishboneConstants.NetworkURLs.FACEBOOK_LOGIN, "Facebook");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Only these three fields are asked for. "email" is filled only when the read
                // permission requested in onClick was granted.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Utility.showToast(LoginActivity.this, error.getMessage(), 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks within 1000 ms of the last accepted one are dropped. For example, a second tap
        // 400 ms later is ignored, so a double tap cannot open two screens or start two logins.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        int id = v.getId();
        if (id == R.id.txt_login_username) {
            startForLogin(new Intent(this, LoginWithUserNameActivity.class));
        } else if (id == R.id.txt_signup_email) {
            startForLogin(new Intent(this, SignUpWithEmailActivity.class));
        } else if (id == R.id.loginfb) {
            // The result comes back through onActivityResult and callbackManager to the callback
            // registered in onCreate.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
        } else if (id == R.id.loginTwitter) {
            // The request-token fetch is a network call, so it runs on its own thread.
            new TwitterAuthenticateTask().start();
        } else if (id == R.id.imageView_cross) {
            // Closes without a result, so a caller waiting on request 123 sees a cancel.
            finish();
        }
    }

    /**
     * LoginWithUserNameActivity reads only the presence of "showcross", so it is passed only when
     * set.
     */
    private void startForLogin(Intent intent) {
        if (showcross) {
            intent.putExtra("showcross", true);
        }
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * The social paths mark the session before the request, as LoginWithUserNameActivity does; the
     * flags are written again after a successful login because that clears the preferences.
     */
    private void login(JSONObject request, String url, String method) throws JSONException {
        PreferencesManager.setValueForKey("methodsignup", method);
        // Timezone always goes in. The ad id goes in only when a non-empty one is stored, and a
        // token left from an earlier session goes in as auth_token.
        request.put("timezone", Time.getCurrentTimezone());
        String adId = PermanentPreferences.getValueForKey("google_ad_id");
        if (!TextUtils.isEmpty(adId)) {
            request.put("google_advertiser_id", adId);
        }
        String authToken = PreferencesManager.getValueForKey("token_verifier");
        if (authToken != null) {
            request.put("auth_token", authToken);
        }
        // Dismissed in onSuccess or onFailure once the reply for code 33 arrives.
        showProgress("Signing in..");
        webServiceManager.login(url, request, 33, this);
    }

    /**
     * Gets a request token on a worker thread and sends the user to Twitter's sign-in page. Dialog
     * changes are posted to the main thread.
     */
    class TwitterAuthenticateTask extends Thread {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress("Please wait..");
                }
            });
            // Blocks this worker thread until TwitterUtil returns.
            final RequestToken requestToken = TwitterUtil.getInstance().getRequestToken(
                    WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_LOGIN);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgress();
                    // When no token comes back, the dialog just closes with no message.
                    if (requestToken != null) {
                        // The browser later opens the callback URL, which reaches this activity
                        // through onNewIntent.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
                    }
                }
            });
        }
    }

    /**
     * Trades the verifier from the callback URL for an access token, builds the Twitter login body
     * and hands it to login() on the main thread.
     */
    class TwitterGetAccessTokenTask extends Thread {

        private final String verifier;

        TwitterGetAccessTokenTask(String verifier) {
            this.verifier = verifier;
        }

        @Override
        public void run() {
            Twitter twitter = TwitterUtil.getInstance().getTwitter();
            // The request token is asked from TwitterUtil again rather than being handed over from
            // TwitterAuthenticateTask.
            RequestToken requestToken = TwitterUtil.getInstance().getRequestToken(
                    WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_LOGIN);
            try {
                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                final JSONObject twitterLoginObject = new JSONObject();
                twitterLoginObject.put("twitter_id", String.valueOf(twitter.getId()));
                twitterLoginObject.put("twitter_access_token", accessToken.getToken());
                twitterLoginObject.put("twitter_access_secret", accessToken.getTokenSecret());
                // A single space is sent as the email, and the screen name is sent as fname.
                twitterLoginObject.put("email", " ");
                twitterLoginObject.put("fname", twitter.getScreenName());
                // login() shows the dialog and starts the request, so it is run on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            login(twitterLoginObject, WishboneConstants.NetworkURLs.BASE_URLS
                                    + WishboneConstants.NetworkURLs.TWITTER_LOGIN, "Twitter");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (TwitterException e) {
                // A Twitter or JSON failure only prints the trace; the user sees no message, and
                // no dialog is open at this point.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The browser returns the Twitter callback here; a denial is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Only a URL that starts with the login callback and not with the denied callback goes on.
        // Any other intent leaves the screen as it is.
        if (uri != null && uri.toString().startsWith(WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_LOGIN)
                && !uri.toString().startsWith(WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_LOGIN_DENIED)) {
            // Makes getIntent return this callback intent from now on.
            setIntent(intent);
            new TwitterGetAccessTokenTask(uri.getQueryParameter("oauth_verifier")).start();
        }
    }

    @Override
    public void onSuccess(int requestCode, String resp) {

    }

    @Override
    public void onSuccess(int requestCode, JSONObject resp) {
        // Only the login reply is handled here; other request codes are ignored.
        if (requestCode != 33) {
            return;
        }
        closeProgress();
        // The reply needs a status other than -1 and an auth_token. For example,
        // {"status":0,"auth_token":"x"} passes, while a reply without "status" fails.
        if (resp.optInt("status", -1) == -1 || !resp.has("auth_token")) {
            Utility.showToast(this, "Error occurred while Login.", 0);
            return;
        }
        // Read before clearPreferences wipes it, then written back just below.
        String method = PreferencesManager.getValueForKey("methodsignup");
        // Removes everything stored, the old token included. The flags, the new token and the
        // optional signup date and uid are then written fresh.
        PreferencesManager.clearPreferences(this);
        PreferencesManager.setValueForKey(this, "KEY_FACEBOOK_TWITTER", true);
        PreferencesManager.setValueForKey(this, "KEY_SKIP", true);
        PreferencesManager.setValueForKey("methodsignup", method);
        PreferencesManager.setValueForKey("token_verifier", resp.optString("auth_token"));
        if (resp.has("created_at")) {
            PreferencesManager.setValueForKey("signupdate", resp.optLong("created_at") + "");
        }
        if (resp.has("uid")) {
            PreferencesManager.setValueForKey("uidofuser", resp.optString("uid"));
        }
        String username = resp.optString("username");
        // The username screen opens only when androidChooseUsername is "1" and the name was
        // generated or is empty. For example, "1" with username "" goes to UserNameActivity, while
        // "0" always goes to tutorial or home.
        boolean chooseUsername = "1".equals(resp.optString("androidChooseUsername"));
        if (chooseUsername && ("1".equals(resp.optString("usernameAutoGenerated")) || TextUtils.isEmpty(username))) {
            Intent intent = new Intent(this, UserNameActivity.class);
            intent.putExtra("setForceUserName", true);
            intent.putExtra("username", username);
            intent.putExtra("email", "");
            if (showcross) {
                intent.putExtra("showcross", true);
            }
            startActivity(intent);
        } else {
            // Reads the tutorial flag from the preferences file named by package_name. With
            // CLEAR_TASK, Back cannot return to any login screen.
            boolean tutorialShown = getSharedPreferences(getString(R.string.package_name), 0).getBoolean("tutorial_shown", false);
            Intent intent = new Intent(this, tutorialShown ? HomeActivity.class : TutorialActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Posted, and the result set, on both branches, so listeners and a caller waiting on
        // request 123 learn of the sign-in either way.
        EventBus.getDefault().post(new UserLoggedInEvent());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSuccess(int requestCode, JSONArray resp) {

    }

    @Override
    public void onFailure(int requestCode, VolleyError e) {
        // Only a failed login closes the dialog and shows the message.
        if (requestCode == 33) {
            closeProgress();
            Utility.showToast(this, "Error occurred while Login.", 0);
        }
    }

    private void showProgress(String message) {
        // When a dialog is already showing it is kept with its old text, and the new message is
        // ignored.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.show();
    }

    private void closeProgress() {
        // Skipped once the activity is finishing.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to Facebook first, whatever its request code, before the
        // child-screen check below.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
