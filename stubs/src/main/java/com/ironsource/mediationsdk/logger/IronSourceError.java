// Stand-in for the IronSource ads SDK IronSourceError: an error code with its message.
package com.ironsource.mediationsdk.logger;

public final class IronSourceError {

    /**
     * Unlike the SDK's class, this stub has no getErrorCode to read this.
     */
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
