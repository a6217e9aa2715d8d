package com.evrerio.scimo.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.evrerio.scimo.SDK.ScimoAnalytics;
import com.evrerio.scimo.Scimo;

@SuppressWarnings("unused")
public class SessionTracker implements Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = SessionTracker.class.getCanonicalName();
    // Time in milliseconds we wait for callback to change session to background.
    public static final long BACKGROUND_DELAY = 5000L;
    private static SessionTracker sInstance = null;

    // True when a session is in background and false when is not.
    private boolean mInBackground = true;
    // Used to handle session change between multiple activities within {@code BACKGROUND_DELAY} milliseconds.
    private Runnable mBackgroundTransition;
    /**
     * Bound to the looper of the thread that creates it; lifecycle callbacks arrive on the main
     * thread.
     */
    private final Handler mBackgroundDelayHandler = new Handler();

    /** Use {@link #get(Application)} instead */
    private SessionTracker(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * @param  app The application instance to hook into.
     * @return Singleton instance of {@link SessionTracker}.
     */
    public static SessionTracker get(Application app) {
        // Only the first Application passed in is registered; later calls return the existing
        // instance. This check is not thread-safe.
        if (sInstance == null) {
            sInstance = new SessionTracker(app);
        }
        return sInstance;
    }

    /**
     * @return true if app is in background and false otherwise
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean isInBackground() {
        return mInBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        // The session is updated on every resume, not only on a return from background.
        notifySessionUpdated(activity);
        // Cancelling the pending transition keeps the pause–resume of an activity switch from
        // ending the session.
        if (mBackgroundTransition != null) {
            mBackgroundDelayHandler.removeCallbacks(mBackgroundTransition);
            this.mBackgroundTransition = null;
        }

        if (this.mInBackground) {
            this.mInBackground = false;
        }

        if (AndroidUtils.isDebug(Scimo.getApplicationContext())) {
            ShakeListener.resumeShakeListener();
        }
    }

    private void notifySessionUpdated(Activity activity) {
        ScimoAnalytics.updateSession(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only one transition is ever pending, so repeated pauses do not schedule duplicate
        // endSession calls.
        if (!this.mInBackground && this.mBackgroundTransition == null) {
            this.mBackgroundTransition = () -> {
                mInBackground = true;
                mBackgroundTransition = null;
                // The session is ended with the activity that was paused last, which may already
                // be finished by then.
                notifyOnBecameBackground(activity);
                if (AndroidUtils.isDebug(Scimo.getApplicationContext())) {
                    ShakeListener.stopShakeListener();
                }
            };
            this.mBackgroundDelayHandler.postDelayed(this.mBackgroundTransition, BACKGROUND_DELAY);
        }
    }

    private void notifyOnBecameBackground(Activity activity) {
        ScimoAnalytics.endSession(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
