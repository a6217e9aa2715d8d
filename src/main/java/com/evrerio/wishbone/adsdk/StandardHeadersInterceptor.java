/*
 * Rewrites each outgoing OkHttp request with a fixed set of device, app, locale, network and auth
 * headers, then passes it on down the chain. header() replaces any value the caller already set
 * under the same name, while method() copies the original method and body across unchanged. Most
 * values are read fresh on every request, including the bearer token, which comes from the
 * "token_verifier" preference each time.
 */
package com.evrerio.wishbone.adsdk;

import android.os.Build;
import android.text.TextUtils;

import com.evrerio.mammothsdk.Mammoth;
import com.evrerio.scimo.util.AndroidUtils;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class StandardHeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();

        // Lower-cased with Locale.US so the result does not depend on the device locale: "US"
        // becomes "us". A null or empty country is sent as "Unknown".
        String country = Utility.getCountry();

        // Add the standard headers
        req = req.newBuilder()
                .header("Device-Type", "2")
                .header("App-Version", AndroidUtils.getAppVersion(WishboneApplicaiton.getContxt()))
                .header("Country", country!=null && !TextUtils.isEmpty(country) ? country.toLowerCase(Locale.US):"Unknown")
                .header("Connection-Type", Utility.getnetworkType())
                .header("Carrier", AndroidUtils.getCarrier(WishboneApplicaiton.getContxt()))
                .header("OS-Version", AndroidUtils.getOsVersion())
                .header("Google-Advertiser-Id", AndroidUtils.getAdId(WishboneApplicaiton.getContxt()))
                .header("Device-Name", Build.MODEL)
                .header("Accept", "application/json")
                .header("Timezone", TimeZone.getDefault().getID())
                .header("Android-Id", AndroidUtils.getDeviceId(WishboneApplicaiton.getContxt()))
                .header("Scimo-Id", AndroidUtils.getDeviceId(WishboneApplicaiton.getContxt()))
                .header("Authorization", "Bearer " + PreferencesManager.getValueForKey("token_verifier"))
                .header("App-Id", WishboneApplicaiton.getContxt().getString(R.string.wishbone))
                .header("Scimo-App-ID", "Wishbone")
                .header("Scimo-Local-Id", Mammoth.getScimoLocalId())
                .method(req.method(), req.body())
                .build();


        // Only the rebuilt request is sent on; the original one is dropped.
        return chain.proceed(req);
    }
}
