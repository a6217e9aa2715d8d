/*
 * A request with a string reply that takes its headers from Utility.getCommonHeaders for its own
 * URL and labels any body it sends as UTF-8 JSON.
 */
package com.evrerio.wishbone.networkhandlers;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrerio.wishbone.utils.Utility;

import java.util.Map;

/**
 * StringRequest with the common headers built for this URL. Callers that send a body send JSON,
 * so the body is declared as JSON.
 */
public class HeaderStrObjRequest extends StringRequest {
    public HeaderStrObjRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Computed on each call from the current URL, replacing the parent's headers.
        return Utility.getCommonHeaders(getUrl());
    }

    @Override
    public String getBodyContentType() {
        // This only sets the label; the bytes come from getBody, so JSON sent with this request
        // has to be supplied there.
        return "application/json; charset=utf-8";
    }

}
