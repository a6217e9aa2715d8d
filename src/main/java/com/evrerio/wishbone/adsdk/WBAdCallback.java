/*
 * Callbacks a provider fires when an ad loads, closes or fails.
 */
package com.evrerio.wishbone.adsdk;

public interface WBAdCallback
{
    void onSuccess();

    void onCompleted();

    void onFail();
}
