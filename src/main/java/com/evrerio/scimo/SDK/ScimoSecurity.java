/*
 * Logs a user in with HTTP basic auth and captures the access token that the auth host returns in
 * a redirect. A single cached Retrofit service uses an OkHttp client whose network interceptor
 * parses the fragment of every 302 Location URL with splitRef and stores its access_token in
 * preferences. login clears that stored token before sending the request, then reads it back
 * through getAuthToken in onFailure. The callback therefore reports the token that the interceptor
 * stored during the same call.
 */
package com.evrerio.scimo.SDK;

import android.util.Base64;

import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.RetrofitServices.SecurityService;
import com.evrerio.scimo.Scimo;
import com.evrerio.scimo.util.HTTPUtils;
import com.evrerio.scimo.util.PreferencesManager;
import com.evrerio.scimo.util.SciMoConstants;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Login against the auth host. The access token arrives only in the fragment of a 302 redirect's
 * Location URL and is kept in preferences under com.evrerio.scimo.auth_token.
 */
public class ScimoSecurity {
    private final static String LOG_TAG = ScimoSecurity.class.getCanonicalName();
    private static SecurityService securityService;

    private static SecurityService getSecurityService() {
        // Built on first use and then reused, so every later login goes through the same client
        // and interceptor.
        if (securityService == null) {
            securityService = getSecurityRetrofit().create(SecurityService.class);
        }
        return securityService;
    }

    private static Retrofit getSecurityRetrofit() {

        OkHttpClient.Builder b = new OkHttpClient.Builder();


        HttpLoggingInterceptor loggingIntercepter = new HttpLoggingInterceptor();
        loggingIntercepter.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Stores the access token carried in the fragment of a redirect's Location header
        b.addNetworkInterceptor(chain -> {
            // A network interceptor sees each raw response, including the redirect, before OkHttp
            // follows it; this is why the 302 is still visible here.
            Response originalResponse = chain.proceed(chain.request());
            // Only a 302 is inspected, and every response is returned unchanged. If the fragment
            // has no access_token, the lookup yields null and null is stored.
            if (originalResponse.code() == 302) {
                String s = originalResponse.header("Location");
                Map<String, String> m = splitRef(new URL(s));
                String token = m.get("access_token");
                PreferencesManager.putString(Scimo.getApplicationContext(), "com.evrerio.scimo.auth_token", token);
            }
            return originalResponse;
        });

        OkHttpClient client = b.build();

        return new Retrofit.Builder()
                .baseUrl(SciMoConstants.getBaseURL(4))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    /**
     * Get the stored auth token
     */
    public static String getAuthToken() {
        return PreferencesManager.getString(Scimo.getApplicationContext(), "com.evrerio.scimo.auth_token");
    }

    /**
     * This is used to pass the login username and password via basic auth.
     * The token is taken from the redirect by the network interceptor and is
     * reported from onFailure once it has been stored.
     *
     * @param username
     * @param password
     * @param callback
     */
    public static void login(String username, String password, final Callback<String> callback) {
        String base64 = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
        String auth = "Basic " + base64;

        // The old token is cleared first so that onFailure can tell a token stored by this request
        // from one left over from an earlier login.
        PreferencesManager.putString(Scimo.getApplicationContext(), "com.evrerio.scimo.auth_token", null);

        getSecurityService().getToken(PreferencesManager.getString(Scimo.getApplicationContext(), "com.evrerio.scimo.app_id"), "token", "http://localhost:3000/", auth)
                .enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
                        // A successful response sends nothing to the callback. Only a non-success
                        // status is reported from here.
                        if (!response.isSuccessful()) {
                            callback.done(null, HTTPUtils.getError(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                        // This depends on the clear at the start of login: a non-null value here
                        // was written by the interceptor while this request was running.
                        String token = getAuthToken();
                        if (token != null) {
                            callback.done(token, null);
                        } else {
                            Callback.SciMoError error = new Callback.SciMoError();
                            error.code = 0;
                            error.message = "There was a problem getting the token. Try again?";
                            callback.done(null, error);
                        }
                    }
                });
    }

    /**
     * Parses the URL fragment, not the query, into decoded key/value pairs. For example,
     * "access_token=ab%3Dc&x" gives {access_token: "ab=c", x: ""}. Each pair is split at its first
     * '=', a repeated key keeps its last value, and a URL with no fragment gives an empty map.
     */
    private static Map<String, String> splitRef(URL url) throws UnsupportedEncodingException {
        final Map<String, String> params = new LinkedHashMap<>();
        String query = url.getRef();
        if (query != null) {
            for (String param : query.split("&")) {
                int index = param.indexOf("=");
                if (index < 0) {
                    params.put(URLDecoder.decode(param, "UTF-8"), "");
                    continue;
                }
                String key = URLDecoder.decode(param.substring(0, index), "UTF-8");
                String value = URLDecoder.decode(param.substring(index + 1), "UTF-8");
                params.put(key, value);
            }
        }

        return params;
    }

}
