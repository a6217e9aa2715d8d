/*
 * Wraps the network and WebView calls of the Appboy SDK so CreativeInfoManager sees each request,
 * tagging every call with "com.appboy". Each method logs, runs or inspects the call, and returns
 * the same kind of result as the wrapped API. Streams that CreativeInfoManager returns as an f are
 * kept in the shared NetworkBridge.a under their connection. The input-stream and response-code
 * methods add entries, a repeat getInputStream returns the stored one, and disconnect removes the
 * entry before closing. An already stored connection is not wrapped twice.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class BrazeNetworkBridge {

    /**
     * Header fields are read even on a repeat call, before the lookup. When a stored f exists for
     * the connection, it is returned without calling the connection's getInputStream again.
     * Otherwise the raw stream passes through CreativeInfoManager.a, and its result is returned.
     */
    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException {
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream: " + url);
        Map<String, List<String>> headers = urlConnection.getHeaderFields();
        f tracked = NetworkBridge.a.get(urlConnection);
        if (tracked != null) {
            return tracked;
        }
        InputStream is = CreativeInfoManager.a("com.appboy", url, urlConnection.getInputStream(), headers);
        // Only HttpURLConnection instances get an entry, matching the type
        // httpUrlConnectionDisconnect removes by. For other URLConnections, or when the result is
        // not an f, nothing is kept, and the next call wraps again.
        if(urlConnection instanceof HttpURLConnection) {
            if(is instanceof f) {
                Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + is);
                f SdkInstrumentationInputStream = (f) is;
                HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
                // Put into NetworkBridge.a before a(httpURLConnection) runs, so the entry is
                // present even if that call throws.
                NetworkBridge.a.put(httpURLConnection, SdkInstrumentationInputStream);
                SdkInstrumentationInputStream.a(httpURLConnection);
            }
        }
        return is;
    }

    /**
     * The raw stream is fetched first, so an IOException from the connection surfaces before the
     * URL is read. Callers write through the stream CreativeInfoManager.a returns.
     */
    public static OutputStream urlConnectionGetOutputStream(URLConnection urlConnection) throws IOException {
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        OutputStream os = urlConnection.getOutputStream();
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
        return CreativeInfoManager.a("com.appboy", url, os);
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection httpURLConnection) throws IOException {
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int responseCode = httpURLConnection.getResponseCode();
        // Example: a 200 on a connection not yet in NetworkBridge.a has its body stream passed
        // through CreativeInfoManager.a and stored if it is an f, so a later
        // urlConnectionGetInputStream reuses it. A 302 or 500 skips this block and returns just
        // the code.
        if(responseCode >= 200 && responseCode < 300 && !NetworkBridge.a.containsKey(httpURLConnection)) { // only successful responses are inspected
            String url = httpURLConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
            InputStream is = CreativeInfoManager.a("com.appboy", url, httpURLConnection.getInputStream(), httpURLConnection.getHeaderFields());
            if(is instanceof f) {
                NetworkBridge.a.put(httpURLConnection, (f) is);
                ((f) is).a(httpURLConnection);
            }
        }
        return responseCode;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection httpURLConnection) {
        // this function works for all subclasses including HttpsURLConnection
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // remove both fetches and drops the entry, so NetworkBridge.a stops holding this
            // connection once it is closed.
            f SdkInstrumentationInputStream = NetworkBridge.a.remove(httpURLConnection);
            if (SdkInstrumentationInputStream != null) {
                SdkInstrumentationInputStream.a();
            }
        } catch (Throwable e) {
            // errors here are ignored so the connection is still disconnected
        }
        httpURLConnection.disconnect();
    }

    public static void webviewLoadUrl(WebView wv, String url) {
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
        // The URL goes to NetworkBridge.logWebviewLoadURLRequest under the package tag before the
        // WebView loads it.
        NetworkBridge.logWebviewLoadURLRequest("com.appboy", wv, url);
        wv.loadUrl(url);
    }

    public static void webviewLoadDataWithBaseURL(WebView wv, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadDataWithBaseURL: " + baseUrl);
        // Arguments are base URL, HTML data, the WebView's string form, then the package tag. The
        // mime type, encoding and history URL go only to the WebView.
        CreativeInfoManager.a(baseUrl, data, wv.toString(), "com.appboy");
        wv.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,historyUrl);
    }
}
