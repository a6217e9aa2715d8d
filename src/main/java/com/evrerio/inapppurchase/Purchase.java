/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw JSON and signature next to
 * the sku and token read from it.
 */
package com.evrerio.inapppurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reported it: the signed JSON, its signature and the
 * fields read from the JSON.
 */
public class Purchase {
    String mSku;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Throws JSONException when the text is not a JSON object. A missing productId or
        // purchaseToken becomes an empty string through optString, so the token later sent to
        // consume can be empty.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
