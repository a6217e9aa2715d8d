// Stand-in for the Google Play in-app billing service (IInAppBillingService, API version 3) that
// the Play Store app provides. It answers as for a user who pays nothing: billing is supported,
// every buy request ends user-cancelled and nothing is owned.
package com.android.vending.billing;

import android.os.Bundle;

public final class IInAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";

    private static final IInAppBillingService instance = new IInAppBillingService();

    private IInAppBillingService() {
    }

    public static IInAppBillingService getInstance() {
        return instance;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        // This stub always answers user-cancelled with no BUY_INTENT, unlike Play billing, which
        // returns a purchase PendingIntent there.
        answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        return answer;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}
