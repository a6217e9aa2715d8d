/*
 * Retrofit interface for a single call: a POST to acknowledgements with an AcknowledgeRequest body
 * and the v2 Accept header, where no body is read from the reply.
 */
package com.evrerio.scimo.RetrofitServices;

import com.evrerio.scimo.Model.Requests.Acknowledgement.AcknowledgeRequest;
import com.evrerio.scimo.util.SciMoConstants;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Acknowledgement endpoints, relative to the acknowledgement base URL.
 */
public interface AcknowledgementService {

    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @POST("acknowledgements")
    Call<Void> acknowledge(@Body AcknowledgeRequest request);
}
