/*
 * Static entry point that stores the Application, sends an identify call and payment records
 * through Retrofit, and exposes the local id. init must run first: getApplicationContext returns
 * the stored Application, which the header and preference code relies on, and the lifecycle
 * tracker it registers calls identify whenever the app returns to the foreground. Both network
 * calls are asynchronous and their callbacks only log.
 */
package com.evrerio.mammothsdk;

import android.app.Application;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrerio.mammothsdk.apiservices.Apiservices;
import com.evrerio.mammothsdk.models.Identity;
import com.evrerio.mammothsdk.retrofit.RetrofitManager;
import com.evrerio.mammothsdk.utility.ActivityLifecycleCallbacksTracker;
import com.evrerio.mammothsdk.utility.AndroidUtils;
import com.evrerio.mammothsdk.utility.ApiConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Mammoth {

    private static Application application;
    private static final String TAG = "Mammoth";

    /**
     * Initialization.
     *
     * @param application context.
     */
    public static void init(Application application) {

        // Stored before anything else because getAdId below and the request headers read it back
        // through getApplicationContext; until init runs that returns null.
        Mammoth.application = application;

        AndroidUtils.getAdId(getApplicationContext());

        //register all activities callbacks for tracking raising and closing events
        Mammoth.application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksTracker());
    }

    public static Application getApplicationContext() {
        return application;
    }

    /**
     * Call identity api
     */
    public static void identify() {
        Apiservices apiservice = RetrofitManager.getInstance().getRetrofit(ApiConstants.BASE_URL_IDENTITY).create(Apiservices.class);
        apiservice.identify().enqueue(new Callback<Identity>() {
            @Override
            public void onResponse(Call<Identity> call, Response<Identity> response) {
                Log.i(TAG, "onResponse " + response);
                if (response != null) {
                    Log.i(TAG, "onResponse " + String.valueOf(response.body()));
                }
            }

            @Override
            public void onFailure(Call<Identity> call, Throwable t) {
                Log.i(TAG, "onFailure  ");
            }
        });
    }

    /**
     * data must be a JSON object string, since Gson's parse throws on malformed text and
     * getAsJsonObject throws on any other JSON type. The receipt is nested as a string, not an
     * object, so for data {"a":1} and signature s the receipt property holds the text
     * {"data":"{\"a\":1}","signature":"s"}.
     */
    public static void recordPayments(String data, String sku, String signature, String product, String method, String referrer, float price, String currency) {
        JsonParser parser = new JsonParser();
        JsonObject dataJsonObject = parser.parse(data).getAsJsonObject();

        JsonObject receipt = new JsonObject();
        receipt.addProperty("data", dataJsonObject.toString());
        receipt.addProperty("signature", signature);

        JsonObject jsonObject = new JsonObject();
        // userId is the same local id the header interceptor sends as Scimo-Local-Id, since both
        // call AndroidUtils.getLocalId.
        jsonObject.addProperty("userId", AndroidUtils.getLocalId());
        jsonObject.addProperty("product", product);
        jsonObject.addProperty("sku", sku);
        jsonObject.addProperty("method", method);
        jsonObject.addProperty("receipt", receipt.toString());  //String
        jsonObject.addProperty("referrer", referrer);
        jsonObject.addProperty("price", price);
        jsonObject.addProperty("currency", currency);


        Apiservices apiservice = RetrofitManager.getInstance().getRetrofit(ApiConstants.BASE_URL_PAYMENTS).create(Apiservices.class);
        apiservice.payments(jsonObject).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.i(TAG, "onResponse payments " + response);
                if (response != null) {
                    Log.i(TAG, "onResponse " + response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.i(TAG, "onFailure payments ");
            }
        });


    }


    /**
     * Return the local id.
     *
     * @return local id.
     */
    public static String getScimoLocalId() {

        // Delegates to AndroidUtils, so callers get the value sent as userId in recordPayments.
        return AndroidUtils.getLocalId();
    }
}
