/*
 * OkHttp interceptor that copies each request it sees, adds a fixed set of device, app and locale
 * headers, and forwards the copy down the chain. Device and installation ids are random UUIDs
 * created on first use and kept in preferences, so later requests reuse them; the advertiser id
 * and instance id are read from preferences with fallbacks. All of it reads context through
 * Mammoth.getApplicationContext, so Mammoth.init must have run.
 */
package com.evrerio.mammothsdk.retrofit;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.evrerio.mammothsdk.Mammoth;
import com.evrerio.mammothsdk.utility.AndroidUtils;
import com.evrerio.mammothsdk.utility.MammothConstants.HeaderConstants;
import com.evrerio.mammothsdk.utility.MammothConstants.PreferenceConstants;
import com.evrerio.mammothsdk.utility.PreferencesManager;

import java.io.IOException;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class StandardHeadersInterceptor implements Interceptor {

    private final String TAG = "Mammoth";

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        // header() replaces any same-named header already set, and OkHttp rejects a null value,
        // which is why nullable values are swapped for an empty string here and in getGAID;
        // method() carries over the original method and body.
        Request newRequest = originalRequest.newBuilder()
                .header(HeaderConstants.SCIMO_APP_ID, "Wishbone")
                .header(HeaderConstants.ANDROID_INSTANCE_ID, getInstanceId())
                .header(HeaderConstants.PLATFORM_DEVICE_ID, getDeviceId())
                .header(HeaderConstants.COUNTRY, AndroidUtils.getCountryBasedOnSimCardOrNetwork())
                .header(HeaderConstants.SCIMO_LOCAL_ID, AndroidUtils.getLocalId())
                .header(HeaderConstants.INSTALLATION_ID, getInstallationId())
                .header(HeaderConstants.DEVICE_NAME, AndroidUtils.getDeviceName())
                .header(HeaderConstants.CONNECTION_TYPE, AndroidUtils.getNetworkType() != null ? AndroidUtils.getNetworkType() : "")
                .header(HeaderConstants.CARRIER, AndroidUtils.getCarrier(Mammoth.getApplicationContext()) != null ? AndroidUtils.getCarrier(Mammoth.getApplicationContext()) : "")
                .header(HeaderConstants.TIMEZONE, TimeZone.getDefault().getID())
                .header(HeaderConstants.API_VERSION, "1")
                .header(HeaderConstants.DEVICE_TYPE, "android")
                .header(HeaderConstants.APP_VERSION, AndroidUtils.getAppVersion(Mammoth.getApplicationContext()) != null ? AndroidUtils.getAppVersion(Mammoth.getApplicationContext()) : "")
                .header(HeaderConstants.OS_VERSION, AndroidUtils.getOsVersion())
                .header(HeaderConstants.GOOGLE_ADVERTISER_ID, getGAID())
                .header(HeaderConstants.ANDROID_ID, AndroidUtils.getDeviceId(Mammoth.getApplicationContext()))
                .method(originalRequest.method(), originalRequest.body())
                .build();

        return chain.proceed(newRequest);
    }

    /**
     * Returns the stored device id or, when it is null or empty, creates a UUID and stores it;
     * apply updates the in-memory preferences at once, so the next request reads the same id even
     * before the disk write ends.
     */
    private String getDeviceId() {

        String localId = PreferencesManager.getString(Mammoth.getApplicationContext(), PreferenceConstants.DEVICE_ID);

        if (TextUtils.isEmpty(localId)) {

            Log.i(TAG, "generating device id  " + localId);

            localId = UUID.randomUUID().toString();

            PreferencesManager.putString(Mammoth.getApplicationContext(), PreferenceConstants.DEVICE_ID, localId);
        }

        Log.i(TAG, "local id  " + localId);

        return localId;
    }

    /**
     * Same scheme as getDeviceId under its own key, so the two ids are independent UUIDs.
     */
    private String getInstallationId() {

        String localId = PreferencesManager.getString(Mammoth.getApplicationContext(), PreferenceConstants.INSTALLATION_ID);

        if (TextUtils.isEmpty(localId)) {

            Log.i(TAG, "generating installation id  " + localId);

            localId = UUID.randomUUID().toString();

            PreferencesManager.putString(Mammoth.getApplicationContext(), PreferenceConstants.INSTALLATION_ID, localId);
        }

        Log.i(TAG, "local id  " + localId);

        return localId;
    }

    /**
     * Never returns null: an absent or empty stored id becomes an empty header value.
     */
    private String getGAID() {

        String gaId = PreferencesManager.getString(Mammoth.getApplicationContext(), PreferenceConstants.GOOGLE_ADVERTISER_ID);

        if (TextUtils.isEmpty(gaId)) {
            return "";
        }

        return gaId;
    }

    /**
     * Reads a stored value under the same text as the instance-id header name; when that is empty
     * it asks InstanceID and does not store the answer, so each such request queries it again.
     */
    private String getInstanceId() {

        String instanceId = PreferencesManager.getString(Mammoth.getApplicationContext(), "android-instance-id");

        if (TextUtils.isEmpty(instanceId)) {
            return InstanceID.getInstance(Mammoth.getApplicationContext()).getId();
        }
        return instanceId;
    }
}
