package com.evrerio.wishboneapp;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Robolectric runs this in place of WishboneApplicaiton. It first gives the app what a device has
 * and the host lacks: a native library folder (SoLoader, started by Fresco, needs one), an Android
 * id, a SIM operator name ("" without a SIM; the host answers null), and the manifest's content
 * providers (the Facebook SDK's init provider and the FileProvider), created before the app as a
 * device creates them. The FileProvider's folders are those of this run's app, as in a new process.
 */
public class TestWishboneApplicaiton extends WishboneApplicaiton {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, androidId());
        Shadows.shadowOf(getSystemService(TelephonyManager.class)).setSimOperatorName("");
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    protected String androidId() {
        return "0123456789abcdef";
    }
}
