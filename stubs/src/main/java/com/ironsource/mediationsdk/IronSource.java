// Stand-in for the IronSource ads SDK (com.ironsource.mediationsdk.IronSource). It has no ad
// network behind it: loads end with "no fill" and rewarded video is not available, unless a
// test's own call to setAdAvailable offers one ad. Callbacks come on the main looper.
package com.ironsource.mediationsdk;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Loads succeed only after a test calls setAdAvailable(true), and no request goes out; the real
 * SDK fetches ads from its network and is first set up with IronSource.init, which this stub does
 * not have.
 */
public final class IronSource {

    private static final int ERROR_NO_FILL = 509;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean adAvailable;
    private static boolean interstitialReady;

    private IronSource() {
    }

    /**
     * Test hook: whether the ad network has an ad to give. A shown ad is used up.
     */
    public static synchronized void setAdAvailable(boolean available) {
        adAvailable = available;
        final RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null) {
            handler.post(() -> listener.onRewardedVideoAvailabilityChanged(available));
        }
    }

    public static synchronized void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static synchronized void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static synchronized void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        interstitialReady = adAvailable;
        if (listener == null) {
            return;
        }
        if (interstitialReady) {
            handler.post(listener::onInterstitialAdReady);
        } else {
            handler.post(() -> listener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NO_FILL, "No ads to show")));
        }
    }

    public static synchronized boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static synchronized void showInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (!interstitialReady) {
            if (listener != null) {
                handler.post(() -> listener.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_FILL, "No ads to show")));
            }
            return;
        }
        interstitialReady = false;
        adAvailable = false;
        if (listener != null) {
            handler.post(() -> {
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                listener.onInterstitialAdClosed();
            });
        }
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return adAvailable;
    }

    /**
     * The real SDK plays a video and waits for the user, but this stub runs the whole sequence
     * from open to close at once, reward included, in one posted task, and never reports a click.
     */
    public static synchronized void showRewardedVideo() {
        final RewardedVideoListener listener = rewardedVideoListener;
        if (!adAvailable) {
            if (listener != null) {
                handler.post(() -> listener.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_FILL, "No ads to show")));
            }
            return;
        }
        adAvailable = false;
        if (listener != null) {
            handler.post(() -> {
                Placement placement = new Placement("DefaultRewardedVideo");
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
                listener.onRewardedVideoAdEnded();
                listener.onRewardedVideoAdRewarded(placement);
                listener.onRewardedVideoAdClosed();
                listener.onRewardedVideoAvailabilityChanged(false);
            });
        }
    }
}
