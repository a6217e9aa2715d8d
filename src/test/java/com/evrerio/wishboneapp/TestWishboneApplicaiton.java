package com.evrerio.wishboneapp;

import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.Shadows;

/**
 * Robolectric runs this in place of WishboneApplicaiton. It first gives the app what a device has
 * and the host lacks: a native library folder (SoLoader, started by Fresco, needs one), an Android
 * id and a SIM operator name ("" without a SIM; the host answers null).
 */
public class TestWishboneApplicaiton extends WishboneApplicaiton {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Shadows.shadowOf(getSystemService(TelephonyManager.class)).setSimOperatorName("");
        super.onCreate();
    }
}
