/*
 * Generic success or failure callback; the request id lets one listener tell concurrent requests
 * apart.
 */
package com.evrerio.wishbone.networkhandlers;

import com.android.volley.VolleyError;

/**
 * Defines a callback interface.
 */
public interface Callback<T> {
    void onSuccess(int requestId,T response);
    void onFailure(int requestId, VolleyError error);
}
