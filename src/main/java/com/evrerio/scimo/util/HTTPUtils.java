/*
 * Turns an HTTP status code into a Callback.SciMoError for callers, or into null when the status
 * counts as success. The RESPONSE_* constants name the codes the switch recognises. Any other code
 * still yields an error that carries the original number.
 */
package com.evrerio.scimo.util;

import com.evrerio.scimo.Interfaces.Callback;

public class HTTPUtils {

    public static final int RESPONSE_OK = 200;
    public static final int RESPONSE_CREATED = 201;
    public static final int RESPONSE_NO_CONTENT = 204;
    public static final int RESPONSE_NOT_MODIFIED = 304;
    public static final int RESPONSE_BAD_REQUEST = 400;
    public static final int RESPONSE_UNAUTHORIZED = 401;
    public static final int RESPONSE_FORBIDDEN = 403;
    public static final int RESPONSE_NOT_FOUND = 404;
    public static final int RESPONSE_INTERNAL_SERVER_ERROR = 500;
    public static final int RESPONSE_BAD_GATEWAY = 502;
    public static final int RESPONSE_SERVICE_UNAVAILABLE = 503;
    public static final int RESPONSE_GATEWAY_TIMEOUT = 504;


    /**
     * Only 200, 201 and 204 return null, so 304 Not Modified is reported as an error.
     */
    public static Callback.SciMoError getError(int code) {
        Callback.SciMoError error = new Callback.SciMoError();
        // The code is copied into the error before the switch. So getError(418) yields code 418
        // with message "UNKNOWN RESPONSE CODE", and getError(404) yields 404 with "Not Found".
        error.code = code;

        switch (code) {
            case RESPONSE_BAD_GATEWAY:
                error.message = "Bad Gateway";
                break;

            case RESPONSE_BAD_REQUEST:
                error.message = "Bad Request";
                break;

            case RESPONSE_FORBIDDEN:
                error.message = "Forbidden";
                break;

            case RESPONSE_GATEWAY_TIMEOUT:
                error.message = "Gateway Timeout";
                break;

            case RESPONSE_INTERNAL_SERVER_ERROR:
                error.message = "Internal Server Error";
                break;

            case RESPONSE_NOT_FOUND:
                error.message = "Not Found";
                break;

            case RESPONSE_NOT_MODIFIED:
                error.message = "Not Modified";
                break;

            case RESPONSE_SERVICE_UNAVAILABLE:
                error.message = "Service Unavailable";
                break;

            case RESPONSE_UNAUTHORIZED:
                error.message = "Unauthorized";
                break;

            case RESPONSE_OK:
            case RESPONSE_CREATED:
            case RESPONSE_NO_CONTENT:
                return null;

            default:
                // Any other code is reported with a generic message; the reduced code is not used.
                while (code > 100) {
                    code -= 100;
                }

                error.message = "UNKNOWN RESPONSE CODE";
                break;
        }

        return error;
    }
}
