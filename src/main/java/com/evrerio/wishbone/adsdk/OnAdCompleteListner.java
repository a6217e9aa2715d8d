/*
 * Callback with a single no-argument method that signals an ad has finished.
 */
package com.evrerio.wishbone.adsdk;

public interface OnAdCompleteListner {
    void onAdComplete();
}
