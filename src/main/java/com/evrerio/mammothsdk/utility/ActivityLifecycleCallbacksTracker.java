/*
 * Detects when the app comes back to the foreground and calls Mammoth.identify then. Each pause
 * starts a five-second countdown and each resume cancels it; only if the countdown finishes is the
 * app treated as backgrounded, so switching activities, which pauses one and quickly resumes the
 * next, makes no call.
 */
package com.evrerio.mammothsdk.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.evrerio.mammothsdk.Mammoth;

public class ActivityLifecycleCallbacksTracker implements Application.ActivityLifecycleCallbacks {

    private final String TAG = "Tracker";
    /**
     * Starts true so the first resume after registration calls identify.
     */
    private boolean inbackground = true;

    private CountDownTimer countDownTimer = null;

    public ActivityLifecycleCallbacksTracker() {

        countDownTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                //make app status as inactive
                inbackground = true;
            }
        };
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

        //stop timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        //check app is in active state or not
        if (inbackground) {
            //app status as active
            Mammoth.identify();
            Log.i(TAG, "call api");
            inbackground = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        //start timer
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
