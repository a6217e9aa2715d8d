// Stand-in for the Google Play in-app billing service (IInAppBillingService, API version 3) that
// the Play Store app provides. It answers as for a user who pays nothing: billing is supported,
// every buy request ends user-cancelled and nothing is owned. Only a test's own call to
// allowNextPurchase lets one buy request through.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class IInAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";

    private static final IInAppBillingService instance = new IInAppBillingService();

    private final Set<String> ownedTokens = new HashSet<>();
    private PendingIntent nextBuyIntent;
    private String nextPurchaseToken;

    private IInAppBillingService() {
    }

    public static IInAppBillingService getInstance() {
        return instance;
    }

    /**
     * Test hook: the next buy request answers with this intent, and the purchase it stands for
     * is owned under this token until consumed.
     */
    public synchronized void allowNextPurchase(PendingIntent buyIntent, String purchaseToken) {
        nextBuyIntent = buyIntent;
        nextPurchaseToken = purchaseToken;
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (nextBuyIntent == null) {
            answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
            return answer;
        }
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putParcelable(BUY_INTENT, nextBuyIntent);
        ownedTokens.add(nextPurchaseToken);
        nextBuyIntent = null;
        nextPurchaseToken = null;
        return answer;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ownedTokens.remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
