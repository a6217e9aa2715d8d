/*
 * Base URLs and paths for the two Retrofit services; each path starts with a slash, so Retrofit
 * resolves it from the host root.
 */
package com.evrerio.mammothsdk.utility;

public class ApiConstants {

    public static final String BASE_URL_IDENTITY = "https://identity.service.example";
    public final static String URL_IDENTITY = "/identify";

    public static final String BASE_URL_PAYMENTS = "https://payment-stage.service.example";
    public final static String URL_PAYMENTS = "/api/payments";

}
