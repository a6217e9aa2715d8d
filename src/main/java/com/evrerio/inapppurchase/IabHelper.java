/*
 * Runs a purchase in steps that must come in order. startSetup keeps the service only after
 * billing version 3 is reported as supported. launchPurchaseFlow gets a buy intent, stores the
 * request code and listener, and starts the purchase screen. handleActivityResult matches the
 * returned result against those stored fields, checks the signature and builds a Purchase.
 * consumeAsync later spends that purchase's token on the main looper. mService and
 * mPurchaseListener are the shared state: a null service means billing is not set up, and a
 * non-null listener means a flow is waiting; dispose clears both.
 */
package com.evrerio.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Talks to the in-app billing service (API version 3) for one screen: setup, one purchase flow at
 * a time whose result comes back through handleActivityResult, and consuming what was bought.
 * A purchase counts only when its data carries a valid signature for the app's public key.
 */
public class IabHelper {

    /**
     * Codes 0 and 3 come from the billing service; the negative codes are set only by this helper,
     * for its own failures.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Every service call asks for this item type, so no other item type is ever requested; the two
     * extra names below are where the result intent carries the signed JSON and its signature.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so consumeAsync runs its consume and its listener call on the UI
     * thread, whatever thread called it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until startSetup succeeds and again after dispose; launchPurchaseFlow and consumeAsync
     * report BILLING_UNAVAILABLE while it is null.
     */
    private IInAppBillingService mService;
    /**
     * Together with mPurchaseListener, identifies the flow that handleActivityResult may answer;
     * handleActivityResult clears the listener so each flow is answered once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's public key from the Play console, Base64-encoded
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper does not hold on to the activity
        // that created it.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // The listener is called before this method returns, on the caller's thread. On any code
        // other than 0, that code goes to the listener and mService stays as it was.
        IInAppBillingService service = IInAppBillingService.getInstance();
        int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabSetupFinished(new IabResult(response, "Billing v" + API_VERSION + " not supported"));
            return;
        }
        mService = service;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Starts the billing service's purchase screen; its answer arrives in the activity's
     * onActivityResult under requestCode and must be passed to handleActivityResult. A refusal
     * before the screen opens goes straight to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not set up."), null);
            return;
        }
        // extraData is passed to the service with the buy request. A non-zero RESPONSE_CODE in the
        // bundle ends the flow before any state is stored.
        Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt(IInAppBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            Log.i(TAG, "Unable to buy " + sku + ": " + response);
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable(IInAppBillingService.BUY_INTENT);
        // Stored before the screen starts so handleActivityResult can recognise the answer. If
        // sending fails, the listener is cleared again so a later result with the same code is
        // ignored.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            // The empty fill-in Intent and the zero flag values leave the sender's own intent
            // unchanged.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * @return false when the result is not the answer to the running purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no flow waiting, leaves the result to the caller's own
        // onActivityResult handling.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener is called, so a new flow started from inside the listener
        // keeps its own listener instead of having it wiped here.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // The service sends the code as an int or a long; a missing code means OK.
        Object code = data.getExtras() == null ? null : data.getExtras().get(IInAppBillingService.RESPONSE_CODE);
        // For example, a Long 1 gives 1, while an extra of any non-numeric type gives 0.
        int response = code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
        // Only the branch where the result is OK, the code is 0, both extras are present, the
        // signature verifies and the JSON parses hands a non-null Purchase to the listener.
        // RESULT_OK with a non-zero code reports that code; a cancel reports
        // IABHELPER_USER_CANCELLED.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            // Verified before parsing, so JSON that is unsigned or wrongly signed is never turned
            // into a Purchase.
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Consumes on the next turn of the main looper, so the item can be bought again; the listener
     * may be null.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mService is read when the runnable runs, not when it was posted, so a dispose in
                // between reports BILLING_UNAVAILABLE instead of calling the service.
                int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                        : mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                // The message names the sku, and IabResult appends the code, e.g. "Error consuming
                // sku gems (response: 8) ".
                IabResult result = response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(response, "Successful consume of sku " + purchase.mSku)
                        : new IabResult(response, "Error consuming sku " + purchase.mSku);
                Log.i(TAG, result.getMessage());
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /**
     * Afterwards purchase and consume calls report billing unavailable, and any pending purchase
     * result is ignored, until startSetup succeeds again.
     */
    public void dispose() {
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Rebuilds the RSA key from the Base64 X.509 bytes on every call, then checks the Base64
     * signature as SHA1withRSA over the bytes of signedData. An empty key gives false, and so does
     * a malformed key or signature, whether it raises GeneralSecurityException or
     * IllegalArgumentException from Base64.decode; either way the purchase is refused.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(mSignatureBase64)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature verification failed", e);
            return false;
        }
    }
}
