/*
 * Pairs a billing response code with a message that has the code appended; success means the code
 * is exactly 0.
 */
package com.evrerio.inapppurchase;

/**
 * Outcome of a billing operation: the billing response code (0 is success, negative codes are
 * the helper's own failures) and a message that also names the code.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // For example, new IabResult(3, "Billing v3 not supported") gives the message "Billing v3
        // not supported (response: 3)".
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
