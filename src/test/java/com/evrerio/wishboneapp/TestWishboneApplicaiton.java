package com.evrerio.wishboneapp;

import android.Manifest;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import io.branch.referral.Branch;

/**
 * Robolectric runs this in place of WishboneApplicaiton. It first gives the app what a device has
 * and the host lacks: a native library folder (SoLoader, started by Fresco, needs one), an Android
 * id, a SIM operator name ("" without a SIM; the host answers null) and the INTERNET permission
 * the manifest asks for, which a device grants at install (the Branch library checks it). Like a
 * new process, it has no Branch instance: the one an earlier test made holds that test's app.
 */
public class TestWishboneApplicaiton extends WishboneApplicaiton {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Shadows.shadowOf(getSystemService(TelephonyManager.class)).setSimOperatorName("");
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        ReflectionHelpers.callStaticMethod(Branch.class, "shutDown");
        super.onCreate();
    }
}
