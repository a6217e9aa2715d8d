/*
 * Builds and queues the app's HTTP calls to its backend services through Volley, with one public
 * method per endpoint. Most methods join a NetworkURLs base constant and a path, put request
 * fields into a JSONObject, and hand both to a private builder. The builder wraps them in a
 * HeaderJsonObjRequest, HeaderJsonArrObjRequest, HeaderStrObjRequest or plain StringRequest and
 * adds it to the VolleyManager queue. Results arrive later on Volley's listeners, which forward
 * the response or VolleyError to the caller's WebServiceCallback or Callback with the caller's
 * requestID, so one callback can tell several calls apart. Signed calls add an authtoken header
 * read from the token_verifier preference and a hash header from Utility.generateHash over the
 * URL, token and body text.
 */
package com.evrerio.wishbone.networkhandlers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.evrerio.wishbone.entity.card.Pixels;
import com.evrerio.wishbone.utils.PermanentPreferences;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishbone.utils.WishboneConstants.NetworkURLs;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state beyond the two URL fields, and every request is handed off to the
 * VolleyManager singleton, so separate instances do not interfere with each other.
 */
public class WebServiceManager {

    /**
     * Prefix for timer events; logTimerEvent appends the event name, so an event named open is
     * posted to this prefix followed by open.
     */
    private final String URL_TIMER_EVENT = NetworkURLs.BASE_URL_LOG_EVENT + "/timer/wishbone/";
    /**
     * Endpoint for general event tracking used by logWishboneEvent; unlike the timer prefix,
     * nothing is appended to it.
     */
    private final String WISHBONE_EVENT_TRACK = NetworkURLs.BASE_URL_LOG_EVENT + "/track";

    /**
     * Posts post_id with the stored token inside the body. Unlike most methods here it checks
     * connectivity first: when offline it shows a long toast and reports failure at once with a
     * VolleyError whose message is Network Failure, and nothing is queued. A JSONException while
     * building the body is reported the same way with the message Json exception.
     */
    public void getcardDetails(String postId, final int requestID, final WebServiceCallback callback) {
        try {
            if (Utility.isNetworkAvailable(WishboneApplicaiton.getContxt())) {
                JSONObject requestObj = new JSONObject();
                requestObj.put("post_id", postId);
                requestObj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
                makeJsonObectRequest(Request.Method.POST, NetworkURLs.BASE_URLS + "/api/getpost", requestObj, requestID, callback);
            } else {
                Utility.showToast(WishboneApplicaiton.getContxt(), WishboneApplicaiton.getContxt().getString(R.string.please_connect_to_network_), Toast.LENGTH_LONG);
                callback.onFailure(requestID, new VolleyError("Network Failure"));
            }
        } catch (JSONException e) {
            callback.onFailure(requestID, new VolleyError("Json exception"));
        }

    }

    /**
     * Asks the follower verify endpoint about a batch of user ids and signs the request with
     * authtoken and hash headers. A JSONException while building the body is only printed, and the
     * request is still sent with whatever the object holds.
     */
    public void getFollowUnfollowInfo(String[] aryUserIds, final int requestID, final WebServiceCallback callback) {

        final JSONObject requestObj = new JSONObject();
        try {
            // The id array becomes a JSON array; for example {"a","b"} is sent as
            // "user_ids":["a","b"].
            requestObj.put("user_ids", new JSONArray(Arrays.asList(aryUserIds)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String URL = NetworkURLs.BASE_URLS + "/v2/follower/verify";
        HeaderJsonObjRequest o = new HeaderJsonObjRequest(Request.Method.POST, URL, requestObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(requestID, response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(requestID, error);
            }

        }) {

            // Headers are built when Volley dispatches the request, so the token is read at that
            // moment. The hash covers URL, token and requestObj.toString() as it is then, so
            // changing requestObj after this call changes what the hash covers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                String authToken = PreferencesManager.getValueForKey("token_verifier");
                headers.put("authtoken", authToken);
                headers.put("hash", Utility.generateHash(URL, authToken, requestObj.toString()));
                return headers;
            }

        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), o);
    }

    /**
     * Returns the MD5 digest of input as lowercase hex, two characters per byte, so the result is
     * always 32 characters; it returns null only if the platform lacks MD5. getBytes uses the
     * platform default charset, so non-ASCII input can hash differently on devices with different
     * defaults.
     */
    private String computeMD5Hash(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving ff instead
                // of a sign-extended ffffffff.
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit values, e.g. byte 10 gives a, which becomes 0a, so every byte
                // contributes exactly two characters.
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Registers this device for push with a PUT to the user configurations endpoint, sending the
     * push token, the Android ID, the package versionName and Build.MODEL. The auth token is read
     * once here, when the method is called, not later in getHeaders. Both listener paths tolerate
     * a null callback.
     */
    public void configureNotification(String deviceToken, final int requestID, final WebServiceCallback callback) {

        String URL = NetworkURLs.BASE_URLS + "/v2/users/configurations";
        final String authToken = PreferencesManager.getValueForKey("token_verifier");

        final JSONObject requestObj = new JSONObject();
        try {
            // A null or empty push token is sent as the string -1, so device_push_token is never
            // missing or empty.
            requestObj.put("device_push_token", ( deviceToken == null || deviceToken.isEmpty() ) ? "-1" : deviceToken);
            String deviceId = Settings.Secure.getString(WishboneApplicaiton.getContxt().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            requestObj.put("device_unique_token", deviceId);
            requestObj.put("push_status", "1");
            requestObj.put("device_type", "2");
            String versionCode;


            // The value sent as app_version is the package's versionName string, looked up by this
            // app's own package name.
            PackageInfo packageInfo = WishboneApplicaiton.getContxt().getPackageManager().getPackageInfo(WishboneApplicaiton.getContxt().getPackageName(), 0);
            versionCode = packageInfo.versionName;
            requestObj.put("app_version", versionCode);
            String deviceModel = Build.MODEL;
            requestObj.put("device_name", deviceModel);


        } catch (JSONException e) {
            // Both failures are only printed and the request still goes out with the fields put
            // before the failure; for example a failed package lookup leaves out app_version and
            // device_name.
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HeaderJsonObjRequest jsObjRequest = new HeaderJsonObjRequest(

                Request.Method.PUT, URL, requestObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(callback != null){
                            callback.onSuccess(requestID, response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onFailure(requestID, error);
                }
            }

        }) {

            // Signs with the token captured at call time and a hash over URL, that token and the
            // body text at dispatch.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();

                headers.put("authtoken", authToken);
                headers.put("hash", Utility.generateHash(URL, authToken, requestObj.toString()));
                return headers;
            }

        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsObjRequest);
    }

    /**
     * GETs the flag type list from the moderation base URL; the response is a JSON array, so it
     * goes through the array builder.
     */
    public void getFlagTypes(int requestID, final WebServiceCallback callback) {
        makeJsonArrayRequest(NetworkURLs.BASE_URL_MODERATE + "/flag-type", requestID, callback);
    }

    /**
     * Logs in by PUT to the caller-supplied URL with the caller's login body. The hash header is
     * computed with an empty string in place of the auth token, and no authtoken header is added.
     */
    public void login(String URL, final JSONObject loginObj, final int requestID,
                      final WebServiceCallback callback) {

        HeaderJsonObjRequest jsObjRequest = new HeaderJsonObjRequest(

                Request.Method.PUT, URL, loginObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Whole days since install: an install 3 days 5 hours ago is 277,200,000
                        // ms, which the integer divisions reduce to 77 hours and then to 3 days.
                        // It stays 0 if the package lookup fails.
                        int daysSinceInstall = 0;
                        try {
                            // The package is looked up by the name held in the package_name string
                            // resource, not by getPackageName.
                            long installed = WishboneApplicaiton.getContxt().getPackageManager().
                                    getPackageInfo(WishboneApplicaiton.getContxt().getString(R.string.package_name), 0).firstInstallTime;
                            daysSinceInstall = (int) (((System.currentTimeMillis() - installed) / 1000) / 60 / 60 / 24);
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        JSONObject propertyObject = new JSONObject();
                        try {
                            propertyObject.put("Recovery Method", PreferencesManager.getValueForKey("methodsignup"));
                            propertyObject.put("User age in days", daysSinceInstall);
                        } catch (JSONException e) {
                        }
                        // The server response is passed to the callback unchanged.
                        callback.onSuccess(requestID, response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(requestID, error);
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers.put("hash", Utility.generateHash(URL, "", loginObj.toString()));
                return headers;
            }

        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsObjRequest);
    }


    /**
     * PUTs profile changes to the user update endpoint, signed with authtoken and hash headers.
     * The token is read when headers are built at dispatch, so a token saved between this call and
     * dispatch is the one sent.
     */
    public void update(final JSONObject updateObj,
                       final int requestID, final WebServiceCallback callback) {
        String URL = NetworkURLs.BASE_URLS + "/v2/users/update";
        HeaderJsonObjRequest jsObjRequest = new HeaderJsonObjRequest(

                Request.Method.PUT, URL, updateObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(requestID, response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(requestID, error);
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                String authToken = PreferencesManager.getValueForKey("token_verifier");
                headers.put("authtoken", authToken);
                headers.put("hash", Utility.generateHash(URL, authToken, updateObj.toString()));
                return headers;
            }
        };

        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsObjRequest);
    }

    /**
     * Posts the caller's object to the sticker plans endpoint through the unsigned builder.
     */
    public void getStickersPlan(final int requestID, final JSONObject stickersObject, final WebServiceCallback callback) {
        makeJsonObectRequest(Request.Method.POST, NetworkURLs.BASE_URLS + "/api/stickerplans", stickersObject, requestID, callback);
    }

    // event Track
    public void logWishboneEvent(final int requestID, final String eventName, final JSONObject jsonObject, final Callback callback) {
        // Posts the caller's jsonObject unchanged to the track endpoint through the Callback-based
        // builder, which accepts a null callback.
        makeGeneralJsonObjectRequest(Request.Method.POST, WISHBONE_EVENT_TRACK, jsonObject, requestID, callback);
    }

    /**
     * Posts a timer event carrying a fixed set of device and session fields. The event name
     * becomes the last URL segment, and time is sent as event_time exactly as given.
     */
    public void logTimerEvent(final int requestID, final String eventName, final long time, final Callback callback) {

        PackageInfo packageInfo = null;
        try {
            packageInfo = WishboneApplicaiton.getContxt().getPackageManager().getPackageInfo(WishboneApplicaiton.getContxt().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, app_version carries the text Could not fetch version.
        // instead of a version name.
        String versionName = packageInfo == null ? "Could not fetch version." : packageInfo.versionName;


        // The GMT calendar only supplies the current instant. SimpleDateFormat formats it in the
        // device's default zone, so pattern Z yields the device offset, e.g. +0530 in a zone five
        // and a half hours ahead of GMT.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = calendar.getTime();
        SimpleDateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(currentLocalTime);
        String gmtOffset = localTime;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("event_time", time);
            jsonObject.put("connection_type", Utility.getnetworkType());
            jsonObject.put("app_version", versionName);
            jsonObject.put("device_type", "2");
            jsonObject.put("os_version", android.os.Build.VERSION.RELEASE);
            jsonObject.put("gmt_offset", gmtOffset);
            // user_id is added only when a UID is known; otherwise the key is absent, not null.
            if(Utility.getUID() != null)
                jsonObject.put("user_id", Utility.getUID());
            // has_username is true only when a non-empty token_verifier is stored and the
            // real_user flag is set; if either is missing, it is false.
            if(!TextUtils.isEmpty(PreferencesManager.getValueForKey("token_verifier")) && PreferencesManager.getBooleanValueForKey(WishboneApplicaiton.getContxt(), "real_user"))
                jsonObject.put("has_username", true);
            else
                jsonObject.put("has_username", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For example, eventName open is posted to URL_TIMER_EVENT followed by open.
        makeGeneralJsonObjectRequest(Request.Method.POST, URL_TIMER_EVENT + eventName, jsonObject, requestID, callback);
    }


    /**
     * Static, so it can be called without an instance. It PUTs base64 image data to the upload
     * endpoint with no extra headers added here and with a longer timeout than the default.
     */
    public static void upLoadImages(final int requestID, final JSONObject postPram, final WebServiceCallback callback) {
        String URL = NetworkURLs.BASE_URLS + "/posts/uploadbase64";
        HeaderJsonObjRequest jsObjRequest = new HeaderJsonObjRequest(Request.Method.PUT, URL, postPram,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(requestID, response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                callback.onFailure(requestID, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // DefaultRetryPolicy takes an initial timeout of 20000 ms, one retry and a backoff
        // multiplier of 1.0. The retry's timeout grows by 20000 × 1.0, so the second attempt gets
        // 40000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1,
                1.0f));
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsObjRequest);

    }

    /**
     * PUTs to the post create endpoint with the same 20000 ms timeout and single retry as
     * upLoadImages; no auth headers are added here.
     */
    public void cretaeOwnCard(final int requestID, final JSONObject postPram, final WebServiceCallback callback) {
        String URL = NetworkURLs.BASE_URLS + "/posts/create";
        HeaderJsonObjRequest jsObjRequest = new HeaderJsonObjRequest(Request.Method.PUT, URL, postPram,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(requestID, response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(requestID, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1,
                1.0f));
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsObjRequest);

    }


    /**
     * PUTs purchase details to the sticker purchase endpoint through the unsigned builder.
     */
    public void sendPurchasetoServer(final int requestID, final JSONObject postPram, final WebServiceCallback callback) {
        makeJsonObectRequest(Request.Method.PUT, NetworkURLs.BASE_URLS + "/api/purchasestickersandroid", postPram, requestID, callback);

    }

    /**
     * PUTs a batch of votes in one request through the unsigned builder.
     */
    public void sendVotesToServer(final int requestID, final JSONObject postPram, final WebServiceCallback callback) {
        makeJsonObectRequest(Request.Method.PUT, NetworkURLs.BASE_URLS + "/api/bulkvote", postPram, requestID, callback);

    }

    /**
     * Posts a spam report through the unsigned builder.
     */
    public void reportSpam(final int requestID, final JSONObject jsonObject, final WebServiceCallback callback) {
        makeJsonObectRequest(Request.Method.POST, NetworkURLs.BASE_URLS + "/v2/posts/reportspam", jsonObject, requestID, callback);
    }

    /**
     * PUTs the caller's paging object to the user feed endpoint; the android query flag is fixed
     * in the URL.
     */
    public void getUserCards(final JSONObject jsonObject, final int requestID, final WebServiceCallback callback) {
        makeJsonObectRequest(Request.Method.PUT, NetworkURLs.BASE_URLS + "/api/userfeed?android", jsonObject, requestID, callback);
    }

    /**
     * Posts the caller's object to the session endpoint; the caller builds whatever session fields
     * it needs.
     */
    public void checkSession(final int requestID, final JSONObject jsonObject, final WebServiceCallback callback) {
        makeJsonObectRequest(Request.Method.POST, NetworkURLs.BASE_URLS + "/api/session", jsonObject, requestID, callback);
    }

    /**
     * PUTs the caller's object to the default search endpoint; searchLeaderBoardDefaultItems hits
     * the same URL with a Callback instead.
     */
    public void seaechDefault(final int requestID, final JSONObject jsonObject, final WebServiceCallback callback) {
        makeJsonObectRequest(Request.Method.PUT, NetworkURLs.BASE_URLS + "/search/defaultsearch?android", jsonObject, requestID, callback);
    }

    /**
     * Goes through makeJsonObectRequestWithHash, so authtoken and hash headers are attached when
     * the request is dispatched.
     */
    public void sendSmsInvite(final int requestID, final JSONObject jsonObject, final WebServiceCallback callback) {
        makeJsonObectRequestWithHash(Request.Method.PUT, NetworkURLs.BASE_URLS + "/v2/share/sms", jsonObject, requestID, callback);
    }

    /**
     * Signed like sendSmsInvite; the contact payload is whatever the caller put in jsonObject.
     */
    public void sendContacts(final int requestID, final JSONObject jsonObject, final WebServiceCallback callback) {
        makeJsonObectRequestWithHash(Request.Method.PUT, NetworkURLs.BASE_URLS + "/v2/background/synccontacts", jsonObject, requestID, callback);
    }

    /**
     * Signed; the path comes from NetworkURLs.SET_PASSWORD.
     */
    public void setPassword(final int requestID, final JSONObject jsonObject, final WebServiceCallback callback) {
        makeJsonObectRequestWithHash(Request.Method.PUT, NetworkURLs.BASE_URLS + NetworkURLs.SET_PASSWORD, jsonObject, requestID, callback);
    }

    /**
     * Signed; the path comes from NetworkURLs.CONFIRM_SMS.
     */
    public void confirmSMS(final int requestID, final JSONObject jsonObject, final WebServiceCallback callback) {
        makeJsonObectRequestWithHash(Request.Method.PUT, NetworkURLs.BASE_URLS + NetworkURLs.CONFIRM_SMS, jsonObject, requestID, callback);
    }

    /**
     * Posts a user search through the unsigned builder; the query fields come from the caller.
     */
    public void searchFriends(final int requestID, final JSONObject jsonObject, final WebServiceCallback callback) {
        makeJsonObectRequest(Request.Method.POST, NetworkURLs.BASE_URLS + "/search/user?android", jsonObject, requestID, callback);
    }

    /**
     * Requests one page of follow entries from the caller's path. It sends the current user's
     * stored token as current_user_token and the requested user's token as auth_token. page goes
     * as a string, so 2 is sent as "2". A JSONException reaches the caller, and then nothing is
     * queued.
     */
    public void getFollowFollowingListItems(String path, int page,
                                                  String requestedUserToken, int requestID,
                                                  final WebServiceCallback callback) throws JSONException {
        String Url = NetworkURLs.BASE_URLS + path;
        JSONObject requestObj = new JSONObject();
        requestObj.put("current_user_token",
                PreferencesManager.getValueForKey("token_verifier"));
        requestObj.put("auth_token",
                requestedUserToken);
        requestObj.put("page", page + "");
        makeJsonObectRequest(Request.Method.PUT, Url, requestObj,
                requestID, callback);
    }


    /**
     * Shared builder for unsigned JSON object calls; it adds no headers of its own and keeps
     * whatever HeaderJsonObjRequest supplies. A null callback is allowed, and the result is then
     * dropped. The caller's requestID is returned unchanged on both success and failure.
     */
    private void makeJsonObectRequest(int method, final String url, final JSONObject jsonObject, final int requestID, final WebServiceCallback callback) {

        HeaderJsonObjRequest o = new HeaderJsonObjRequest(method, url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(callback != null){
                            callback.onSuccess(requestID, response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onFailure(requestID, error);
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }

        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), o);
    }

    /**
     * Like makeJsonObectRequest, but it signs each request: at dispatch it reads token_verifier,
     * adds it as authtoken, and adds a hash from Utility.generateHash over the URL, that token and
     * jsonObject's text.
     */
    private void makeJsonObectRequestWithHash(int method, final String url, final JSONObject jsonObject, final int requestID, final WebServiceCallback callback) {


        HeaderJsonObjRequest o = new HeaderJsonObjRequest(method, url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(callback != null){
                            callback.onSuccess(requestID, response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onFailure(requestID, error);
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                String authToken = PreferencesManager.getValueForKey("token_verifier");
                headers.put("authtoken", authToken);
                headers.put("hash", Utility.generateHash(url, authToken, jsonObject.toString()));

                return headers;
            }

        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), o);
    }

    /**
     * Builds a JSON array request for the given URL. The callback is called without a null check,
     * so callers pass a non-null one.
     */
    private void makeJsonArrayRequest(final String url, final int requestID, final WebServiceCallback callback) {

        HeaderJsonArrObjRequest o = new HeaderJsonArrObjRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        callback.onSuccess(requestID, response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(requestID, error);
            }

        });
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), o);
    }

    /**
     * Same as the overload above, but reports to a Callback; getPacksList relies on it.
     */
    private void makeJsonArrayRequest(final String url, final int requestID, final Callback callback) {

        HeaderJsonArrObjRequest o = new HeaderJsonArrObjRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        callback.onSuccess(requestID, response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(requestID, error);
            }

        });
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), o);
    }

    /**
     * Callback-typed counterpart of makeJsonObectRequest that accepts a null callback and adds no
     * header override.
     */
    private void makeGeneralJsonObjectRequest(int method, final String url, final JSONObject jsonObject, final int requestID, final Callback callback) {

        HeaderJsonObjRequest o = new HeaderJsonObjRequest(method, url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(callback != null){
                            callback.onSuccess(requestID, response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onFailure(requestID, error);
                }
            }

        });
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), o);
    }

    /**
     * Builds a string-response request whose body is chosen at send time: the array if one is
     * given, otherwise the object, otherwise an empty body. For example, sendVote passes only an
     * array, while getFollowStatus passes neither and sends an empty body with its GET. The
     * Callback receives the raw response text, not parsed JSON.
     */
    private void makeStringRequest(int method, final String url, final JSONObject jsonObject, final JSONArray jsonObjectArray, final int requestID, final Callback callback) {

        HeaderStrObjRequest o = new HeaderStrObjRequest(method, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if(callback != null){
                            callback.onSuccess(requestID, response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onFailure(requestID, error);
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();


                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (jsonObjectArray == null) {
                    if (jsonObject == null) {
                        return "".getBytes();
                    } else {
                        return jsonObject.toString().getBytes();
                    }
                } else {
                    if (jsonObjectArray == null) {
                        return "".getBytes();
                    } else {
                        return jsonObjectArray.toString().getBytes();
                    }
                }
            }
        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), o);
    }


    /**
     * Posts the search text as q with the stored token. A JSONException from building the body
     * reaches the caller, and nothing is queued.
     */
    public void searchImage(String serachString, final int requestID, final WebServiceCallback callback) throws JSONException {

        JSONObject requestObj = new JSONObject();
        requestObj.put("auth_token",
                PreferencesManager.getValueForKey("token_verifier"));
        requestObj.put("q", serachString);
        makeJsonObectRequest(Request.Method.POST, NetworkURLs.BASE_URLS + "/search/image", requestObj, requestID, callback);
    }

    /**
     * Posts the stored token to the logout endpoint. The token is read here at call time, so it
     * has to be cleared only after this call if it is to be sent.
     */
    public void logout(final int requestID, final WebServiceCallback callback) {
        final JSONObject jsonObject = new JSONObject();
        String URL = NetworkURLs.BASE_URLS + "/users/logout";
        try {
            jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        makeJsonObectRequest(Request.Method.POST, URL, jsonObject, requestID, callback);
    }


    /**
     * PUTs the caller's SMS object to the send SMS endpoint without signing.
     */
    public void sendSMS(JSONObject smsObject, final int requestID, final WebServiceCallback callback) {
        String URL = NetworkURLs.BASE_URLS + "/users/sendsms";
        makeJsonObectRequest(Request.Method.PUT, URL, smsObject, requestID, callback);
    }

    /**
     * userIDs is appended to the path as given, without encoding; for example a,b requests
     * .../blacklists/user/a,b. The GET has a null body.
     */
    public void fetchBlockedList(final String userIDs, final int requestID, final WebServiceCallback callback) {
        String url = NetworkURLs.BASE_URL_MODERATE + "/blacklists/user/";
        makeJsonObectRequest(Request.Method.GET, url + userIDs, null, requestID, callback);
    }

    /**
     * Reports one impression by POST with no body. The gaid query value is the stored ad id, or
     * empty when none is stored, which gives ...?gaid= with nothing after it.
     */
    public void trackNativeAdImpression(final int feedModelId, final int requestID, final WebServiceCallback callback) {
        String gaid = PermanentPreferences.getValueForKey("google_ad_id") != null?PermanentPreferences.getValueForKey("google_ad_id"):"";
        makeJsonObectRequest(Request.Method.POST, NetworkURLs.BASE_URL_IO + "/ad/sponsored/" + feedModelId + "/impression"+"?gaid="+gaid, null, requestID, callback);
    }


    /**
     * WebServiceCallback counterpart of the six-argument makeStringRequest. It takes only an
     * optional object body, and a null object is sent as an empty body.
     */
    private void makeStringRequest(int method, final String url, final JSONObject jsonObject, final int requestID, final WebServiceCallback callback) {

        HeaderStrObjRequest o = new HeaderStrObjRequest(method, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if(callback != null){
                            callback.onSuccess(requestID, response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onFailure(requestID, error);
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();


                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (jsonObject == null) {
                    return "".getBytes();
                } else {
                    return jsonObject.toString().getBytes();
                }
            }
        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), o);
    }


    /**
     * Uses a plain Volley StringRequest rather than the Header wrappers, so none of their headers
     * are added. It is used for external pixel URLs, and a null callback is allowed.
     */
    private void makeStringRequestWithoutHeader(int method, String url, final int requestID, final WebServiceCallback callback) {

        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if(callback!=null){
                            callback.onSuccess(requestID, response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback!=null){
                    callback.onFailure(requestID, error);
                }
            }
        });
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), stringRequest);
    }



    /**
     * Gson turns the id array into JSON text, e.g. ["7","9"], which is parsed back into a
     * JSONArray for target_ids. The response reaches the callback as raw text.
     */
    public void blockUser(final String actorID, final String[] aryTargetIDs, final int requestID, final WebServiceCallback callback) {
        String url = NetworkURLs.BASE_URL_MODERATE + "/blacklists";

        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("actor_id", actorID);
            requestObj.put("target_ids", new JSONArray(new Gson().toJson(aryTargetIDs)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        makeStringRequest(Request.Method.POST, url, requestObj, requestID, callback);
    }

    /**
     * Unlike the other calls, this one uses the caller's RequestQueue, sends a DELETE whose body
     * carries actor_id and target_id, and turns off response caching. It tags the request with
     * this class's simple name, so callers can cancel it with Volley's cancelAll on that tag.
     */
    public void unBlockUser(final RequestQueue queue, final String actorID, final String targetId, final int requestID, final WebServiceCallback callback) {
        String url = NetworkURLs.BASE_URL_MODERATE + "/blacklists";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actor_id", actorID);
            jsonObject.put("target_id", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HeaderStrObjRequest stringRequest = new HeaderStrObjRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if(callback != null){
                            callback.onSuccess(requestID, response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onFailure(requestID, error);
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                    return jsonObject.toString().getBytes();
            }
        };

        // Same 20000 ms timeout and single retry as the uploads, the retry getting 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1,
                1.0f));
        stringRequest.setTag(this.getClass().getSimpleName());
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * GET asking about the follow relation between the two users; targetID goes before /follower/
     * and actorID after, so swapping the arguments asks the reverse question.
     */
    public void getFollowStatus(String actorID, String targetID, final int requestID, final Callback callback)
    {
        String url = NetworkURLs.BASE_URL_IO + "/user/" + targetID + "/follower/" + actorID;
        makeStringRequest(Request.Method.GET, url, null, null, requestID, callback);
    }

    /**
     * PUT to a caller-built follow URL with a WebServiceCallback; a bare null callback would not
     * compile, because it matches both overloads.
     */
    public void setFollowStatus(final int requestID, String url, JSONObject jsonObject, final WebServiceCallback callback)
    {
        makeJsonObectRequest(Request.Method.PUT, url, jsonObject, requestID, callback);
    }

    /**
     * Same call as above, but reported to a Callback through the general builder.
     */
    public void setFollowStatus(final int requestID, String url, JSONObject jsonObject, final Callback callback)
    {
        makeGeneralJsonObjectRequest(Request.Method.PUT, url, jsonObject, requestID, callback);
    }

    /**
     * PUTs a follow list to the caller's URL.
     */
    public void sendFollowList(String url, JSONObject jsonObject, final int requestID, final Callback callback)
    {
        makeGeneralJsonObjectRequest(Request.Method.PUT, url, jsonObject, requestID, callback);
    }

    /**
     * Requests listSize sponsored placements for a topic; for example, id 12, listSize 3 and no
     * stored ad id give /ad/sponsored/12/request?gaid=&count=3.
     */
    public void getSponsoredPlacementsForTopic(final int requestID, String id, int listSize, final Callback callback){
        String gaid = PermanentPreferences.getValueForKey("google_ad_id") != null?PermanentPreferences.getValueForKey("google_ad_id"):"";
        makeStringRequest(Request.Method.GET, NetworkURLs.BASE_URL_IO + "/ad/sponsored/" + id + "/request" +"?gaid="+gaid+ "&count=" + listSize, null, null, requestID, callback);
    }

    /**
     * GETs one post by id and hands the raw text to the callback.
     */
    public void getPostDetails(String id, final int requestID, final Callback callback){
        makeStringRequest(Request.Method.GET, NetworkURLs.BASE_URL_IO + "/post?id=" + id, null, null, requestID, callback);
    }

    /**
     * Fires one GET for each pixel with a non-empty URL, each reporting to the same callback with
     * the same requestID, so three pixels can produce three callbacks. A null or empty list sends
     * nothing.
     */
    public void callPixelImpressionUrl(final int requestID, ArrayList<Pixels> pixels, final WebServiceCallback callback){
        if(pixels != null && pixels.size()>0){
            for (Pixels pixelsArrayObject:pixels){
                if(!TextUtils.isEmpty(pixelsArrayObject.getPixel_url())){
                    String pixel_url = pixelsArrayObject.getPixel_url();
                    // The {gaid} placeholder is replaced by the stored ad id, or by an empty
                    // string when none is stored.
                    if(pixel_url.contains("{gaid}")){
                        pixel_url = pixel_url.replace("{gaid}",(PermanentPreferences.getValueForKey("google_ad_id") != null?PermanentPreferences.getValueForKey("google_ad_id"):""));
                    }
                    // The idfa parameter is stripped in three passes so no stray & is left: first
                    // with its leading &, then with a trailing &, then on its own. For example,
                    // x?a=1&idfa={idfa}&b=2 becomes x?a=1&b=2, and x?idfa={idfa}&b=2 becomes
                    // x?b=2.
                    if(pixel_url.contains("&idfa={idfa}")){
                        pixel_url = pixel_url.replace("&idfa={idfa}","");
                    }
                    if(pixel_url.contains("idfa={idfa}&")){
                        pixel_url = pixel_url.replace("idfa={idfa}&","");
                    }
                    if(pixel_url.contains("idfa={idfa}")){
                        pixel_url = pixel_url.replace("idfa={idfa}","");
                    }
                    makeStringRequestWithoutHeader(Request.Method.GET,pixel_url,requestID,callback);
                }
            }
        }
    }

    /**
     * GETs the caller's complete URL with an empty body; the callback gets the raw text.
     */
    public void checkUserAvalibilty(String requestUrl, final int requestId, final WebServiceCallback callback){
        makeStringRequest(Request.Method.GET,requestUrl,null, requestId, callback);
    }

    /**
     * Registers an email user by POST. The body is built at send time from username, IP address,
     * time zone id, locale country and, when stored, the ad id. The email and password are used
     * only to build a Basic Authorization header from base64 of email:password; NO_WRAP keeps the
     * encoded value on one line.
     */
    public void registerEmailUser(final JSONObject usernameRegisterObject,final int requestId,final WebServiceCallback callback){
        String url = WishboneConstants.NetworkURLs.BASE_URL_IO + "/user";
        HeaderStrObjRequest headerStrObjRequest = new HeaderStrObjRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(requestId,response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(requestId,error);
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject requestBody = new JSONObject();
                // Country code of the current configuration locale, e.g. US.
                String countryCode = WishboneApplicaiton.getContxt().getResources().getConfiguration().locale.getCountry();

                try {
                    requestBody.put("ipAddress",Utility.getIPAddress(true));
                    requestBody.put("username",usernameRegisterObject.get("username"));
                    requestBody.put("timezone", Time.getCurrentTimezone());
                    requestBody.put("country",countryCode);
                    if (PermanentPreferences.getValueForKey("google_ad_id") != null)
                        requestBody.put("googleAdvertiserId",PermanentPreferences.getValueForKey("google_ad_id"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return requestBody.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                String userToken = null;
                try {
                    userToken = String.format("%s:%s", usernameRegisterObject.get("email"), usernameRegisterObject.get("password"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String base64EncodedCredentials = "Basic " + Base64.encodeToString(userToken.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", base64EncodedCredentials);
                return headers;
            }
        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(),headerStrObjRequest);
    }

    /**
     * Logs in with a Basic Authorization header made from username:password, e.g. ann:pw becomes
     * Basic YW5uOnB3; the body is the caller's whole object as text. The response is parsed into a
     * JSONObject; if that parse fails, the exception is only printed and the callback is not
     * called.
     */
    public void basicauthlogin(final JSONObject usernameRegisterObject,final int requestId,final WebServiceCallback callback){
        String url = WishboneConstants.NetworkURLs.BASE_URL_IO + "/login";
        HeaderStrObjRequest headerStringRequest = new HeaderStrObjRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    callback.onSuccess(requestId,new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(requestId,error);
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                return usernameRegisterObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                String userToken = null;
                try {
                    userToken = String.format("%s:%s", usernameRegisterObject.get("username"), usernameRegisterObject.get("password"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String base64EncodedCredentials = "Basic " + Base64.encodeToString(userToken.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", base64EncodedCredentials);
                return headers;
            }
        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(),headerStringRequest);
    }

    /**
     * Fetches the distribution list for the device's UTC offset. For example, +0530 is formatted
     * as +05:30 and encoded as %2B05%3A30. If the offset cannot be formatted or encoded, the
     * callback gets a VolleyError with no message instead.
     */
    public void getPacksList(final int requestId, final Callback callback){
        String timezone = getFormatedTimeZone();
        if (timezone != null){
            try {
                timezone = URLEncoder.encode(timezone,"utf-8");
                makeJsonArrayRequest(NetworkURLs.BASE_URL_IO+ NetworkURLs.DISTRIBUTION_LIST + "?utcOffset=" + timezone, requestId, callback);
            } catch (UnsupportedEncodingException e) {
                callback.onFailure(requestId, new VolleyError());
            }
        }else {
            callback.onFailure(requestId, new VolleyError());
        }
    }

    /**
     * Converts the pattern Z offset into hours:minutes; for example, -0800 gives -08 and 00,
     * joined as -08:00. It returns null if the offset text is shorter than five characters.
     */
    private String getFormatedTimeZone() {
        String timeZone = null;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("Z");
        Date currentTime = calendar.getTime();
        String offset = dateFormat.format(currentTime);
        try{
            timeZone = offset.substring(0,3) + ":" + offset.substring(3,5);
        }catch (StringIndexOutOfBoundsException e){
            return null;
        }
        return timeZone;
    }

    /**
     * GETs the posts of one pack, whose id is a path segment after the distribution list path.
     */
    public void getCardsForDistribution(long packId, final int requestId,final Callback callback){
        makeStringRequest(Request.Method.GET,NetworkURLs.BASE_URL_IO + NetworkURLs.DISTRIBUTION_LIST + "/" + packId + "/post",null,null,requestId,callback);
    }

    /**
     * Posts a vote array as the body. If votingJson does not parse, jsonArray stays null and the
     * request goes out with an empty body.
     */
    public void sendVote(final int requestId,String votingJson, final Callback callback){
        String url = NetworkURLs.BASE_URL_IO + "/vote";
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(votingJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        makeStringRequest(Request.Method.POST,url,null,jsonArray,requestId,callback);
    }

    /**
     * Builds the query from the non-empty arguments only, each URL-encoded and joined with & after
     * the first. For example, packIds 1,2, empty userIds and cardIds 9 give
     * /vote?distributions=1%2C2&posts=9. If all three are empty, the URL ends in a bare ?.
     */
    public void getVote(String packIds,String userIds,String cardIds,  final int requestId,  final Callback callback){
        String url = NetworkURLs.BASE_URL_IO + "/vote?";
        try{
            if(!TextUtils.isEmpty(packIds)) {
                packIds = URLEncoder.encode(packIds,"utf-8");
                if(url.endsWith("?")) {
                    url = url + "distributions=" +  packIds;
                }else {
                    url = url + "&distributions=" + packIds;
                }
            }
            if(!TextUtils.isEmpty(userIds)) {
                userIds = URLEncoder.encode(userIds,"utf-8");
                if(url.endsWith("?")){
                    url = url + "user=" + userIds;
                }else {
                    url = url + "&user=" + userIds;
                }
            }
            if(!TextUtils.isEmpty(cardIds)) {
                cardIds = URLEncoder.encode(cardIds,"utf-8");
                if(url.endsWith("?")){
                    url = url + "posts=" + cardIds;
                }else {
                    url = url + "&posts=" + cardIds;
                }
            }
            makeStringRequest(Request.Method.GET,url,null,null, requestId,callback);
        }catch (UnsupportedEncodingException e){
            // An unsupported encoding stops the call before anything is queued, and the callback
            // is not called.
            e.printStackTrace();
        }

    }


    /**
     * PUTs to the default search endpoint through the Callback builder.
     */
    public void searchLeaderBoardDefaultItems(final int requestId, JSONObject searchString,final Callback callback) {
        makeGeneralJsonObjectRequest(Request.Method.PUT,NetworkURLs.BASE_URLS+"/search/defaultsearch?android",searchString,requestId,callback);
    }

    /**
     * Reports a notification event by POST and ignores the result, using a null callback and the
     * fixed requestID 2001. eventTime is the current epoch time in milliseconds.
     */
    public void logNotificationEvent(String notificationId, String eventType) {
        String api = NetworkURLs.BASE_URL_IO + "/notification/" + notificationId;
        JSONObject notistatusObj = new JSONObject();
        try {
            notistatusObj.put("deviceType", "2");
            notistatusObj.put("eventType", eventType);
            notistatusObj.put("eventTime", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        makeStringRequest(Request.Method.POST, api, notistatusObj, 2001, null);
    }

    /**
     * Pages through friends' posts, e.g. offset 20 and count 10 give offset=20&limit=10; friends
     * is placed in the query as given, without encoding.
     */
    public void getFriendsPost(final int requestId, final int offset, final int count, String friends, final Callback callback) {
        String url = NetworkURLs.BASE_URL_IO + "/post?" + "offset="+ offset + "&limit=" + count + "&user_friends=" + friends;
        makeStringRequest(Request.Method.GET,url,null,null,requestId,callback);
    }

    /**
     * Pages through one user's posts. A null callback is allowed.
     */
    public void getUserPost(final int requestId, final int offset, final int count, final String user, final Callback callback) {
        String url = NetworkURLs.BASE_URL_IO + "/post?" + "offset="+ offset + "&limit=" + count + "&user=" + user;
        HeaderStrObjRequest headerStringRequest = new HeaderStrObjRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(callback != null){
                    callback.onSuccess(requestId, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onFailure(requestId, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                // the signed-in user's own posts are always fetched fresh
                if (user != null && user.equals(Utility.getUID())) {
                    headers.put("Cache-Control", "no-cache");
                    headers.put("Pragma", "no-cache");
                }
                return headers;
            }
        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), headerStringRequest);
    }

    /**
     * GETs one user profile by id as raw text.
     */
    public void getUserProfile(final String userId, final int requestId, final Callback callback) {
        String url = NetworkURLs.BASE_URL_IO + "/user/" + userId;
        makeStringRequest(Request.Method.GET,url,null,null,requestId,callback);
    }

    /**
     * query is the complete request URL built by the caller, not a search term.
     */
    public void searchUsers(String query, final int requestId, final Callback callback) {
        makeStringRequest(Request.Method.GET,query,null,null,requestId,callback);
    }

    /**
     * As with searchUsers, query is a full URL built by the caller.
     */
    public void getFollowDetailsInBulk(String query, final int requestId, final Callback callback) {
        makeStringRequest(Request.Method.GET,query,null,null,requestId,callback);
    }
}
