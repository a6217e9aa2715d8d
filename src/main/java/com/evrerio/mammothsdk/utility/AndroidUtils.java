/*
 * Reads device, network and app facts from Android system services, and keeps two ids in
 * preferences through PreferencesManager. The advertising id is filled in on a background thread;
 * the local id is a random value made on first use. Several methods take their context from
 * Mammoth.getApplicationContext, so the SDK must already hold one when they are called. On failure
 * the methods return a fallback value, null or an empty string instead of throwing.
 */
package com.evrerio.mammothsdk.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.evrerio.mammothsdk.Mammoth;
import com.evrerio.mammothsdk.utility.MammothConstants.PreferenceConstants;

import java.util.Locale;
import java.util.UUID;

/**
 * Device, network and id helpers for the request headers.
 */
public class AndroidUtils {

    private static final String TAG = "Mammoth";

    /**
     * Looks up the advertising id on a new thread, since the lookup blocks, and stores it for the
     * Google-Advertiser-Id header. Nothing is stored when the lookup fails.
     */
    public static void getAdId(final Context context) {
        // getAdvertisingIdInfo must not run on the main thread. Callers are not told when, or
        // whether, the id has been stored.
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null) {
                    PreferencesManager.putString(context, PreferenceConstants.GOOGLE_ADVERTISER_ID, info.getId());
                }
            } catch (Exception e) {
                Log.i(TAG, "advertising id unavailable " + e.getMessage());
            }
        }).start();
    }

    /**
     * Creates a random id on first use and stores it, so later calls return the same id.
     */
    public static String getLocalId() {
        Context context = Mammoth.getApplicationContext();
        String localId = PreferencesManager.getString(context, PreferenceConstants.LOCAL_ID);
        // A stored empty string counts as unset, the same as no value, so a fresh UUID is made and
        // saved.
        if (TextUtils.isEmpty(localId)) {
            localId = UUID.randomUUID().toString();
            PreferencesManager.putString(context, PreferenceConstants.LOCAL_ID, localId);
        }
        return localId;
    }

    /**
     * The SIM country, else the network country (unreliable on CDMA), else the locale's country.
     */
    public static String getCountryBasedOnSimCardOrNetwork() {
        TelephonyManager tm = (TelephonyManager) Mammoth.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String country = tm.getSimCountryIso();
            // The SIM country wins. The network country is tried only when there is none and the
            // phone is not CDMA; for example, an empty SIM country on a GSM phone with network
            // "de" returns "DE".
            if (TextUtils.isEmpty(country) && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                country = tm.getNetworkCountryIso();
            }
            if (!TextUtils.isEmpty(country)) {
                // Upper-cased with Locale.US so the result does not depend on the device's
                // language rules for case.
                return country.toUpperCase(Locale.US);
            }
        }
        // Reached when there is no telephony service or both codes are empty; the locale's country
        // can itself be empty.
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceName() {
        // Avoids repeating the maker: MODEL "Pixel 7" with MANUFACTURER "Google" gives "Google
        // Pixel 7", while MODEL "samsung SM-X" with MANUFACTURER "samsung" gives just the model.
        // The check is case-sensitive.
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * "NETWORK_TYPE_WIFI" for Wi-Fi, the subtype name (e.g. "LTE") for mobile, "" for other types.
     */
    public static String getNetworkType() {
        Context context = Mammoth.getApplicationContext();
        // Without ACCESS_NETWORK_STATE the ConnectivityManager lookup below would throw a
        // SecurityException, so the MISSING_PERMISSION marker is returned instead.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
            return MammothConstants.MISSING_PERMISSION;
        }
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is neither connected nor connecting, gives NO_CONNECTION.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return MammothConstants.NO_CONNECTION;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "NETWORK_TYPE_WIFI";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return networkInfo.getSubtypeName();
        }
        return "";
    }

    /**
     * Null when there is no telephony service or no SIM operator name.
     */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimOperatorName() == null) {
            return null;
        }
        // trim removes surrounding spaces, so a blank operator name comes back as "".
        return tm.getSimOperatorName().trim();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the API level as a number string, e.g. "33", not the release name.
     */
    public static String getOsVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * "" rather than null when the device has no Android id, since header values must not be null.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }
}
