package com.evrerio.wishbone.utils;

/**
 * The class is used as a listener which gets notified if registration completed
 */

public interface OnRegistrationCompleteListener {

    /**
     * Called with the registration id once registration finishes.
     */
    void onRegistrationComplete(String regId);
}
