/*
 * Sets up process-wide services once, before any activity runs, and exposes three statics to the
 * rest of the app: the application context, a lazily built OkHttpClient and LeakCanary's
 * RefWatcher. The order in onCreate matters. instance is set first so getContxt works for
 * everything started after it, and Scimo runs before the endpoint setup. A lifecycle callback
 * counts started activities to detect when the whole app leaves the screen.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.evrerio.mammothsdk.Mammoth;
import com.evrerio.scimo.Scimo;
import com.evrerio.wishbone.adsdk.StandardHeadersInterceptor;
import com.evrerio.wishbone.events.AppEnteredBackgroundEvent;
import com.evrerio.wishbone.tracking.AdjustEventManager;
import com.evrerio.wishbone.tracking.AppboyManager;
import com.evrerio.wishbone.tracking.FlurryManager;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.branch.referral.Branch;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import okhttp3.OkHttpClient;
import st.lowlevel.storo.Storo;

/**
 * App entry point: starts the SDKs, sets the endpoints for the chosen environment, starts the
 * event trackers and posts AppEnteredBackgroundEvent whenever no activity is visible any more.
 */
public class WishboneApplicaiton extends Application {

    private static WishboneApplicaiton instance;
    private static OkHttpClient okHttpClient;
    private static RefWatcher refWatcher;

    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any library call, so code reached from the initializers below can already use
        // getContxt.
        instance = this;
        refWatcher = LeakCanary.install(this);
        // Encoded images are kept in Java buffers: the native memory chunks need Fresco's native library.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
        // Storo keeps its data in a folder under the app's cache directory, which the system may
        // clear when storage runs low.
        Storo.init(new File(getCacheDir(), "storo"));

        // Scimo must be started first: the endpoint choice reads its environment.
        Scimo.start(this, getString(R.string.wishbone));
        WishboneConstants.NetworkURLs.init(this);
        WishboneConstants.NetworkIOConstants.init(this);
        Mammoth.init(this);
        Branch.getAutoInstance(this);

        // Calling getInstance creates each tracker singleton now, at start-up, rather than on
        // first use.
        AdjustEventManager.getInstance();
        AppboyManager.getInstance();
        FlurryManager.getInstance();

        // Registered in Application.onCreate, so the callbacks see every activity the process
        // starts.
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    public static Context getContxt() {
        return instance;
    }

    /**
     * Shared client for the ad services; every request carries the standard app headers.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        // Built on the first call only; synchronized makes concurrent first callers share one
        // client rather than each building one.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new StandardHeadersInterceptor())
                    .build();
        }
        return okHttpClient;
    }

    public static RefWatcher getRefWatcher() {
        return refWatcher;
    }

    /**
     * Counts started activities; the app is in the background once the count drops to zero for
     * a reason other than a configuration change.
     */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            // Switching from one activity to another starts the new one before stopping the old,
            // so the count goes 1, 2, 1 and never touches 0.
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            // A rotation stops and restarts the activity, briefly reaching 0;
            // isChangingConfigurations keeps that from posting the event.
            if (startedActivities == 0 && !activity.isChangingConfigurations()) {
                EventBus.getDefault().post(new AppEnteredBackgroundEvent());
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
