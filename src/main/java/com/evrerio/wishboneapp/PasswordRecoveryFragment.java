/*
 * Lets a signed-up user link account-recovery methods (phone, email, Twitter, Facebook), then
 * submits pending profile changes. The Facebook and Twitter paths both end in login(), which posts
 * the provider tokens, stores the returned auth_token under token_verifier, greys out the option
 * through disable() and then calls update(). Phone goes through an OTP activity result instead,
 * and email only switches the host's pager page. update() sends a PUT with the changed username,
 * password and email held by the host UserNameActivity, and finishes that activity on success.
 * Connection state is shared through the static SavedResponseData.session flags, and one dialog
 * field serves every progress spinner.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.TimeAgo;
import com.evrerio.wishbone.utils.TwitterUtil;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Expects its host to be a UserNameActivity: several methods cast getActivity() to it without
 * checking, so any other host would throw ClassCastException there.
 */
public class PasswordRecoveryFragment extends Fragment implements View.OnClickListener {

    static final int REQUEST_OTP = 1; // The request code

    /**
     * Bound in onCreateView. onClick tells them apart by reference, so they must be assigned
     * before any click arrives.
     */
    private View phone, email, twitter, facebook, done, skip;
    /**
     * 12dp in pixels for this screen; for example 24 pixels at density 2.0. enableButton
     * re-applies it as padding after swapping the email background.
     */
    private int twelveDP;
    /**
     * Background colours that disable() paints on each option to show it as connected.
     */
    private String phonecolor = "#72E4C3";
    private String facebookcolor = "#2E4768";
    private String twttercolor = "#00ACED";
    private String emailcolor = "#4BD242";
    /**
     * Shared by every showProgress call. A new call replaces the reference, so closeProgress only
     * dismisses the most recent dialog.
     */
    private ProgressDialog dialog;
    /**
     * Kept in a field so the dialog's own OK button can dismiss it.
     */
    private AlertDialog alert;
    /**
     * Facebook login results reach the callback registered in onCreateView only when
     * onActivityResult forwards them to this manager.
     */
    private CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout parameters are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_passwordrecovery,
                null);

        twelveDP = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
                        .getDisplayMetrics());

        callbackManager = CallbackManager.Factory.create();
        // Registered on the shared LoginManager each time the view is created. The login itself
        // starts from onClick, with this fragment as the caller.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // After login succeeds, fetches the user's id, name and email with the new
                        // access token before calling the backend.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    public void onCompleted(JSONObject object, GraphResponse response) {

                                        // Email stays empty when the user did not grant it or the
                                        // field is absent, and a parse error is ignored so the
                                        // login goes on without it.
                                        String email = "";
                                        try {
                                            if (object != null && object.has("email") && object.getString("email") != null) {
                                                email = object.getString("email");
                                            }
                                        } catch (JSONException e) {
                                        }

                                        String firstName = "";

                                        try {
                                            if (object != null && object.has("name")) {
                                                // The full display name goes out as fname, and lname
                                                // is sent as an empty string.
                                                firstName = object.getString("name");
                                            }

                                            // A missing id throws JSONException, which is only
                                            // logged, so no backend login is sent.
                                            loginWithFB(object.getString("id"), loginResult.getAccessToken().getToken(), firstName, "", email);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Limits the Graph response to the three fields read in the callback.
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        // A cancelled Facebook login only shows a toast and changes no state.
                        Toast.makeText(getActivity(), "Login Cancel",
                                Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(getActivity(), exception.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });

        phone = view.findViewById(R.id.phone);
        email = view.findViewById(R.id.email);
        twitter = view.findViewById(R.id.Twitter);
        facebook = view.findViewById(R.id.facebook);
        done = view.findViewById(R.id.txt_done);
        skip = view.findViewById(R.id.skiprecovery);
        // Shown here first; checkConnectedAccounts may hide it again when a session exists.
        skip.setVisibility(View.VISIBLE);

        phone.setOnClickListener(this);
        email.setOnClickListener(this);
        twitter.setOnClickListener(this);
        facebook.setOnClickListener(this);
        done.setOnClickListener(this);
        skip.setOnClickListener(this);

        // The Facebook option is shown only under this exact package name and is hidden under any
        // other.
        if (getActivity().getPackageName().equals("com.evrerio.wishboneapp")) {
            facebook.setVisibility(View.VISIBLE);
        } else {
            facebook.setVisibility(View.GONE);
        }

        // Runs after the views are bound, because disable() paints already-linked options through
        // them.
        checkConnectedAccounts();

        view.findViewById(R.id.imageView_back).setOnClickListener(this);
        return view;
    }

    /**
     * Marks an option as connected: it becomes unclickable, takes the given colour, shows the
     * given icon with white label text, shows its tick if the layout has one, and enables the done
     * button. A null view makes it do nothing, so calls before onCreateView are harmless.
     */
    private void disable(final View v, String colorCode, int tickmarkId,
                         int imageResourceId, int imageViewId, int textViewId) {
        if (v == null)
            return;
        v.setEnabled(false);
        v.setBackgroundColor(Color.parseColor(colorCode));
        ((ImageView) v.findViewById(imageViewId))
                .setImageResource(imageResourceId);
        ((TextView) v.findViewById(textViewId)).setTextColor(getActivity()
                .getResources().getColor(android.R.color.white));
        // The tick view is optional in the layout, so its absence is tolerated.
        if (v.findViewById(tickmarkId) != null) {
            v.findViewById(tickmarkId).setVisibility(View.VISIBLE);
        }

        changeBotomButtontoConnected();
    }

    /**
     * Undoes disable() for the email option only. It restores the bordered look, grey text and
     * hidden tick, clears the email connection flag and the email held by the activity, then moves
     * the pager to page 3, the page the email button also opens. update() calls this on status -8.
     */
    private void enableButton() {
        email.setEnabled(true);
        email.setBackgroundResource(R.drawable.border_msg_green);
        email.setPadding(twelveDP, twelveDP, twelveDP, twelveDP);
        ((ImageView) email.findViewById(R.id.emaillogo))
                .setImageResource(R.drawable.emaillogo);
        ((TextView) email.findViewById(R.id.emailtext)).setTextColor(Color
                .parseColor("#484848"));
        if (email.findViewById(R.id.tickmarkemail) != null) {
            email.findViewById(R.id.tickmarkemail).setVisibility(View.INVISIBLE);
        }

        // With no session the flag reset is skipped, but the UI is still reset.
        if (SavedResponseData.session != null)
            SavedResponseData.session.setIs_email_connected(0);
        // Clearing the email keeps update() from sending it again and keeps anyRecoverySelected()
        // from counting it.
        if (!TextUtils.isEmpty(((UserNameActivity) getActivity()).getEmail())) {
            ((UserNameActivity) getActivity()).setEmail("");
        }
        changePage(3);
    }

    /**
     * Builds the Facebook login payload and posts it through login(), using the Facebook option's
     * colours and icons for the connected state.
     */
    protected void loginWithFB(String id, String access_token, String fname,
                               String lname, String email) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("access_token", access_token);
        params.put("fbid", id);
        params.put("fname", fname);
        params.put("lname", lname);
        params.put("email", email);
        params.put("timezone", Time.getCurrentTimezone());

        // Both flags are written before the request is sent, so they stay set whatever the
        // response is.
        PreferencesManager.setValueForKey(getActivity(), "KEY_FACEBOOK_TWITTER", true);
        PreferencesManager.setValueForKey(WishboneApplicaiton.getContxt(), "KEY_SKIP", true);
        login(params,
                WishboneConstants.NetworkURLs.BASE_URLS + WishboneConstants.NetworkURLs.FACEBOOK_LOGIN, facebook, facebookcolor, R.id.tickmarkfacebook, R.drawable.facebook, R.id.facebooklogo, R.id.facebooktext);
        // Runs as soon as the request is queued, before any response arrives.
        if (SavedResponseData.session != null)
            SavedResponseData.session.setIs_facebook_connected(1);
    }

    /**
     * Does nothing once the fragment is detached. The spinner cannot be cancelled by the user, so
     * it stays until closeProgress runs.
     */
    private void showProgress(String string) {

        if (this.getActivity() == null)
            return;
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(string);
        dialog.show();
    }

    private void closeProgress() {
        // Dismisses only while the dialog is showing and the activity is attached and not
        // finishing.
        if (dialog != null && getActivity() != null && dialog.isShowing()
                && !getActivity().isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Posts a social login payload, adding the saved auth token when one exists. On any status
     * other than -1 it stores the returned auth_token, marks the given option connected through
     * disable() and runs update(). Status -1 clears the user, sends them to the login screen and
     * finishes this activity.
     */
    public void login(final JSONObject program_data, String url,
                      final View view, final String colorCode, final int tickmarkId,
                      final int imageResourceId, final int imageViewId, final int textViewId) {

        if (getActivity() == null)
            return;

        showProgress("Please wait..");

        // token_verifier holds the current auth token; a successful response here overwrites it.
        String token = PreferencesManager.getValueForKey("token_verifier");
        // With no saved token the payload goes out without auth_token.
        if (token != null) {
            try {
                program_data.put("auth_token", token);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        HeaderJsonObjRequest loginReq = new HeaderJsonObjRequest(Request.Method.POST,
                url, program_data, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {

                try {
                    if (response.has("status")) {

                        // If status cannot be read as an int it stays 0, which this branch counts
                        // as success.
                        int status = 0;
                        try {
                            status = response.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status != -1) {
                            closeProgress();
                            // Stored before update() because update() reads token_verifier for
                            // both its body and its headers.
                            PreferencesManager.setValueForKey(
                                    "token_verifier",
                                    response.getString("auth_token"));
                            disable(view, colorCode, tickmarkId,
                                    imageResourceId, imageViewId, textViewId);
                            // update() may finish the activity at once when no field has changed.
                            update();
                        } else {
                            Utility.clearuserandRedirecttoLogin(getActivity());
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the option is not disabled, so the user can tap it
                // again.
                closeProgress();

                Utility.showToast(getActivity(),
                        "Failed to connect due to some unknown error. Please try later", Toast.LENGTH_LONG);
            }
        });
        VolleyManager.getInstance().addToRequestQueue(getActivity(), loginReq);
    }

    public void setEmailAdded() {
        // Paints the email option as connected; checkConnectedAccounts also calls it.
        disable(email, emailcolor, R.id.tickmarkemail, R.drawable.email,
                R.id.emaillogo, R.id.emailtext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code so the Facebook result reaches its callback; the switch
        // below then handles this fragment's own codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Phone verification result: only a non-null number extra, together with an existing
            // session, marks the phone connected and runs update().
            case REQUEST_OTP:
                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {

                        String resultnumber = data.getStringExtra("number");

                        if (resultnumber != null && SavedResponseData.session != null) {

                            SavedResponseData.session
                                    .setIs_mobile_number_connected(1);

                            disable(phone, phonecolor, R.id.tickmarkphone,
                                    R.drawable.telephone, R.id.phonelogo,
                                    R.id.phonetext);

                            SavedResponseData.session
                                    .setIs_mobile_number_connected(1);

                            changeBotomButtontoConnected();
                            try {
                                update();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            // 301 is the request code onClick uses for SkipRecoveryActivity. On RESULT_OK the
            // pending changes are submitted.
            case 301:
                if (requestCode == 301) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (getActivity() == null)
                            return;
                        try {
                            update();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
                break;
        }
    }

    /**
     * Turns the done button dark with white text and enables it. Every path that marks an option
     * connected leads here.
     */
    private void changeBotomButtontoConnected() {
        if (getActivity() != null && done != null) {
            done.setBackgroundColor(getResources().getColor(
                    R.color.dark_background));
            done.setEnabled(true);
            ((TextView) done).setTextColor(getResources().getColor(
                    android.R.color.white));
        }
    }

    /**
     * Reads the session flags when the view is created and paints each already-linked option as
     * connected. Skip stays shown only when the session parameters allow skipping recovery; with
     * no session, skip keeps the VISIBLE state set in onCreateView.
     */
    private void checkConnectedAccounts() {
        if (SavedResponseData.session != null) {
            if (SavedResponseData.session.getIs_facebook_connected()) {
                disable(facebook, facebookcolor, R.id.tickmarkfacebook,
                        R.drawable.facebook, R.id.facebooklogo, R.id.facebooktext);
            }
            if (SavedResponseData.session.getIs_mobile_number_connected()) {
                disable(phone, phonecolor, R.id.tickmarkphone,
                        R.drawable.telephone, R.id.phonelogo, R.id.phonetext);
            }
            if (SavedResponseData.session.getIs_twitter_connected()) {
                disable(twitter, twttercolor, R.id.tickmarktwitter,
                        R.drawable.twitter, R.id.twlogo, R.id.twittertext);
            }
            if (SavedResponseData.session.is_email_connected()) {
                setEmailAdded();
            }

            if (SavedResponseData.session != null
                    && SavedResponseData.session.getParams() != null
                    && SavedResponseData.session.getParams()
                    .getSkipRecovery()) {
                skip.setVisibility(View.VISIBLE);
            } else {
                skip.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the custom error dialog. A null title leaves the layout's default heading text in
     * place.
     */
    private void showErrorAlert(String errorMsg, String titleString) {
        if (getActivity() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_error_create,
                null);
        builder.setView(dialogLayout);

        if (titleString != null) {
            TextView heading = (TextView) dialogLayout
                    .findViewById(R.id.textView_title);
            heading.setText(titleString);
        }

        TextView errorView = (TextView) dialogLayout
                .findViewById(R.id.textView_error_msg);
        TextView okbutton = (TextView) dialogLayout
                .findViewById(R.id.textview_Okay);
        okbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alert != null) {
                    alert.dismiss();
                }
            }
        });
        errorView.setText(errorMsg);

        alert = builder.create();

        alert.show();
    }

    /**
     * True when the session has any provider linked, or when the host activity holds a non-empty
     * email. With no session it returns false even if an email is set.
     */
    private boolean anyRecoverySelected() {
        if (SavedResponseData.session == null)
            return false;

        if (SavedResponseData.session.getIs_facebook_connected())
            return true;
        if (SavedResponseData.session.getIs_twitter_connected())
            return true;
        if (SavedResponseData.session.getIs_mobile_number_connected())
            return true;
        if (SavedResponseData.session.is_email_connected())
            return true;
        if (!TextUtils.isEmpty(((UserNameActivity) getActivity()).getEmail()))
            return true;

        return false;
    }

    /**
     * Second Twitter step. It exchanges the verifier from the callback URL for an access token off
     * the main thread, saves the token and secret, and builds the payload that onPostExecute posts
     * through login().
     */
    class TwitterGetAccessTokenTask extends
            AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPostExecute closes this spinner before login() opens its own, so only one dialog
            // is tracked at a time.
            showProgress("Fetching info");
        }

        @Override
        protected void onPostExecute(final JSONObject params) {
            closeProgress();
            if (params == null)
                return;
            login(params,
                    WishboneConstants.NetworkURLs.BASE_URLS + "/users/twitterlogin",
                    twitter, twttercolor, R.id.tickmarktwitter,
                    R.drawable.twitter, R.id.twlogo, R.id.twittertext);
            // Runs only when doInBackground returned a payload and a session exists.
            if (SavedResponseData.session != null)
                SavedResponseData.session.setIs_twitter_connected(1);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The request token comes from TwitterUtil for the same callback URL as the first step
            // and is paired with the verifier in params[0].
            Twitter twitter = TwitterUtil.getInstance().getTwitter();
            RequestToken reqToke = TwitterUtil
                    .getInstance()
                    .getRequestToken(
                            WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_RECOVERY);
            try {
                AccessToken accessToken = twitter.getOAuthAccessToken(
                        reqToke, params[0]);

                // Token and secret are saved in preferences before the login payload is built.
                PreferencesManager.setValueForKey("TWITTER_OAUTH_TOKEN",
                        accessToken.getToken());
                PreferencesManager.setValueForKey(
                        "TWITTER_OAUTH_TOKEN_SECRET",
                        accessToken.getTokenSecret());

                JSONObject paramsObject = new JSONObject();
                // Concatenated with an empty string so the id is sent as a JSON string.
                paramsObject.put("twitter_id", twitter.getId() + "");
                paramsObject.put("twitter_access_token",
                        accessToken.getToken());
                paramsObject.put("twitter_access_secret",
                        accessToken.getTokenSecret());
                paramsObject.put("email", " ");
                paramsObject.put("timezone", Time.getCurrentTimezone());
                paramsObject.put("fname", twitter.getScreenName());

                return paramsObject;
            } catch (TwitterException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Null is returned on any Twitter or JSON failure. onPostExecute then skips login.
            return null;
        }
    }

    /**
     * First Twitter step: gets a request token in the background and opens its authentication URL
     * in a browser. The browser returns through the callback URL, which initControl expects to
     * receive through onNewIntent.
     */
    class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait..");
        }

        @Override
        protected void onPostExecute(RequestToken reqToken) {
            closeProgress();
            // A null token or a detached fragment means nothing is opened and no message is shown.
            if (reqToken != null && getActivity() != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(reqToken.getAuthenticationURL()));
                startActivity(i);
            }
        }

        @Override
        protected RequestToken doInBackground(String... params) {
            return TwitterUtil.getInstance().getRequestToken(WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_RECOVERY);
        }
    }

    private void recoverToTwitter() {
        new TwitterAuthenticateTask().execute();
    }

    /**
     * Entry point for the host to pass in the Twitter callback intent, since a Fragment has no
     * onNewIntent callback of its own.
     */
    public void onNewIntent(Intent intent) {
        initControl(intent);
    }

    private void initControl(Intent intent) {
        final Uri uri = intent.getData();
        // Accepts only URLs that start with the recovery callback prefix and not with the denied
        // prefix, so a cancelled authorisation starts nothing.
        if (uri != null && getActivity() != null && uri.toString().startsWith(WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_RECOVERY) && !uri.toString().startsWith(WishboneConstants.NetworkIOConstants.TWITTER_CALLBACK_URL_RECOVERY_DENIED)) {
            getActivity().setIntent(intent);
            // The verifier from the query string is handed to the access-token task.
            final String verifier = uri.getQueryParameter("oauth_verifier");
            new TwitterGetAccessTokenTask().execute(verifier);
        }
    }

    /**
     * Moves the host's pager only when the host is a UserNameActivity; otherwise it does nothing.
     */
    private void changePage(int i) {
        if (getActivity() == null)
            return;

        if (getActivity() instanceof UserNameActivity) {
            ((UserNameActivity) getActivity()).setPagerCurrentItem(i);
        }
    }

    /**
     * Routes clicks by view reference. Each recovery option logs an analytics event before it
     * starts.
     */
    @Override
    public void onClick(View v) {
        if (v == twitter) {
            Utility.sendFlurryEvents("Choose Twitter Recovery");
            recoverToTwitter();
        } else if (v == email) {
            Utility.sendFlurryEvents("Choose Email Recovery");
            changePage(3);
        } else if (v == facebook) {
            Utility.sendFlurryEvents("Choose Facebook Recovery");
            // Passing the fragment sends the Facebook result back to this fragment's
            // onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "email"));

        } else if (v == phone) {
            Utility.sendFlurryEvents("Choose Phone Recovery");
            startActivityForResult(new Intent(getActivity(),
                            MobileOTPActivity.class),
                    REQUEST_OTP);

        } else if (v == done) {
            // With something selected, done submits the changes. Otherwise it warns only when skip
            // is hidden, and does nothing when skip is visible.
            if (anyRecoverySelected()) {
                try {
                    update();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (skip.getVisibility() != View.VISIBLE) {
                    showErrorAlert(
                            "Please select atleast one recovery mode to proceed further.",
                            "Alert");
                    return;
                }

            }
        } else if (v == skip) {
            // The result returns as request code 301 in onActivityResult.
            startActivityForResult(new Intent(getActivity(),
                    SkipRecoveryActivity.class), 301);
            getActivity().overridePendingTransition(
                    R.anim.animationactivity_slideinup,
                    R.anim.animationactivity_stay);
        } else if (v.getId() == R.id.imageView_back) {
            // Handed to the host's own back handling.
            if (getActivity() == null)
                return;
            ((UserNameActivity) getActivity()).onBackPressed();
        }
    }

    public void update() throws JSONException {
        if (getActivity() == null)
            return;

        showProgress("Please wait");
        JSONObject params = new JSONObject();
        params.put("auth_token",
                PreferencesManager.getValueForKey("token_verifier"));
        boolean any = false;
        if (!((UserNameActivity) getActivity()).getCurrentUserName().equals(
                ((UserNameActivity) getActivity()).getusername())) {
            params.put("username",
                    ((UserNameActivity) getActivity()).getCurrentUserName());
            any = true;
        }
        if (!TextUtils.isEmpty(((UserNameActivity) getActivity()).getpassword())) {
            params.put("password",
                    ((UserNameActivity) getActivity()).getpassword());
            any = true;
        }
        if (!TextUtils.isEmpty(((UserNameActivity) getActivity()).getEmail())) {
            params.put("email", ((UserNameActivity) getActivity()).getEmail());
            any = true;
        }
        if (!any) {
            closeProgress();

            if (getActivity() != null)
                getActivity().finish();
            return;
        }

        final String URL = WishboneConstants.NetworkURLs.BASE_URLS + "/v2/users/update";
        HeaderJsonObjRequest req = new HeaderJsonObjRequest(
                Request.Method.PUT, URL, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        closeProgress();
                        if (getActivity() == null)
                            return;
                        try {
                            // 999 stands for a response that has no status field.
                            int status = 999;
                            if (response.has("status")) {
                                status = response.getInt("status");
                            }
                            // The host gets RESULT_OK with the current username in the username
                            // extra. The code after finish() still runs, because finish only
                            // schedules the close.
                            if (status == 1) {// OK
                                Utility.sendFlurryEvents("Username Creation Success");
                                PreferencesManager.setValueForKey(getActivity(), "KEY_LOGIN_username", true);
                                Intent intent = new Intent();
                                intent.putExtra("username", ((UserNameActivity) getActivity()).getCurrentUserName());
                                getActivity().setResult(
                                        Activity.RESULT_OK, intent);
                                getActivity().finish();
                                PreferencesManager.setValueForKey(WishboneApplicaiton.getContxt(), "real_user", true);
                                HomeActivity.forcerefresh = true;
                                // Sends the sign-up event with the recorded method and the days
                                // since the stored sign-up time, or an empty string when no time
                                // is stored.
                                Utility.sendSigninEvents("Sign Up", PreferencesManager.getValueForKey("methodsignup"), !TextUtils.isEmpty(PreferencesManager.getValueForKey("signupdate")) ? TimeAgo.daysAgo(Long.parseLong(PreferencesManager.getValueForKey("signupdate"))) : "");

                                // Session configuration takes precedence over the globally configured parameters
                                WBSessionManager.Configuration configuration;
                                if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null) {
                                    configuration = SavedResponseData.session.getParams();
                                } else {
                                    configuration = SavedResponseData.configureParams;
                                }
                                if (configuration != null && configuration.getShowContactsShareScreenPostRegistration()) {
                                    Utility.inviteFriends(
                                            getActivity(),
                                            getString(R.string.download_link_hamburger),
                                            "postRegistration1");
                                }
                            } else if (status == 999) {
                                showErrorAlert("Unknown Error", "Alert");
                            } else if (status != -1) {
                                // Status -8 also resets the email option through enableButton and
                                // returns the pager to page 3.
                                if (status == -8) {
                                    String message = response.has("message") ? response.getString("message") : "Unknown failure";
                                    showErrorAlert(message, "Alert");
                                    enableButton();
                                } else {
                                    String message = response.has("message") ? response.getString("message") : "Unknown failure";
                                    showErrorAlert(message, "Alert");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgress();
                if (getActivity() == null)
                    return;
                Utility.showToast(getActivity(),
                        "Error occurred while updating.", Toast.LENGTH_LONG);

            }
        }) {

            // Both headers read token_verifier at send time. The hash covers the URL, the token
            // and the JSON body text, so it has to be built from the same params the request
            // sends.
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                final String authTokion = PreferencesManager
                        .getValueForKey("token_verifier");
                hashMap.put("authtoken", authTokion);
                hashMap.put("hash", Utility.generateHash(URL, authTokion, params.toString()));
                return hashMap;
            }
        };
        VolleyManager.getInstance().addToRequestQueue(
                WishboneApplicaiton.getContxt(), req);
    }
}
