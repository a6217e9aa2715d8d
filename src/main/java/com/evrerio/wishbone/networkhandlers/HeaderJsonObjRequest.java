/*
 * Builds a JSON request whose headers come from Utility.getCommonHeaders for its own URL, computed
 * each time Volley asks for headers.
 */
package com.evrerio.wishbone.networkhandlers;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrerio.wishbone.utils.Utility;

import java.util.Map;

import org.json.JSONObject;

/**
 * Same as JsonObjectRequest except that it adds the common headers built for this URL.
 */
public class HeaderJsonObjRequest extends JsonObjectRequest {
    public HeaderJsonObjRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Replaces the parent's headers instead of adding to them; the body's content type is set
        // separately by JsonObjectRequest.
        return Utility.getCommonHeaders(getUrl());
    }

}
