/*
 * Hosts the React Native screen for the JavaScript component "main", drawn in a
 * gesture-handler-enabled root view. onCreate and onNewIntent each log through the SafeDK Logger
 * and then hand off to a long-named helper, which makes the required super call and does the real
 * work. Every touch is reported to DetectTouchUtils before normal dispatch.
 */
package com.evrerio.wishboneapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import expo.modules.splashscreen.SplashScreenImageResizeMode;
import expo.modules.splashscreen.singletons.SplashScreen;

import io.branch.rnbranch.RNBranchModule;

public class MainActivity extends ReactActivity {

    /**
     * super.onCreate must run first so the activity is set up before the splash screen attaches to
     * it. The Branch session starts with the data URI of the launching intent, which is null when
     * the app is opened without a link.
     */
    protected void safedk_MainActivity_onCreate_4b697efe61364a9d9e90fe52bc08f72a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashScreen.show(this, SplashScreenImageResizeMode.CONTAIN, ReactRootView.class, false);
        // Branch
        RNBranchModule.initSession(getIntent().getData(), this);
    }

    public void safedk_MainActivity_onNewIntent_b21d3e4b9d3d0464ef9bd50a1f37eb4f(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this newest intent and not the
        // one the activity first started with.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("ReactNative|SafeDK: Execution> Lcom/evrerio/wishboneapp/MainActivity;->onCreate(Landroid/os/Bundle;)V");
        getIntent();
        safedk_MainActivity_onCreate_4b697efe61364a9d9e90fe52bc08f72a(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.d("ReactNative|SafeDK: Execution> Lcom/evrerio/wishboneapp/MainActivity;->onNewIntent(Landroid/content/Intent;)V");
        safedk_MainActivity_onNewIntent_b21d3e4b9d3d0464ef9bd50a1f37eb4f(intent);
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "main";
    }

    /**
     * Returns the instance of the {@link ReactActivityDelegate}, whose root view supports
     * gesture handling.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The anonymous delegate changes only the root view; everything else keeps the default
        // ReactActivityDelegate behaviour for the "main" component.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
 return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is tagged with the React Native package name and is always passed on, so the
        // result is exactly what normal dispatch returns.
        DetectTouchUtils.activityOnTouch("com.facebook.react", ev);
        return super.dispatchTouchEvent(ev);
    }

}
