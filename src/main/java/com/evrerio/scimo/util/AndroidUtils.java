package com.evrerio.scimo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.Model.App;
import com.evrerio.scimo.Scimo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static helpers for device, network and package information; several of them block and must run
 * off the main thread.
 */
public class AndroidUtils {

    /**
     * Created lazily on first use, without synchronisation.
     */
    private static ExecutorService executorService;

    /**
     * @return the app's package name
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * Fetch the Advertising ID. Must not be called from the main thread.
     * @param context the application context
     * @return the Advertising ID on success, or an error string on failure: <code>null</code> if no ID info was returned,
     * <code>io_exception</code> if an I/O exception occurred, <code>play_services_not_installed</code> if Play Services
     * are not installed, or <code>play_services_repairable_exception</code> if Play Services need to be repaired
     */
    public static String getAdId(Context context) {
        // The Advertising ID lookup blocks, so calls on the main thread fail fast here instead of
        // stalling the UI.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("You cannot call getAdId() from the UI thread! Use getAdIdInBackground() instead.");
        }

        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null) {
                return info.getId();
            }

            // The literal string "null" is returned rather than a Java null, so callers always get
            // a non-null value.
            return "null";
        } catch (IOException e) {
            return "io_exception";
        } catch (GooglePlayServicesNotAvailableException e) {
            return "play_services_not_installed";
        } catch (GooglePlayServicesRepairableException e) {
            return "play_services_repairable_exception";
        }
    }

    /**
     * Fetch the Advertising ID asynchronously. See {@link AndroidUtils#getAdId(Context)}
     * @param context the application context
     * @param callback The callback. Will be called on all invocations, even on error. Callback is guaranteed to be invoked on threads other than
     * the main UI thread.
     */
    public static void getAdIdInBackground(Context context, Callback<String> callback) {
        // The callback runs on a pool thread and always receives a string, with a null error, even
        // when the lookup failed.
        runInBackground(() -> {
            String id = getAdId(context);
            callback.done(id, null);
        });
    }

    /**
     * @param context the application context
     * @return the Android ID
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @param context the application context
     * @return the human-readable name of the mobile carrier for the SIM in use
     */
    public static String getCarrier(Context context) {
        // Throws if the SIM operator name is null; an empty name stays empty after trimming.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName().trim();
    }

    /**
       * @return the type of network connection detected, or an error string if one could not be found (see {@link SciMoConstants#MISSING_PERMISSION}
       * and {@link SciMoConstants#NO_CONNECTION}
       */
    public static String getConnection(Context context) {
        // Checking the permission first matters because reading network state without
        // ACCESS_NETWORK_STATE throws a SecurityException.
        if (hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            if (hasConnection(context)) {
                return getNetworkInfo(context).getTypeName();
            }

            return SciMoConstants.NO_CONNECTION;
        }

        return SciMoConstants.MISSING_PERMISSION;
    }

    public static String getOsVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    private static boolean hasConnection(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return null != info && info.isConnectedOrConnecting();
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean hasPermission(Context context, String permission) {
        int status = ContextCompat.checkSelfPermission(context, permission);
        return PackageManager.PERMISSION_GRANTED == status;
    }

    /**
     * Uses a cached pool: it reuses idle threads and starts new ones without limit, so many queued
     * tasks never wait for each other.
     */
    public static void runInBackground(Runnable r) {
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }

        executorService.execute(r);
    }

    public static String getAppVersion(Context context) {
        String version;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "error_retrieving_version";
        }

        return version;
    }

    public static List<App> getInstalledApps(Context context) {
        // Querying the package list is slow, so calls on the main thread are rejected.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("You cannot call getInstalledApps() from the UI thread! Wrap in AndroidUtils.runInBackground() if you must.");
        }

        List<App> apps = new ArrayList<>();
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {

            // firstInstallTime is in milliseconds; dividing by 1000 gives seconds, so
            // 1500000000123 becomes "1500000000".
            String firstInstalled = String.valueOf(packageInfo.firstInstallTime / 1000);
            // This is a substring match, so any package name containing these strings anywhere is
            // excluded, not only ones that start with them.
            if (!packageInfo.packageName.contains("com.android")
                    && !packageInfo.packageName.contains("com.google")) {
                App app = new App(packageInfo.packageName, firstInstalled);
                apps.add(app);
            }
        }

        return apps;
    }

    public static boolean isDebug(Context context) {
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Returns "" when there is no active network, and also for network types other than Wi-Fi or
     * mobile; for mobile it returns the subtype name, for example "LTE".
     */
    public static String getNetworkType() {
        String networkType = "";

        ConnectivityManager connectivityManager = (ConnectivityManager) Scimo.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return networkType;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = "NETWORK_TYPE_WIFI";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            networkType = networkInfo.getSubtypeName();
        }

        return networkType;
    }

    public static String getScimoLocalId() {
        String localId = PreferencesManager.getString(Scimo.getApplicationContext(), SciMoConstants.LOCAL_ID);
        // Both a missing value (null) and an empty stored value are normalised to "".
        if (TextUtils.isEmpty(localId)) {
            return "";
        }

        return localId;
    }
}
