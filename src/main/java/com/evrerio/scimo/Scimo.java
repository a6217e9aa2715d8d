package com.evrerio.scimo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.evrerio.scimo.SDK.ScimoAnalytics;
import com.evrerio.scimo.util.AndroidUtils;
import com.evrerio.scimo.util.PreferencesManager;
import com.evrerio.scimo.util.SessionTracker;
import com.evrerio.scimo.util.StandardHeadersInterceptor;

import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static entry point; start must run before any other call, since the rest reads the stored
 * Application.
 */
public class Scimo {

    private static Application application;
    private static SessionTracker sessionTracker;

    private static boolean integrationTesting;

    private static boolean shaken;

    /**
     * Device setup runs only on the first start; later starts skip it because the hasRun flag is
     * stored.
     */
    public static void start(Application app, String app_id) {
        application = app;

        // Throws NullPointerException if app_id is null on a first run.
        if (!Boolean.valueOf(PreferencesManager.getBoolean(application, "com.evrerio.scimo.hasRun"))) {
            initializeDevice(app_id);
        }

        sessionTracker = SessionTracker.get(app);
    }

    private static void initializeDevice(String app_id) {
        // The "UNIT_TESTS" id stores preferences but skips device recording and app harvesting.
        if (!app_id.equals("UNIT_TESTS")) {
            ScimoAnalytics.recordDevice();
            ScimoAnalytics.harvestApps(application);
        }

        // The id is stored lower-cased, so later reads see e.g. "myapp" for "MyApp".
        PreferencesManager.putString(application, "com.evrerio.scimo.app_id", app_id.toLowerCase());
        PreferencesManager.putBoolean(application, "com.evrerio.scimo.hasRun", true);
    }

    public static Retrofit getRetrofit(String baseUrl) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Full-body logging is added only in debug builds.
        if (AndroidUtils.isDebug(getApplicationContext())) {
            //show full json requests and responses
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addNetworkInterceptor(logging);
        }

        //add headers to request
        httpClient.addInterceptor(new StandardHeadersInterceptor());
        OkHttpClient client = httpClient.build();

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client);
        // With integration testing on, callbacks run on a thread pool instead of the default
        // executor.
        if(integrationTesting) {
            builder.callbackExecutor(Executors.newCachedThreadPool());
        } else {
            builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
        }
        return builder.build();
    }

    /**
     * Returns the stored environment id in debug builds.
     */
    public static int getEnvironment() {
        if (AndroidUtils.isDebug(getApplicationContext())) {
            //get the chosen environment (if exists)
            return PreferencesManager.getInt(getApplicationContext(), "com.evrerio.scimo.chosen_environment");
        }
        //release builds always use the default environment
        return 0;
    }

    public static void setIntegrationTesting(boolean integrationTesting) {
        Scimo.integrationTesting = integrationTesting;
    }

    public static Application getApplicationContext() {
        return application;
    }
}
