/*
 * Callback contract that receives a request id together with a string, JSON object or JSON array
 * result, or a Volley error.
 */
package com.evrerio.wishbone.networkhandlers;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface WebServiceCallback {

	
	public void onSuccess(int requestID, String response) ;
	public void onSuccess(int requestID, JSONObject response);
	public void onFailure(int requestID, VolleyError error);
	public void onSuccess(int requestID, JSONArray response);

}
