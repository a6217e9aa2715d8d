/*
 * Retrofit interface for the analytics calls: device, install, and session start and end. Each is
 * a POST of a request body with the v3 Accept header, and no response body is read back.
 */
package com.evrerio.scimo.RetrofitServices;

import com.evrerio.scimo.Model.Requests.Analytics.DeviceRequest;
import com.evrerio.scimo.Model.Requests.Analytics.InstallRequest;
import com.evrerio.scimo.Model.Requests.Analytics.SessionRequest;
import com.evrerio.scimo.util.SciMoConstants;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Analytics endpoints, relative to the analytics base URL.
 */
public interface AnalyticsService {

    @Headers(SciMoConstants.ACCEPT_HEADER_V3)
    @POST("devices")
    Call<Void> postDevice(@Body DeviceRequest request);

    @Headers(SciMoConstants.ACCEPT_HEADER_V3)
    @POST("installs")
    Call<Void> postInstalls(@Body InstallRequest request);

    @Headers(SciMoConstants.ACCEPT_HEADER_V3)
    @POST("sessions")
    Call<Void> postSession(@Body SessionRequest request);

    /**
     * Ending a session posts the same SessionRequest type as starting one; only the path differs.
     */
    @Headers(SciMoConstants.ACCEPT_HEADER_V3)
    @POST("sessions/end")
    Call<Void> endSession(@Body SessionRequest request);
}
