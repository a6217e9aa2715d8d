package com.evrerio.scimo.SDK;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.evrerio.scimo.Model.Requests.Analytics.DeviceRequest;
import com.evrerio.scimo.Model.Requests.Analytics.InstallRequest;
import com.evrerio.scimo.Model.Requests.Analytics.SessionRequest;
import com.evrerio.scimo.RetrofitServices.AnalyticsService;
import com.evrerio.scimo.Scimo;
import com.evrerio.scimo.util.AndroidUtils;
import com.evrerio.scimo.util.SciMoConstants;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Device, install and session reporting. Requests read the advertising id, which blocks, so each
 * one is built and sent from a background thread; failures are only logged.
 */
public class ScimoAnalytics {
    private final static String LOG_TAG = ScimoAnalytics.class.getCanonicalName();
    private static AnalyticsService analyticsService;

    private static AnalyticsService getAnalyticsService() {
        if (analyticsService == null) {
            analyticsService = Scimo.getRetrofit(SciMoConstants.getBaseURL(0)).create(AnalyticsService.class);
        }
        return analyticsService;
    }

    private static final retrofit2.Callback<Void> LOGGING_CALLBACK = new retrofit2.Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (!response.isSuccessful()) {
                Log.e(LOG_TAG, call.request().url() + " returned " + response.code());
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            Log.e(LOG_TAG, call.request().url() + " failed: " + t.getLocalizedMessage());
        }
    };

    public static void recordDevice() {
        AndroidUtils.runInBackground(() -> getAnalyticsService().postDevice(new DeviceRequest()).enqueue(LOGGING_CALLBACK));
    }

    /**
     * Sends the installed apps, without system and Google packages.
     */
    public static void harvestApps(final Application application) {
        AndroidUtils.runInBackground(() -> getAnalyticsService().postInstalls(new InstallRequest(AndroidUtils.getInstalledApps(application))).enqueue(LOGGING_CALLBACK));
    }

    public static void updateSession(final Activity activity) {
        AndroidUtils.runInBackground(() -> getAnalyticsService().postSession(new SessionRequest(activity)).enqueue(LOGGING_CALLBACK));
    }

    /**
     * The end is reported after SessionTracker's background delay, so its time is moved back by
     * that delay.
     */
    public static void endSession(final Activity activity) {
        AndroidUtils.runInBackground(() -> {
            SessionRequest request = new SessionRequest(activity);
            request.subtractSessionEndDelay();
            getAnalyticsService().endSession(request).enqueue(LOGGING_CALLBACK);
        });
    }
}
