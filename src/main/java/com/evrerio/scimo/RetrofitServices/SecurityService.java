package com.evrerio.scimo.RetrofitServices;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Security endpoints, relative to the security base URL.
 */
public interface SecurityService {

    /**
     * OAuth implicit grant with basic auth; the token comes back in the fragment of the 302
     * redirect to redirectUri, not in a body.
     */
    @GET("oauth/authorize")
    Call<Void> getToken(@Query("client_id") String appId, @Query("response_type") String responseType, @Query("redirect_uri") String redirectUri, @Header("Authorization") String authorization);
}
