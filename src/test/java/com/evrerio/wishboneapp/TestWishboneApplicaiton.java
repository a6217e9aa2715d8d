/*
 * Puts the host into a device-like state before the real application starts under Robolectric.
 * Every step here must finish before super.onCreate, because the app's own startup reads these
 * values as if on a device.
 */
package com.evrerio.wishboneapp;

import android.Manifest;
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

import io.branch.referral.Branch;

/**
 * Robolectric runs this in place of WishboneApplicaiton. It first gives the app what a device has
 * and the host lacks: a native library folder (SoLoader, started by Fresco, needs one), an Android
 * id, a SIM operator name ("" without a SIM; the host answers null), the INTERNET permission
 * the manifest asks for, which a device grants at install (the Branch library checks it), and the
 * manifest's content providers (the Facebook SDK's init provider and the FileProvider), created
 * before the app as a device creates them. Like a new process, it has no Branch instance (the one
 * an earlier test made holds that test's app), and the FileProvider's folders are this run's app's.
 */
public class TestWishboneApplicaiton extends WishboneApplicaiton {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, androidId());
        Shadows.shadowOf(getSystemService(TelephonyManager.class)).setSimOperatorName("");
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        // Both calls reach library members by name through reflection. If a library update renames
        // shutDown or sCache, this throws and every test fails at startup.
        ReflectionHelpers.callStaticMethod(Branch.class, "shutDown");
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        try {
            // GET_META_DATA makes each ProviderInfo carry its meta-data, which FileProvider reads
            // for its path configuration. create(provider) hands that info on, as the system
            // would.
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A provider the manifest names but the classpath lacks stops the app here, so the
            // test fails at once rather than later.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Tests can override this to run with another id. The default is a fixed sixteen-character hex
     * string.
     */
    protected String androidId() {
        return "0123456789abcdef";
    }
}
