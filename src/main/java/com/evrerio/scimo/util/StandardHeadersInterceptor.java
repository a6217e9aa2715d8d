/*
 * OkHttp interceptor that stamps device, app, network, locale and auth headers onto every outgoing
 * request, then passes the request down the chain. Each value is read fresh for each request, from
 * AndroidUtils, PreferencesManager and ScimoSecurity.
 */
package com.evrerio.scimo.util;

import android.os.Build;

import com.evrerio.scimo.SDK.ScimoSecurity;
import com.evrerio.scimo.Scimo;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class StandardHeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing value of the same name. The method and body are copied
        // from the original request. getAdId throws a RuntimeException on the UI thread, so a
        // request must never run through this interceptor on the main thread. Null app version,
        // network type or carrier are replaced by the text "null".
        Request originalRequest = chain.request();
        // Request customization: add request headers
        Request.Builder requestBuilder = originalRequest.newBuilder()
                .header("Device-Type", "2")
                .header("App-Version", AndroidUtils.getAppVersion(Scimo.getApplicationContext()) != null ? AndroidUtils.getAppVersion(Scimo.getApplicationContext()) : "null")
                .header("Country", Locale.getDefault().getCountry())
                .header("Connection-Type", AndroidUtils.getNetworkType() != null ? AndroidUtils.getNetworkType() : "null")
                .header("Carrier", AndroidUtils.getCarrier(Scimo.getApplicationContext()) != null ? AndroidUtils.getCarrier(Scimo.getApplicationContext()) : "null")
                .header("OS-Version", AndroidUtils.getOsVersion())
                .header("Google-Advertiser-Id", AndroidUtils.getAdId(Scimo.getApplicationContext()))
                .header("Device-Name", Build.MODEL)
                .header("Timezone", TimeZone.getDefault().getID())
                .header("Android-Id", AndroidUtils.getDeviceId(Scimo.getApplicationContext()))
                .header("Authorization", SciMoConstants.AUTH_BEARER_HEADER_PREFIX + ScimoSecurity.getAuthToken())
                .header("App-Id", PreferencesManager.getString(Scimo.getApplicationContext(), SciMoConstants.APP_ID))
                .header("Scimo-App-ID", "YOUR_APP_ID")
                .header("Scimo-Local-Id", AndroidUtils.getScimoLocalId())
                .method(originalRequest.method(), originalRequest.body());
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

}
