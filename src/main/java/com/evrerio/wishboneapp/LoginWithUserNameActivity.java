/*
 * Presents a sign-in screen that offers username/password, Facebook and Twitter login, sends each
 * to the backend through WebServiceManager, and routes the user onward after success.
 * Username/password goes through basicauthlogin with request ID API_REQUESTID_GET_LOGIN. Both
 * social paths build a JSON body and hand it to login(JSONObject, String), which attaches the
 * advertising ID and sends it under request ID 33. Twitter login spans two threads:
 * TwitterAuthenticateTask opens the browser authentication page, and the callback URI comes back
 * through onNewIntent, which starts TwitterGetAccessTokenTask. Results return through the
 * WebServiceCallback methods, which dispatch on request ID. The shared progress dialog is opened
 * before each request and closed in those callbacks.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.events.UserLoggedInEvent;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.AdvertisingIdClient;
import com.evrerio.wishbone.utils.PermanentPreferences;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.TimeAgo;
import com.evrerio.wishbone.utils.TwitterUtil;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class LoginWithUserNameActivity extends Activity implements
        View.OnClickListener, WebServiceCallback {

    private EditText edittextemail;
    private EditText edittextpassword;
    private TextView txtSet;
    private TextView forgotTextView;
    private WebServiceManager webServiceManager;

    /**
     * Receives Facebook login results; onActivityResult forwards to it, and without that
     * forwarding the callback registered on the LoginButton is never invoked.
     */
    private CallbackManager callbackManager;
    /**
     * Elapsed-realtime stamp of the last handled click, used by onClick to drop clicks that come
     * less than a second apart.
     */
    private long mLastClickTime = 0;
    /**
     * Most recent error dialog, kept so that its OK handler can dismiss it.
     */
    private AlertDialog alert;
    private String email = "";
    /**
     * The single progress dialog shared by every login path; showProgress never builds a second
     * one while this one is showing.
     */
    private ProgressDialog dialog;
    /**
     * Forwarded to UserNameActivity so that screen gets the same flag.
     */
    private boolean showcross = false;
    private View loginfb;
    private View logintw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook SDK and its callback manager are set up before setContentView inflates the
        // layout holding the Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginwithusername);
        webServiceManager = new WebServiceManager();

        // Only the presence of the extra matters; its value is never read, so even an extra set to
        // false makes showcross true.
        if (getIntent().hasExtra("showcross")) {
            showcross = getIntent().hasExtra("showcross");
        }

        loginfb = findViewById(R.id.loginfb);
        logintw = findViewById(R.id.loginTwitter);
        loginfb.setOnClickListener(this);
        logintw.setOnClickListener(this);
        loginfb.setOnTouchListener(new PressedStateOnTouchListener(loginfb.getAlpha()));
        logintw.setOnTouchListener(new PressedStateOnTouchListener(logintw.getAlpha()));
        findViewById(R.id.txt_set1).setOnClickListener(this);
        // configureParams is shared static state. When no configuration has been loaded yet, a
        // default Configuration is stored so the checks below and in afterTextChanged have an
        // object to query.
        if(SavedResponseData.configureParams==null){
            SavedResponseData.configureParams =new WBSessionManager.Configuration();
        }
        // With social login enabled, the Facebook and Twitter buttons and the "or" divider are
        // shown and txt_set1 is hidden, so submission goes through txtSet, which the password
        // watcher reveals. Otherwise txt_set1 is the only submit control.
        if (SavedResponseData.configureParams.isShowFBTwitterOnLoginScreenAndroid()) {
            loginfb.setVisibility(View.VISIBLE);

            // For this one package name, the Facebook button stays hidden even when social login
            // is enabled; Twitter is still offered.
            if(getPackageName().equals("com.evrerio.slingshot")){
                loginfb.setVisibility(View.GONE);
            }
            logintw.setVisibility(View.VISIBLE);
            findViewById(R.id.txt_or).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_set1).setVisibility(View.GONE);

        } else {
            loginfb.setVisibility(View.GONE);
            logintw.setVisibility(View.GONE);
            findViewById(R.id.txt_or).setVisibility(View.GONE);
            findViewById(R.id.txt_set1).setVisibility(View.VISIBLE);
        }
        // This button is driven indirectly: a click on loginfb calls performClick on it. It asks
        // only for the email read permission and suppresses the tooltip.
        LoginButton loginButton = (LoginButton) findViewById(R.id.fb_login_button);
        loginButton.setToolTipMode(LoginButton.ToolTipMode.NEVER_DISPLAY);
        loginButton.setReadPermissions(Arrays.asList("email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // A successful Facebook login is followed by a Graph "me" request for id, name and
                // email, whose result feeds loginWithFB together with the Facebook access token.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // Email stays empty when the user withheld it or the field is
                                // absent, and a JSON error here is swallowed, so login still
                                // proceeds without an email.
                                String email = "";
                                try {
                                    if (object != null && object.has("email") && object.getString("email")!=null) {
                                        email = object.getString("email");
                                    }
                                } catch (JSONException j) {
                                }
                                try {
                                    String firstname = "";
                                    if (object != null && object.has("name")) {
                                        firstname = object.getString("name");
                                    }
                                    // The id is read without a has-check; if it is missing, the
                                    // JSONException is printed and no backend login is attempted.
                                    String fbid = object.getString("id");
                                    // The Graph request returns only the full "name", so it goes
                                    // in as the first name and the last name is sent empty.
                                    loginWithFB(fbid, loginResult.getAccessToken().getToken(), firstname, "", email);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();

            }

            // Cancellation and errors are ignored: the user sees no message and no dialog is
            // opened.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        edittextemail = (EditText) findViewById(R.id.edittextusername);
        edittextpassword = (EditText) findViewById(R.id.edittextconfirmpassword);

        forgotTextView = (TextView) findViewById(R.id.txt_forgotPassword);
        edittextpassword.setHint("Password");
        // The hint mentions email only when sign-up is enabled in the configuration.
        if(SavedResponseData.configureParams!=null&&SavedResponseData.configureParams.isShowSignUpEnable()){
            edittextemail.setHint("Email or Username");
        }else{
            edittextemail.setHint("Username");
        }

        txtSet = (TextView) findViewById(R.id.txt_set);
        txtSet.setOnClickListener(this);
        txtSet.setOnTouchListener(new PressedStateOnTouchListener(txtSet.getAlpha()));
        txtSet.setVisibility(View.GONE);
        forgotTextView.setOnClickListener(this);
        findViewById(R.id.imageView_back).setOnClickListener(this);

        // The watcher only toggles txtSet. It acts only when social login is shown, so with social
        // login off txtSet stays hidden for good.
        edittextpassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(SavedResponseData.configureParams.isShowFBTwitterOnLoginScreenAndroid()){
                    if (s == null || TextUtils.isEmpty(s)) {
                        txtSet.setVisibility(View.GONE);
                    } else {
                        if (txtSet.getVisibility() != View.VISIBLE) {
                            txtSet.setVisibility(View.VISIBLE);
                        }
                    }

                }

            }
        });
    }

    /**
     * Sets KEY_FACEBOOK_TWITTER, which makes login() attach a stored token_verifier as auth_token,
     * plus KEY_SKIP and the "Facebook" sign-up method. JSONException propagates to the Graph
     * callback, which prints it.
     */
    protected void loginWithFB(String fbid, String fb_access_token, String fname, String lname, String email2) throws JSONException {
        final JSONObject inJson = new JSONObject();
        inJson.put("access_token", fb_access_token);
        inJson.put("fbid", fbid);
        inJson.put("fname", fname);
        inJson.put("lname", lname);
        inJson.put("email", email2);
        inJson.put("timezone", Time.getCurrentTimezone());
        PreferencesManager.setValueForKey(this, "KEY_FACEBOOK_TWITTER", true);
        PreferencesManager.setValueForKey(this, "KEY_SKIP", true);
        PreferencesManager.setValueForKey("methodsignup", "Facebook");
        String url = WishboneConstants.NetworkURLs.BASE_URLS + WishboneConstants.NetworkURLs.FACEBOOK_LOGIN;
        login(inJson, url);
    }

    /**
     * The advertising ID lookup blocks, so it runs on a worker thread; the web call itself is then
     * made from the UI thread. A failed ID lookup is printed and the request is sent without an
     * ID; any other failure is only printed: no request is sent and the progress dialog stays open.
     */
    public void login(final JSONObject request, final String url) {
        // If a dialog is already showing, for example the Twitter "Fetching info" one, this is a
        // no-op and the existing message stays.
        showProgress("Signing in..");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String adId = null;
                    try {
                        adId = AdvertisingIdClient.getAdvertisingIdInfo(LoginWithUserNameActivity.this).getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The ID is persisted only when non-empty. For a null ID, org.json's put
                    // removes the key rather than storing null, so no google_advertiser_id field
                    // is sent.
                    if (!TextUtils.isEmpty(adId)) {
                        PermanentPreferences.setValueForKey("google_ad_id", adId);
                    }
                    request.put("google_advertiser_id", adId);
                    // The request object is filled on the worker thread and only then handed to
                    // the UI thread, which adds the token and sends the call.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // auth_token is added only for social logins, and only when a
                            // token_verifier from an earlier login is stored.
                            if (PreferencesManager.getBooleanValueForKey(LoginWithUserNameActivity.this, "KEY_FACEBOOK_TWITTER")) {
                                String authToken = PreferencesManager.getValueForKey("token_verifier");
                                if (authToken != null) {
                                    try {
                                        request.put("auth_token", authToken);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Request ID 33 marks social login: onSuccess routes it to
                            // onSuccesslogin, and onFailure shows a generic error.
                            webServiceManager.login(url, request, 33, LoginWithUserNameActivity.this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Debounce: a click less than 1000 ms after the last handled one is dropped. With a
        // handled click at 5000, a click at 5600 is ignored and one at 6100 is handled. The
        // blank-field returns below skip the timestamp update, so a corrected retry is not
        // throttled.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // Either submit control triggers username login: txtSet when social login is shown,
        // txt_set1 otherwise.
        if (v == txtSet || v.getId() == R.id.txt_set1) {
            // Only emptiness is checked; whitespace-only input passes and is sent as typed.
            if (edittextemail == null || edittextemail.getText().toString().isEmpty()) {
                Utility.showToast(this, "Email can not be blank", 0);
                YoYo.with(Techniques.RubberBand).duration(300L).playOn(edittextemail);
                return;
            }
            if (edittextpassword == null || edittextpassword.getText().toString().isEmpty()) {
                Utility.showToast(this, "Password can not be blank", 0);
                YoYo.with(Techniques.RubberBand).duration(300L).playOn(edittextpassword);
                return;
            }
            try {
                String userEnteredEmail = edittextemail.getText().toString();
                String userEnteredPassword = edittextpassword.getText().toString();
                login(userEnteredEmail, userEnteredPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == forgotTextView) {
            startActivity(new Intent(this, ForgotPasswordActivity.class));
        } else if (v.getId() == R.id.imageView_back) {
            finish();
        } else if (v == loginfb) {
            // The visible button proxies to the SDK LoginButton, so the SDK flow and the callback
            // registered in onCreate handle the result.
            LoginButton loginButton = (LoginButton) findViewById(R.id.fb_login_button);
            loginButton.performClick();
        } else if (v == logintw) {
            logInToTwitter();
        }

        mLastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * When TWITTER_IS_LOGGED_IN is already true, the click does nothing.
     */
    private void logInToTwitter() {
        boolean isLoggedIn = PreferencesManager.getBooleanValueForKey(LoginWithUserNameActivity.this, "TWITTER_IS_LOGGED_IN");

        if (!isLoggedIn) {
            new TwitterAuthenticateTask().start();
        }
    }

    /**
     * Exchanges the OAuth verifier from the Twitter callback for an access token
     * and logs in with the Twitter account.
     */
    class TwitterGetAccessTokenTask extends Thread {

        /**
         * Taken from the oauth_verifier query parameter of the callback URI; it is null when that
         * parameter is absent.
         */
        String verifier;

        public TwitterGetAccessTokenTask(String verifier) {
            this.verifier = verifier;
        }

        @Override
        public void run() {
            // Twitter calls run on this thread; every UI change is posted through runOnUiThread.
            super.run();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress("Fetching info");
                }
            });

            // Twitter object
            final Twitter twitter = TwitterUtil.getInstance().getTwitter();

            // The exchange pairs the verifier with a request token from TwitterUtil, obtained with
            // the same callback URL that TwitterAuthenticateTask used.
            RequestToken requestToken = TwitterUtil.getInstance().getRequestToken(
                    WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_LOGIN_WITHUSERNAME);

            try {

                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

                // The Twitter token and secret are stored in preferences before the backend login
                // is attempted.
                PreferencesManager.setValueForKey("TWITTER_OAUTH_TOKEN", accessToken.getToken());
                PreferencesManager.setValueForKey("TWITTER_OAUTH_TOKEN_SECRET", accessToken.getTokenSecret());

                final JSONObject twitterLoginObject = new JSONObject();
                twitterLoginObject.put("twitter_id", String.valueOf(twitter.getId()));
                twitterLoginObject.put("twitter_access_token", accessToken.getToken());
                twitterLoginObject.put("twitter_access_secret", accessToken.getTokenSecret());
                // Email is sent as a single space, and the Twitter screen name fills the
                // first-name field.
                twitterLoginObject.put("email", " ");
                twitterLoginObject.put("timezone", Time.getCurrentTimezone());
                twitterLoginObject.put("fname", twitter.getScreenName());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PreferencesManager.setValueForKey(LoginWithUserNameActivity.this, "KEY_FACEBOOK_TWITTER", true);
                        PreferencesManager.setValueForKey(LoginWithUserNameActivity.this, "KEY_SKIP", true);
                        PreferencesManager.setValueForKey("methodsignup", "Twitter");
                        // Posted to the UI thread because login() shows the dialog and starts its
                        // own thread; the "Fetching info" dialog is still up, so login() keeps it.
                        login(twitterLoginObject, WishboneConstants.NetworkURLs.BASE_URLS + "/users/twitterlogin");
                    }
                });

            } catch (TwitterException e) {
                // On a Twitter failure the dialog is closed and no message is shown; a
                // JSONException below is only printed and leaves the dialog open.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgress();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     *
     * Fetches a request token and opens the Twitter authentication page
     *
     */
    class TwitterAuthenticateTask extends Thread {

        @Override
        public void run() {
            super.run();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress("Please wait..");
                }
            });

            // Obtained on this worker thread, between the two UI posts that open and close the
            // wait dialog.
            final RequestToken requestToken = TwitterUtil.getInstance().getRequestToken(WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_LOGIN_WITHUSERNAME);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgress();
                    // With a null token the dialog simply closes and nothing else happens.
                    if (requestToken != null) {
                        String authenticationURL = requestToken.getAuthenticationURL();
                        // Opens the authentication page in a browser; the outcome returns as a
                        // callback URI delivered to onNewIntent.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authenticationURL));
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The Twitter callback reaches this running activity as a new intent, and its URI is
        // handled here.
        initControl(intent);
        super.onNewIntent(intent);
    }

    /**
     * Handles the Twitter callback URI and, unless access was denied, fetches the access token.
     *
     * @param intent
     */
    private void initControl(Intent intent) {
        Uri uri = intent.getData();
        // Only URIs with the callback prefix are handled. The denied check is nested, so it
        // matters only for a denied URL that also starts with the callback prefix; on denial
        // nothing happens, not even a message.
        if (uri != null && uri.toString().startsWith(WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_LOGIN_WITHUSERNAME)) {
            if(uri.toString().startsWith(WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_LOGINWITHUSERNAME_DENIED)){
                return;
            }
            // Stored so that later getIntent calls return the callback intent rather than the
            // original launch intent.
            setIntent(intent);
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            new TwitterGetAccessTokenTask(oauthVerifier).start();
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * String and array responses are not used by this screen.
     */
    @Override
    public void onSuccess(int requestCode, String resp) {

    }

    @Override
    public void onSuccess(int requestCode, JSONObject resp) {
        // Username login goes to onSuccessLoginUsername. Social login goes to onSuccesslogin,
        // after which the dialog is closed; closeProgress skips this when onSuccesslogin has
        // already finished the activity.
        if (requestCode == WebServiceRequestIDs.API_REQUESTID_GET_LOGIN) {
            onSuccessLoginUsername(resp);
        } else if (requestCode == 33) {
            onSuccesslogin(resp);
            closeProgress();
        }
    }

    private void onSuccesslogin(JSONObject resp) {
        try {
            // Preferences are cleared through PreferencesManager before the values from this
            // response are written.
            PreferencesManager.clearPreferences(this);
            String usernameAutoGenerated = "";
            boolean check = false;
            if(resp.has("usernameAutoGenerated")){
                usernameAutoGenerated =resp.getString("usernameAutoGenerated");
            }
            if (resp.has("androidChooseUsername")) {
                if (resp.getString("androidChooseUsername").equals("1")) {// if androidChooseUsername is equal to 1 make it true
                    check = true;
                }
            }
            String username="";
            if(resp.has("username")){
                username =resp.getString("username");
            }
            // Without a status key nothing below runs: no navigation, no token stored. A
            // non-integer status is printed and left at 0, which counts as success. Only -1 clears
            // the user and redirects to login.
            int status = 0;
            if(resp.has("status")){
                try {
                    status = resp.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status != -1) {
                    if (resp.has("created_at")){
                        final long signupDate = resp.getLong("created_at");
                        PreferencesManager.setValueForKey("signupdate", signupDate + "");
                    }
                    // finish() only schedules teardown, so the navigation and preference writes
                    // below still run.
                    closeProgress();
                    setResult(RESULT_OK);
                    finish();
                    if(resp.has("uid")){
                        String uid =resp.getString("uid");
                        if(uid!=null){
                            PreferencesManager.setValueForKey("uidofuser", uid);
                        }
                    }
                    // The username screen opens only when androidChooseUsername is "1" and either
                    // usernameAutoGenerated is "1" or no username came back. For example,
                    // androidChooseUsername "1", usernameAutoGenerated "0" and username "bob" lead
                    // to startTutorialActivity.
                    if (check) {
                        if(!TextUtils.isEmpty(usernameAutoGenerated)&&usernameAutoGenerated.equals("1")){
                            startUserNameActivty(username);
                        }else if(TextUtils.isEmpty(username)){
                            startUserNameActivty(username);
                        }else{
                            startTutorialActivity();
                        }
                    } else {
                        startTutorialActivity();
                    }

                    // A missing auth_token throws here after navigation has started; the exception
                    // is printed, and neither the token nor UserLoggedInEvent is recorded.
                    PreferencesManager.setValueForKey("token_verifier", resp.getString("auth_token"));
                    EventBus.getDefault().post(new UserLoggedInEvent());

                } else {
                    Utility.clearuserandRedirecttoLogin(this);
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces username selection, prefilling the username the backend returned and passing an empty
     * email.
     */
    private void startUserNameActivty(String usernameAutoGenerated) {
        Intent inew = new Intent(LoginWithUserNameActivity.this, UserNameActivity.class);
        inew.putExtra("setForceUserName", true);// set boolean to true
        inew.putExtra("username",usernameAutoGenerated);
        inew.putExtra("email", "");
        if (showcross) {
            inew.putExtra("showcross", showcross);
        }
        startActivity(inew);//start activity
    }

    /**
     * Goes to Home when the tutorial_shown flag in the package-named shared preferences is set,
     * and to the tutorial otherwise. NEW_TASK with CLEAR_TASK discards the existing back stack.
     */
    private void startTutorialActivity() {
        Utility.hideKeyboard(LoginWithUserNameActivity.this, edittextpassword);
        Intent intent = null;
        if (LoginWithUserNameActivity.this.getSharedPreferences(getString(R.string.package_name), 0).getBoolean("tutorial_shown", false)) {
            intent = new Intent(LoginWithUserNameActivity.this, HomeActivity.class);

        } else {
            intent = new Intent(LoginWithUserNameActivity.this, TutorialActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    //----------------------------------------on success because of username and password login
    private void onSuccessLoginUsername(JSONObject resp) {
        closeProgress();
        try {
            // Success is judged by the presence of "token", not by the HTTP status; a response
            // without it shows the invalid-credentials alert.
            if (resp.has("token")) {
                PreferencesManager.setValueForKey("token_verifier", resp.getString("token"));
                PreferencesManager.setValueForKey("uidofuser", resp.optString("uid", null));
                PreferencesManager.setValueForKey(this, "KEY_LOGIN_username", true);
                PreferencesManager.setValueForKey(this, "KEY_SKIP", true);
                PreferencesManager.setValueForKey("signupdate", "" + SystemClock.currentThreadTimeMillis());
                // The third event argument is the days since signupdate as computed by TimeAgo, or
                // empty when no signupdate is stored.
                Utility.sendSigninEvents("Sign In",PreferencesManager.getValueForKey("methodsignup"),
                        ((PreferencesManager.getValueForKey("signupdate") == null || PreferencesManager.getValueForKey("signupdate").isEmpty())
                                ? "" : TimeAgo.daysAgo(Long.parseLong(PreferencesManager.getValueForKey("signupdate")))));
                Utility.hideKeyboard(LoginWithUserNameActivity.this, edittextpassword);
                Intent intent = null;
                if (LoginWithUserNameActivity.this.getSharedPreferences(getString(R.string.package_name), 0).getBoolean("tutorial_shown", false)) {
                    intent = new Intent(LoginWithUserNameActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent = new Intent(LoginWithUserNameActivity.this, TutorialActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                // The result is set after the next screen starts, and the activity then finishes.
                setResult(RESULT_OK);
                finish();
            } else {
                showErrorAlert("Invalid Username / Password", "Alert!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(final int requestCode, final JSONArray resp) {

    }


    @Override
    public void onFailure(int requestCode, final VolleyError e) {
        // Username/password failures (51) are told apart by cause; social login failures (33)
        // close the progress dialog and show a generic error.
        if (requestCode == WebServiceRequestIDs.API_REQUESTID_GET_LOGIN) {
            closeProgress();
            // A 401 means bad credentials. The IOException message checked next is treated the
            // same way, and any other failure gets a generic toast.
            if (e != null && e.networkResponse != null && e.networkResponse.statusCode == 401) {
                showErrorAlert("Invalid Username / Password", "Alert!");
            } else if (e != null && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                showErrorAlert("Invalid Username / Password", "Alert!");
            } else {
                Utility.showToast(this, "Error occurred while Login.", 0);
            }
        } else if (requestCode == 33) {
            closeProgress();
            Utility.showToast(this, "Error occurred while Login.", 0);
        }
    }

    /**
     * A no-op while a dialog is showing, so the message stays unchanged. The dialog cannot be
     * cancelled by the user and closes only through closeProgress.
     */
    private void showProgress(String message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Dismissal is skipped while the activity is finishing.
     */
    private void closeProgress() {
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sends the credentials through basicauthlogin under API_REQUESTID_GET_LOGIN; the reply
     * arrives in onSuccessLoginUsername or onFailure.
     */
    private void login(String username, String password) throws JSONException {
        showProgress("Please wait");
        final JSONObject in = new JSONObject();
        in.put("username", username);
        in.put("password", password);

        final String url = WishboneConstants.NetworkURLs.BASE_URLS + "/v2/authorise/usernamelogin";
        webServiceManager.basicauthlogin(in, WebServiceRequestIDs.API_REQUESTID_GET_LOGIN, this);
    }

    /**
     * Builds a custom-layout error dialog with an optional title. The alert field is overwritten
     * on each call, so the OK handler dismisses the dialog most recently stored there.
     */
    private void showErrorAlert(final String message, final String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(
                R.layout.dialog_error_create, null);
        builder.setView(dialogView);
        if (title != null) {
            final TextView titleText = (TextView) dialogView
                    .findViewById(R.id.textView_title);
            titleText.setText(title);
        }
        TextView errorTextView = (TextView) dialogView.findViewById(R.id.textView_error_msg);
        TextView okText = (TextView) dialogView.findViewById(R.id.textview_Okay);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alert != null) {
                    alert.dismiss();
                }
            }
        });
        errorTextView.setText(message);
        alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results arrive as activity results and reach the LoginButton callback
        // only through this forwarding.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }
}
