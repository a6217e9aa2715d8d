/*
 * Lazily creates one process-wide manager and caches one Retrofit per base URL string. Each cached
 * Retrofit uses Gson and the same OkHttp client, so all services share one connection pool and one
 * header interceptor.
 */
package com.evrerio.mammothsdk.retrofit;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps one Retrofit per base URL, all sharing a client that adds the standard headers.
 */
public class RetrofitManager {

    private static RetrofitManager instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new StandardHeadersInterceptor())
            .build();
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    private RetrofitManager() {
    }

    /**
     * Synchronized so two threads calling it at once cannot each create their own instance.
     */
    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    /**
     * Keyed by the exact string, so two spellings of one URL get two Retrofit instances.
     * Synchronized so the lookup and the put happen as one step. Retrofit.Builder rejects a base
     * URL whose path does not end in "/".
     */
    public synchronized Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
