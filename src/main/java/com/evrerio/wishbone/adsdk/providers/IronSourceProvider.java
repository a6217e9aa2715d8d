/*
 * Adapts the IronSource interstitial API to WBAdProvider. start registers this object as the
 * interstitial listener, and load and show forward to IronSource. The listener methods turn the
 * ready, closed and show-failed events into calls on the stored WBAdCallback. Load failures are
 * only logged, so WBAd moves on from this provider only through its loading timeout. The rewarded
 * video listener methods only log.
 */
package com.evrerio.wishbone.adsdk.providers;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.List;

public class IronSourceProvider extends WBAdProvider implements InterstitialListener, RewardedVideoListener
{
    @Override
    public void start(Activity activity, String topicName, List<String> keys)
    {
        Log.i("IronSourceProvider","start");
        // Only the listener is set; the activity, topic name and keys are not used here.
        IronSource.setInterstitialListener(this);
    }

    @Override
    public void load()
    {
        Log.i("IronSourceProvider","load()");
        IronSource.loadInterstitial();
    }

    @Override
    public void show()
    {
        Log.i("IronSourceProvider","show()");
        // When IronSource reports no ready interstitial, nothing is shown and no callback fires.
        if ( IronSource.isInterstitialReady() )
            IronSource.showInterstitial();
    }

    @Override
    public void destroy()
    {
        // Nothing is released here; WBAd detaches this provider by swapping its callback.
        Log.i("IronSourceProvider","destroy()");
    }

    @Override
    public void onInterstitialAdReady()
    {
        Log.i("IronSourceProvider","onInterstitialAdReady");
        // WBAd's callback cancels its loading timer and marks the ad ready for show().
        callback.onSuccess();
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError)
    {
        Log.i("IronSourceProvider","onInterstitialAdLoadFailed");
        // The callback is not called here, so the caller's timeout decides when to try the next
        // configuration.
        if ( ironSourceError != null )
            Log.i("IronSourceProvider","onInterstitialAdLoadFailed" + ironSourceError.getErrorMessage());
    }

    @Override
    public void onInterstitialAdOpened()
    {
        Log.i("IronSourceProvider","onInterstitialAdOpened");
    }

    @Override
    public void onInterstitialAdClosed()
    {
        Log.i("IronSourceProvider","onInterstitialAdClosed");
        // Closing ends the ad; WBAd logs completion and sends its logs.
        callback.onCompleted();
    }

    @Override
    public void onInterstitialAdShowSucceeded()
    {
        Log.i("IronSourceProvider","onInterstitialAdShowSucceeded");
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError)
    {
        Log.i("IronSourceProvider","onInterstitialAdShowFailed");
        // Reported as a failure, which makes WBAd try its next configuration.
        callback.onFail();
    }

    @Override
    public void onInterstitialAdClicked()
    {
        Log.i("IronSourceProvider","onInterstitialAdClicked");
    }

    /**
     * All rewarded video events below are only logged and never reach the callback.
     */
    @Override
    public void onRewardedVideoAdOpened()
    {
        Log.i("IronSourceProvider","onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        Log.i("IronSourceProvider","onRewardedVideoAdClosed");
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean b)
    {
        Log.i("IronSourceProvider","onRewardedVideoAvailabilityChanged " + b);
    }

    @Override
    public void onRewardedVideoAdStarted()
    {
        Log.i("IronSourceProvider","onRewardedVideoAdStarted");
    }

    @Override
    public void onRewardedVideoAdEnded()
    {
        Log.i("IronSourceProvider","onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        Log.i("IronSourceProvider","onRewardedVideoAdRewarded");
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError)
    {
        Log.i("IronSourceProvider","onRewardedVideoAdShowFailed");
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement)
    {
        Log.i("IronSourceProvider","onRewardedVideoAdClicked");
    }
}
