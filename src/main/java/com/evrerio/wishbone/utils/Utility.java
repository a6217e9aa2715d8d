/*
 * Static helpers used throughout the app. Among them is the header map and MD5 signature sent with
 * requests, built from stored preferences plus live device and network facts. Analytics calls go
 * to Flurry, AppsFlyer, Leanplum and Google Analytics. One lazily created GA tracker is shared by
 * all GA events and screen views. A process-wide flag makes sure the first-interaction timer is
 * logged at most once. The login, logout and invite helpers start activities and clear stored
 * preferences.
 */
package com.evrerio.wishbone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.leanplum.Leanplum;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evrerio.scimo.util.AndroidUtils;
import com.evrerio.wishbone.networkhandlers.Callback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishboneapp.LoginActivity;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.ReadContactsActivity;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: the signed-in user, request headers and hashes, device and
 * network facts, analytics events and small UI chores.
 */
public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    /**
     * Created on first use in getTracker and then reused by sendGAEvent and sendScreenView.
     */
    private static Tracker gaTracker;
    /**
     * Lives only as long as the process, so a restarted app can send the timer again.
     */
    private static boolean firstInteractionSent;

    public static String getUID() {
        // Reads the stored uid. MutualListHandler treats an empty value as "no signed-in user".
        return PreferencesManager.getValueForKey(WishboneConstants.PreferenceConstants.KEY_UID);
    }

    /**
     * Safe to call from any thread: the toast is always shown from the main thread.
     */
    public static void showToast(final Context context, final String message, final int duration) {
        if (context == null)
            return;
        // The application context is used where one exists, so a toast posted for later does not
        // keep the caller's Activity alive.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, duration).show();
            }
        });
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null context, a missing service, no active network or a network that is not connected
        // all give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "none" without a connection, "wifi" on Wi-Fi and the radio subtype (e.g. "LTE") on mobile
     * data. Never null, since it is sent as a header value.
     */
    public static String getnetworkType() {
        ConnectivityManager cm = (ConnectivityManager) WishboneApplicaiton.getContxt().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "wifi";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && !TextUtils.isEmpty(info.getSubtypeName()))
            return info.getSubtypeName();
        // Reached for connected networks other than Wi-Fi, and for mobile networks with an empty
        // subtype name. Example: ethernet gives "ethernet", and a null type name gives "unknown".
        return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase(Locale.US);
    }

    /**
     * ISO country code from the SIM, then the network, then the device locale.
     */
    public static String getCountry() {
        Context context = WishboneApplicaiton.getContxt();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (!TextUtils.isEmpty(tm.getSimCountryIso()))
                return tm.getSimCountryIso();
            if (!TextUtils.isEmpty(tm.getNetworkCountryIso()))
                return tm.getNetworkCountryIso();
        }
        // Used only when both telephony values are empty or the service is absent. The locale's
        // country can itself be an empty string.
        return Locale.getDefault().getCountry();
    }

    /**
     * First non-loopback address of the device, or "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        // Any exception while listing interfaces stops the search and the method returns "".
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress())
                        continue;
                    boolean isIPv4 = address instanceof Inet4Address;
                    // With useIPv4 true, IPv6 addresses are skipped, and the reverse holds for
                    // false. The first match in interface order wins.
                    if (useIPv4 && isIPv4)
                        return address.getHostAddress();
                    if (!useIPv4 && !isIPv4) {
                        String host = address.getHostAddress();
                        // IPv6 text may end in a zone such as "%wlan0", which is cut off before
                        // upper-casing. Example: "fe80::1%wlan0" becomes "FE80::1".
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Headers sent with every app request. The Accept version depends on which backend the url
     * points at. Callers add authtoken and hash themselves, so the map is mutable.
     */
    public static Map<String, String> getCommonHeaders(String url) {
        Context context = WishboneApplicaiton.getContxt();
        Map<String, String> headers = new HashMap<String, String>();
        String accept = WishboneConstants.SCIMOAPIVERSION;
        // A null url, or one matching neither base prefix, keeps SCIMOAPIVERSION.
        if (url != null && url.startsWith(WishboneConstants.NetworkURLs.BASE_URL_IO))
            accept = WishboneConstants.SCIMOAPIVERSION_IO;
        else if (url != null && url.startsWith(WishboneConstants.NetworkURLs.BASE_URL_MODERATE))
            accept = WishboneConstants.SCIMOAPIVERSION_MODARATE;
        headers.put(WishboneConstants.HeaderConstants.ACCEPT, accept);
        // The Authorization header is added only when a token is stored, so signed-out requests go
        // without it.
        String token = PreferencesManager.getValueForKey(WishboneConstants.PreferenceConstants.KEY_AUTH_TOKEN);
        if (!TextUtils.isEmpty(token))
            headers.put(WishboneConstants.HeaderConstants.AUTHORIZATION, "Bearer " + token);
        headers.put(WishboneConstants.HeaderConstants.TIMEZONE, TimeZone.getDefault().getID());
        String appVersion = AndroidUtils.getAppVersion(context);
        if (appVersion != null)
            headers.put(WishboneConstants.HeaderConstants.APP_VERSION, appVersion);
        headers.put(WishboneConstants.HeaderConstants.DEVICE_TYPE, "2");
        headers.put(WishboneConstants.HeaderConstants.DEVICE_NAME, Build.MODEL);
        // Connection type and country are worked out again on every call, so each request reports
        // the current network.
        headers.put(WishboneConstants.HeaderConstants.CONNECTION_TYPE, getnetworkType());
        headers.put(WishboneConstants.HeaderConstants.COUNTRY, getCountry());
        String androidId = AndroidUtils.getDeviceId(context);
        if (androidId != null)
            headers.put(WishboneConstants.HeaderConstants.ANDROID_ID, androidId);
        // The ad id is not looked up here. The header is left out while nothing is stored under
        // GOOGLE_AD_ID.
        String adId = PermanentPreferences.getValueForKey(WishboneConstants.PreferenceConstants.GOOGLE_AD_ID);
        if (adId != null)
            headers.put(WishboneConstants.HeaderConstants.GOOGLE_ADV_ID, adId);
        return headers;
    }

    /**
     * Signature of a request: MD5 of url + token + body, where a null token counts as "".
     */
    public static String generateHash(String url, String token, String body) {
        // The parts are joined with no separator. Example: url "a", token null and body "b" hash
        // exactly like "ab". It follows that ("ab", null, null) gives the same hash as ("a", "b",
        // null).
        return computeMD5Hash((url == null ? "" : url) + (token == null ? "" : token) + (body == null ? "" : body));
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, 32 characters; null if MD5 is unavailable.
     */
    public static String computeMD5Hash(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // input must not be null. UTF_8 is passed as a charset name, which is why
            // UnsupportedEncodingException is caught.
            byte[] bytes = digest.digest(input.getBytes(WishboneConstants.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // The & 0xFF turns the signed byte into 0–255, and %02x pads it. Example: -1
                // becomes "ff" and 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Routes a picture url through the image service, which returns it scaled to the given size.
     * Empty urls are returned unchanged.
     */
    public static String getProfileImageUrl(String imageUrl, int width, int height) {
        if (TextUtils.isEmpty(imageUrl))
            return imageUrl;
        // Uri.encode escapes the original url so its own "?" and "&" cannot mix with the width and
        // height parameters appended after it. Example: width 200 and height 200 add
        // "&width=200&height=200".
        return WishboneConstants.NetworkURLs.BASE_URL_PROFILE_IMAGE + Uri.encode(imageUrl)
                + "&width=" + width + "&height=" + height;
    }

    public static int dpToPixel(float dp, Resources resources) {
        // The cast truncates toward zero. Example: 1.5dp at density 2.625 is 3.9375px, which gives
        // 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token, and the keyboard of that window is hidden.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(CharSequence email) {
        // null or empty input gives false before the pattern is run.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isAlpha(String text) {
        // Only ASCII letters pass. Example: "Jose" gives true, while "José", "Jo se" and "" give
        // false.
        return !TextUtils.isEmpty(text) && text.matches("[a-zA-Z]+");
    }

    public static boolean isImageFile(String path) {
        String mimeType = getMimeType(path);
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = getMimeType(path);
        return mimeType != null && mimeType.startsWith("video/");
    }

    private static String getMimeType(String path) {
        // A path without a dot has no extension, so both isImageFile and isVideoFile return false
        // for it.
        if (TextUtils.isEmpty(path) || path.lastIndexOf('.') < 0)
            return null;
        // The extension is taken after the last dot and lower-cased. Example: "IMG.JPG" becomes
        // "jpg", which maps to "image/jpeg". A dot in a folder name, as in "a.b/file", gives
        // "b/file", which has no MIME type.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * JPEG at quality 90, Base64 without line breaks.
     */
    public static String encodeTobase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // bitmap must not be null. The whole JPEG is kept in memory before encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Counts as shown on profiles: 950, 1.2K, 3.4M.
     */
    public static String formatNumber(long number) {
        // Negative numbers are also below 1000, so they are returned without a suffix.
        if (number < 1000)
            return String.valueOf(number);
        double value;
        String suffix;
        if (number < 1000000) {
            value = number / 1000d;
            suffix = "K";
        } else {
            value = number / 1000000d;
            suffix = "M";
        }
        // Flooring before formatting truncates rather than rounds. Example: 1299 gives 1.299,
        // times 10 is 12.99, floored to 12, then 1.2, so "1.2K". 2000000 formats as "2.0", which
        // becomes "2M". 999999 gives "999.9K".
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        if (text.endsWith(".0"))
            text = text.substring(0, text.length() - 2);
        return text + suffix;
    }

    /**
     * The "status" field as a number; -1 when it is missing or not numeric.
     */
    public static int parseStatus(JSONObject response) {
        // optInt also converts numeric strings. Example: "status":"200" gives 200, while "ok"
        // gives -1.
        return response == null ? -1 : response.optInt(WishboneConstants.JsonConstants.STATUS, -1);
    }

    /**
     * Drops the stored endpoint overrides so the next session starts from the built-in urls.
     */
    public static void clearconfigUrlsPerference() {
        PermanentPreferences.setValueForKey(WishboneConstants.PreferenceConstants.KEY_BASE_URLS, null);
        PermanentPreferences.setValueForKey(WishboneConstants.PreferenceConstants.BASE_URL_MESSAGE, null);
        PermanentPreferences.setValueForKey(WishboneConstants.PreferenceConstants.BASE_URL_IO, null);
        PermanentPreferences.setValueForKey(WishboneConstants.PreferenceConstants.BASE_URL_MODERATE, null);
        PermanentPreferences.setValueForKey(WishboneConstants.PreferenceConstants.BASE_URL_ACK, null);
    }

    /**
     * Forgets the signed-in user and opens the login screen as the only screen of the task.
     */
    public static void clearuserandRedirecttoLogin(Context context) {
        // Endpoint overrides and user preferences are both cleared before the login screen starts.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it, and CLEAR_TASK finishes the
        // screens already in the task, so Back cannot return to them.
        clearconfigUrlsPerference();
        PreferencesManager.clearPreferences(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the contact invite screen to share the app download link; location names the place
     * the invite was started from.
     */
    public static void inviteFriends(Activity activity, String downloadLink, String location) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, ReadContactsActivity.class);
        // ReadContactsActivity reads these extras by the same keys. App sharing is switched on,
        // and card and profile sharing are switched off.
        intent.putExtra("sharetext", downloadLink);
        intent.putExtra("Share Type", "app");
        intent.putExtra(WishboneConstants.EventConstants.SHARE_APP, true);
        intent.putExtra(WishboneConstants.EventConstants.SHARE_CARD, false);
        intent.putExtra(WishboneConstants.EventConstants.SHARE_PROFILE, false);
        intent.putExtra(ReadContactsActivity.EXTRA_EVENT_LOCATION, location);
        // May be null or empty when no user is signed in.
        intent.putExtra("user_id", getUID());
        activity.startActivity(intent);
    }

    public static void sendFlurryEvents(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    public static void sendFlurryEvents(String eventName, Map<String, String> parameters) {
        FlurryAgent.logEvent(eventName, parameters);
    }

    public static void sendAFevents(String eventName, Map<String, Object> values) {
        AppsFlyerLib.getInstance().trackEvent(WishboneApplicaiton.getContxt(), eventName, values);
    }

    public static void sendLeanPlumEvent(String eventName) {
        Leanplum.track(eventName);
    }

    /**
     * Sign up / sign in, with the method used and the account age in days.
     */
    public static void sendSigninEvents(String eventName, String method, String userAge) {
        Map<String, String> parameters = new HashMap<String, String>();
        // Null values become "" so both maps always carry both keys.
        parameters.put(WishboneConstants.EventConstants.PLATFORM, method == null ? "" : method);
        parameters.put(WishboneConstants.EventConstants.USERAGE, userAge == null ? "" : userAge);
        sendFlurryEvents(eventName, parameters);
        // The copy is needed because a Map<String, String> is not a Map<String, Object> in Java
        // generics.
        sendAFevents(eventName, new HashMap<String, Object>(parameters));
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker, with the id taken from
     * the ga_tracking_id resource.
     */
    private static synchronized Tracker getTracker(Context context) {
        if (gaTracker == null) {
            gaTracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id));
        }
        return gaTracker;
    }

    public static void sendGAEvent(String category, String action) {
        getTracker(WishboneApplicaiton.getContxt()).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    public static void sendScreenView(WishboneApplicaiton application, String screenName) {
        Tracker tracker = getTracker(application);
        // The screen name is set on the shared tracker, so it stays set for later hits sent
        // through the same tracker.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Logs, once per process, how long after the app opened the user first used the menu.
     */
    public static void sendTimeToFirstEvent(Activity activity) {
        // Returns early if the timer was already sent, if there is no activity, or if no open time
        // is stored.
        if (firstInteractionSent || activity == null)
            return;
        String openTime = PermanentPreferences.getValueForKey(WishboneConstants.PreferenceConstants.APP_OPENING_TIME);
        if (TextUtils.isEmpty(openTime))
            return;
        // Set before the request is made, so a failed send is not retried in this process.
        firstInteractionSent = true;
        // The stored open time must be a decimal millisecond value, or parseLong throws. Example:
        // an open time of "1000" with the clock at 4500 gives an elapsed time of 3500 ms.
        long elapsed = System.currentTimeMillis() - Long.parseLong(openTime);
        new WebServiceManager().logTimerEvent(WishboneConstants.WebServiceRequestIDs.API_REQUESTID_SEND_TIME_EVENT,
                WishboneConstants.HeaderConstants.FIRST_INTERACTION, elapsed, new Callback() {
                    @Override
                    public void onSuccess(int requestId, Object response) {
                    }

                    @Override
                    public void onFailure(int requestId, VolleyError error) {
                        Log.e(TAG, "first interaction event not sent");
                    }
                });
    }
}
