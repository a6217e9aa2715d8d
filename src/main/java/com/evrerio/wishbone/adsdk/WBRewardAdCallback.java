/*
 * Declares success, completion and failure callbacks for rewarded ads.
 */
package com.evrerio.wishbone.adsdk;

public interface WBRewardAdCallback
{
    void onRewardAdSuccess();

    void onRewardAdCompleted();

    void onRewardAdFail();
}
