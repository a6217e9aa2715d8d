/*
 * Volley request for a JSON array response that sends the common headers Utility builds for its
 * url.
 */
package com.evrerio.wishbone.networkhandlers;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.evrerio.wishbone.utils.Utility;

import java.util.Map;

import org.json.JSONArray;

public class HeaderJsonArrObjRequest extends JsonArrayRequest {
    public HeaderJsonArrObjRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * Volley calls this while building the request; the header map is computed from this request's
     * url.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Utility.getCommonHeaders(getUrl());
    }

}
