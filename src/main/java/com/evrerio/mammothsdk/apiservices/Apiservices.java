/*
 * Retrofit contract for the two endpoints: identify posts with no body and a versioned Accept
 * header, payments posts the JsonObject built in recordPayments and reads the reply as a String.
 */
package com.evrerio.mammothsdk.apiservices;

import com.google.gson.JsonObject;
import com.evrerio.mammothsdk.models.Identity;
import com.evrerio.mammothsdk.utility.ApiConstants;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface Apiservices {

    @Headers("Accept: application/identity.v2+json")
    @POST(ApiConstants.URL_IDENTITY)
    Call<Identity> identify();

    @POST(ApiConstants.URL_PAYMENTS)
    Call<String> payments(@Body JsonObject body);
}
