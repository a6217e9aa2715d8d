/*
 * Turns each Volley request into an OkHttp call, and the OkHttp reply back into a Volley
 * HttpResponse. executeRequest builds a client for the call with the request's timeout and merges
 * the headers. getMethod maps Volley's method constant to a verb, and getBody decides whether a
 * body goes with that verb. The response stream is handed to Volley unread, so Volley reads it
 * after this method returns.
 */
package com.evrerio.wishbone.networkhandlers;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley stack over OkHttp that sends the request body for every method that has one, DELETE
 * included, which the default stack drops.
 */
public class CustomHttpStack extends BaseHttpStack {

    /**
     * A shared base client; the clients built from it through newBuilder reuse its connection pool
     * and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // One timeout value drives connect, read and write alike: a 2500 ms request gets 2500 ms
        // for each phase, not 2500 ms in total.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Copied into a new map so the extra headers can be merged without changing the request's
        // own map; when both have the same name, the additional value wins.
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // OkHttp rejects null header values, so such entries are dropped instead of failing
            // the whole call.
            if (header.getValue() != null)
                builder.header(header.getKey(), header.getValue());
        }
        // OkHttp refuses a body for GET and HEAD and requires one for POST, PUT and PATCH; getBody
        // follows those rules.
        builder.method(getMethod(request), getBody(request));

        // Blocks until the response headers arrive; IOExceptions such as timeouts pass straight up
        // to Volley.
        Response response = callClient.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<Header>();
        // Every header line is kept, so repeated names such as several Set-Cookie lines stay
        // separate.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody body = response.body();
        if (body == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // OkHttp reports a content length of -1 when the server sends none; that value is passed
        // on as it is, together with the unread stream.
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    private static String getMethod(Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // For this legacy constant the body decides the verb: a request whose body is null
            // goes out as GET, any other as POST.
            case Request.Method.DEPRECATED_GET_OR_POST:
                return request.getBody() == null ? "GET" : "POST";
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                // Any other constant fails the whole request instead of guessing a verb.
                throw new IllegalStateException("Unknown method type " + request.getMethod());
        }
    }

    /**
     * GET and HEAD never carry a body; POST, PUT and PATCH always need one, even if empty.
     */
    private static RequestBody getBody(Request<?> request) throws AuthFailureError {
        // For example, a DELETE whose getBody returns JSON bytes keeps them, while a DELETE,
        // OPTIONS or TRACE with a null body is sent without one.
        String method = getMethod(request);
        if ("GET".equals(method) || "HEAD".equals(method))
            return null;
        byte[] body = request.getBody();
        if (body == null) {
            if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method))
                body = new byte[0];
            else
                return null;
        }
        // The content type comes from the request itself, so a JSON request is labelled as JSON.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }
}
