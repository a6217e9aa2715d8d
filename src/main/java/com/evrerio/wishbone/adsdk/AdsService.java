/*
 * Retrofit interface for the ad endpoints, all keyed by topic name. Because the paths start with
 * "/", Retrofit resolves them from the host root of the base URL. sendAdLogs posts the log list as
 * the request body.
 */
package com.evrerio.wishbone.adsdk;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AdsService {
    @GET("/ads/opportunity/{topicName}")
    Call<OpportunityIdWrapper> getOpportunityId(@Path("topicName") String topicName);

    @GET("/ads/configuration/{topicName}")
    Call<List<AdConfiguration>> getAdConfiguration(@Path("topicName") String topicName);

    @POST("/ads/log/{topicName}/{opportunityId}")
    Call<Void> sendAdLogs(@Body List<AdLog> logs,
                          @Path("topicName") String topicName,
                          @Path("opportunityId") String opportunityId);
}
