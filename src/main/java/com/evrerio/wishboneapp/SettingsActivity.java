/*
 * Settings screen that reads the user's profile from the launching intent and routes each tapped
 * row to another screen, an email draft or a server call. The network actions share one progress
 * dialog: showProgress runs before a request is queued, and closeProgress runs in its listeners.
 * Logout branches: a user with neither the real_user nor the KEY_FACEBOOK_TWITTER flag is sent to
 * a login screen. A signed-in user confirms, the server logout runs, and local state and
 * third-party sessions are cleared before the app restarts at LoginActivity. Restoring purchases
 * chains into a session refresh that replaces the shared SavedResponseData.session.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.StickerManager;
import com.evrerio.wishbone.utils.TwitterUtil;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.dataManagers.ProfileManager;

import io.branch.referral.Branch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity implements View.OnClickListener {
    /**
     * Intent key holding the profile as Gson JSON. getMyProfiledata writes the same key as a
     * literal when it starts EditProfileActivity.
     */
    public static final String EXTRA_DATA = "data_extra";
    private TextView mTextViewDone,mTextViewShareWithFriend;
    private TextView mTextViewLogout,mTextViewAboutWishbone,mTextViewContactUs,mTextViewEditProfile,mTextViewChangePassword,
    mTextViewRestorePurchases;
    private ProgressDialog dialog;
    private UserProfile profileData;

    private AlertDialog alert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        init();
    }

    private void init() {
        Intent intent=getIntent();
        String stringExtra = intent.getStringExtra(EXTRA_DATA);
        // Gson returns null for a null string, so profileData is null when the extra is missing;
        // logout checks for that before reading the mobile number.
        profileData =new Gson().fromJson(stringExtra, UserProfile.class);

        mTextViewEditProfile = (TextView) findViewById(R.id.tv_edit_profile);
        mTextViewEditProfile.setOnClickListener(this);

        mTextViewChangePassword = (TextView) findViewById(R.id.tv_change_password);
        mTextViewChangePassword.setOnClickListener(this);

        mTextViewAboutWishbone = (TextView) findViewById(R.id.tv_about_wishbone);
        mTextViewAboutWishbone.setOnClickListener(this);

        mTextViewContactUs = (TextView) findViewById(R.id.tv_contact_us);
        mTextViewContactUs.setOnClickListener(this);

        mTextViewRestorePurchases=(TextView) findViewById(R.id.tv_restore_purchase);
        mTextViewRestorePurchases.setOnClickListener(this);

        mTextViewLogout = (TextView) findViewById(R.id.tv_logout);
        mTextViewLogout.setOnClickListener(this);


        mTextViewDone = (TextView) findViewById(R.id.tv_done);
        mTextViewDone.setOnClickListener(this);
        mTextViewDone.setOnTouchListener(new PressedStateOnTouchListener(mTextViewDone.getAlpha()));


        mTextViewShareWithFriend = (TextView) findViewById(R.id.tv_sharewithfriend);
        mTextViewShareWithFriend.setOnClickListener(this);
        mTextViewShareWithFriend.setOnTouchListener(new PressedStateOnTouchListener(mTextViewShareWithFriend.getAlpha()));

        // The change-password row shows only when a session is loaded and reports that a password
        // is set. A missing session or an account without a password hides it.
        if(SavedResponseData.session!=null&&SavedResponseData.session.getIs_password_set()) {
            mTextViewChangePassword.setVisibility(View.VISIBLE);
        }else {
            mTextViewChangePassword.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                finish();
                break;
            case R.id.tv_logout:
                logout();
                break;
            case R.id.tv_about_wishbone:
                showAboutWishboneScreen();
                break;
            case R.id.tv_contact_us:
                showContactUsScreen();
                break;

            case R.id.tv_edit_profile:
                // A JSONException while building the request is only printed, and the tap has no
                // other effect.
                try {
                    getMyProfiledata();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_change_password:
                showChangePasswordScreen();
                break;
                case R.id.tv_restore_purchase:
                restorePurchases();
                break;
            case R.id.tv_sharewithfriend:
                // Opens the invite flow with the settings download link, then logs the tap as two
                // analytics events, one tagged Location=settings.
                Utility.inviteFriends(SettingsActivity.this, getString(R.string.download_link_settings), "Settings");
                Map<String, String> map = new HashMap<>();
                map.put("Location", "settings");
                Utility.sendFlurryEvents("Clicked on share with a friend", map);
                Utility.sendGAEvent("Clicked on share with a friend", "");

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void showChangePasswordScreen() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void showAboutWishboneScreen() {
        Intent intent=new Intent(this,WebViewActivity.class);
        intent.putExtra("url",getString(R.string.about_link));
        intent.putExtra("head",getString(R.string.about_wishbone));
        startActivity(intent);
    }

    private void showContactUsScreen() {
        // Builds an email draft addressed to the contact address, with the app name as subject.
        // The body leaves blank lines for the question above the device model and app version.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { getString((R.string.contact_email)) });
        i.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, pInfo stays null and the body shows the fallback text in
        // place of a version name.
        String version = (pInfo == null) ? "Could nt fetch version."
                : pInfo.versionName;
        // The body carries the device model and app version.
        i.putExtra(android.content.Intent.EXTRA_TEXT, "Question: \n\n\n\n\n"
                + getString(R.string.app_name) + " info :  " + " \n"
                + Build.MODEL + " \n" + getString(R.string.app_name)
                + " version :  " + version + "\n");
        startActivity(i);
    }



    /**
     * Evaluated on every resume, so returning from a login screen refreshes the row. If either
     * flag is true the row reads logout in red; otherwise it reads login in green. It relies on
     * init having found the view during onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PreferencesManager.getBooleanValueForKey(this, "real_user") || PreferencesManager.getBooleanValueForKey(this, "KEY_FACEBOOK_TWITTER")) {
            if (mTextViewLogout != null) {
                mTextViewLogout.setText(getString(R.string.text_logout));
            }
            mTextViewLogout.setTextColor(getResources().getColor(R.color.user_comment_light_red));
        } else {
            if (mTextViewLogout != null) {
                mTextViewLogout.setText(getString(R.string.text_login));
            }
            mTextViewLogout.setTextColor(getResources().getColor(R.color.user_comment_green));
        }
    }

    private void logout(){
        // Same test as onResume: with neither flag set the user counts as signed out, and this row
        // opens a login screen instead of logging out.
        if (!(PreferencesManager.getBooleanValueForKey(this, "real_user") || PreferencesManager.getBooleanValueForKey(this, "KEY_FACEBOOK_TWITTER"))) {

            Intent intent;
            // The username login screen is chosen only when the loaded session's params enable it.
            // A missing session or missing params fall back to LoginActivity.
            if (SavedResponseData.session!=null && SavedResponseData.session.getParams() != null && SavedResponseData.session.getParams().isShowFBTwitterOnLoginScreenAndroid()) {
                intent = new Intent(SettingsActivity.this, LoginWithUserNameActivity.class);
            } else {
                intent = new Intent(SettingsActivity.this, LoginActivity.class);
            }
            intent.putExtra("showcross",true);

            // Passes the profile's mobile number, or an empty string when the profile or its
            // number is missing, and starts the login screen for a result.
            intent.putExtra("number",profileData!=null&&profileData.getMobileNumber()!=null?profileData.getMobileNumber():"");
            startActivityForResult(intent, 123);
        }else {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Confirm Logout");
        // Because of setCancelable(false), the dialog closes only through Yes or No.
        builder.setMessage("Are you sure you want to logout?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        JSONObject object=new JSONObject();
                        try {
                            // The stored token goes in the POST body as auth_token.
                            object.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
                            showProgress("Logging out..");
                            HeaderJsonObjRequest headerJsonObjRequest = new HeaderJsonObjRequest(Request.Method.POST,  WishboneConstants.NetworkURLs.BASE_URLS +"/users/logout", object, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    closeProgress();
                                    try {
                                        // An IllegalStateException from the image loader is
                                        // swallowed, so the rest of the cleanup still runs.
                                        ImageLoader.getInstance().clearDiskCache();
                                    }catch (IllegalStateException e){

                                    }
                                    // Stored config URLs and all preferences are cleared and the
                                    // activity finishes. Then the token key is reset and saved
                                    // stickers are cleared.
                                    Utility.clearconfigUrlsPerference();
                                    PreferencesManager.clearPreferences(SettingsActivity.this);
                                    finish();
                                    PreferencesManager.setValueForKey("token_verifier", null);
                                    StickerManager.clearSavedSticekrs();
                                    Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                                    // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                    // Back cannot return to screens of the logged-out user.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    // Clears the Facebook access token, the Twitter state and the
                                    // Branch identity, so the next login starts with no earlier
                                    // account attached.
                                    AccessToken.setCurrentAccessToken(null);
                                    TwitterUtil.reset();
                                    Branch.getInstance().logout();
                                }
                            },new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    // On failure only the spinner is dismissed. Nothing local is
                                    // cleared and the user stays signed in.
                                    closeProgress();

                                }
                            });
                            VolleyManager.getInstance().addToRequestQueue(SettingsActivity.this, headerJsonObjRequest);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }
    }

    /**
     * Sends a PUT with the auth token. A reply with status 1 means something was restored and
     * triggers a session refresh; a missing or different status shows "Nothing to Restore." The
     * spinner closes before checkSession opens it again, so its message changes to checkSession's
     * text.
     */
    private void restorePurchases(){
        JSONObject object=new JSONObject();
        try {
            object.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
            showProgress("Please wait..");
            JsonObjectRequest  jsonObjectRequest=new JsonObjectRequest(Request.Method.PUT, WishboneConstants.NetworkURLs.BASE_URLS+"/api/restorestickers",object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    closeProgress();
                    try {
                        if(response!=null&&response.has("status")&&response.getInt("status")==1){
                            checkSession(true);
                        }else {
                            Utility.showToast(SettingsActivity.this,"Nothing to Restore.",1);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeProgress();
                }
            });
            VolleyManager.getInstance().addToRequestQueue(this,jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * POSTs the token and a device type to the session endpoint and stores the parsed session. On
     * success the spinner closes only when isPurchased is true, the only value passed in this
     * file. The request is queued with the application context rather than this activity.
     */
    private void checkSession(final boolean isPurchased) throws JSONException {
        showProgress("Please wait...");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        jsonObject.put("device_type", "2");

        HeaderJsonObjRequest headerJsonObjRequest = new HeaderJsonObjRequest(Request.Method.POST, WishboneConstants.NetworkURLs.BASE_URLS + "/api/session", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseResponse(response);

                if(isPurchased){
                    closeProgress();
                    Utility.showToast(SettingsActivity.this,"Successfully restored purchase.",1);


                }



            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              closeProgress();
            }
        });
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), headerJsonObjRequest);
    }

    /**
     * Returns early while the activity is finishing, so a late reply does not replace
     * SavedResponseData.session. Otherwise the whole reply becomes a WBSessionManager, which is
     * stored as the shared session and saves its sticker count and user name.
     */
    private void parseResponse(JSONObject response) {
        if (isFinishing())
            return;

        Gson gson = new Gson();
        WBSessionManager session = gson.fromJson(response.toString(), WBSessionManager.class);

        SavedResponseData.session = session;
        session.saveStickersCount();
        session.saveUserNameandName();



    }

    /**
     * Fetches the current user's profile and opens EditProfileActivity with it serialised as JSON.
     * A null UID or a null reply shows a toast instead. Once a fetch starts, the spinner closes in
     * both the success and null-reply cases.
     */
    private void getMyProfiledata() throws JSONException {
        //this is done to pass the data to edit profile activity directly
        if (Utility.getUID() != null) {
            showProgress("Please wait...");
            ProfileManager.getInstance().getUserProfile(Utility.getUID(), 55, new ProfileManager.ProfileLoadedListener() {
                @Override
                public void onProfileLoaded(Object response) {
                    if (response != null) {
                        Gson gson = new Gson();
                        // The fetched profile replaces profileData, so a later login launch from
                        // this screen sends the fresh mobile number.
                        profileData =gson.fromJson(response.toString(), UserProfile.class);
                        Intent intent = new Intent(SettingsActivity.this, EditProfileActivity.class);
                        intent.putExtra("data_extra", new Gson().toJson(profileData));
                        startActivity(intent);

                    } else {
                        Utility.showToast(WishboneApplicaiton.getContxt(), "Could not get Profile details.!", 1);
                    }

                    closeProgress();
                }
            });
        } else {
            Utility.showToast(WishboneApplicaiton.getContxt(), "Could not get Profile details.!", 1);
        }
    }

    /**
     * Creates the dialog lazily and reuses it. While it is showing, a new call changes nothing, so
     * the first message stays. For example, checkSession's "Please wait..." only appears because
     * restorePurchases closed its own dialog first.
     */
    private void showProgress(String msg) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        if (!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(msg);
            dialog.show();
        }
    }

    /**
     * Dismisses without clearing the field, so showProgress can show the same dialog again.
     */
    private void closeProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
