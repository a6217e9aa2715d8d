// Stand-in for the Braze (Appboy) SDK AppboyLifecycleCallbackListener: opens a Braze session while
// any activity is started and closes it when the last one stops.
package com.appboy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppboyLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityStarted(Activity activity) {
        Appboy.getInstance(activity).openSession();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Appboy.getInstance(activity).closeSession();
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
