/*
 * Sends acknowledgements through a Retrofit service that is created on first use and kept in a
 * static field. Each call runs asynchronously through enqueue and reports back through the SDK's
 * own Callback. On a response, the callback gets the body and an error value from HTTPUtils for
 * the HTTP status; on a failure, it gets null and an error holding the failure message.
 */
package com.evrerio.scimo.SDK;

import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.Model.Requests.Acknowledgement.AcknowledgeRequest;
import com.evrerio.scimo.RetrofitServices.AcknowledgementService;
import com.evrerio.scimo.Scimo;
import com.evrerio.scimo.util.HTTPUtils;
import com.evrerio.scimo.util.SciMoConstants;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Marks objects, such as messages by their global ids, as seen by an actor.
 */
public class ScimoAck {

    /**
     * Built once, from the Retrofit that Scimo returns for SciMoConstants.getBaseURL(2), and
     * reused by every later call.
     */
    private static AcknowledgementService acknowledgementService;

    private static AcknowledgementService getAcknowledgementService() {
        if (acknowledgementService == null) {
            acknowledgementService = Scimo.getRetrofit(SciMoConstants.getBaseURL(2)).create(AcknowledgementService.class);
        }
        return acknowledgementService;
    }

    /**
     * acknowledge
     * @param objectIds global ids of the acknowledged objects
     * @param actorId global id of the user who saw them
     */
    public static void acknowledge(List<String> objectIds, String actorId, final Callback<Void> callback) {
        // HTTP error statuses still arrive in onResponse, which is why the status code goes
        // through HTTPUtils.getError. Only network or conversion failures reach onFailure. On
        // Android, Retrofit delivers both callbacks on the main thread.
        getAcknowledgementService().acknowledge(new AcknowledgeRequest(objectIds, actorId)).enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // For a Call<Void> the body is always null, so the callback tells success from
                // failure only by the error argument.
                callback.done(response.body(), HTTPUtils.getError(response.code()));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
            }
        });
    }
}
