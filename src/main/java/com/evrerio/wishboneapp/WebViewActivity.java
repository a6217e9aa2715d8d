/*
 * Shows a page in a WebView and decides, when it closes, what result to return. When the URL asks
 * for response_type=token, shouldOverrideUrlLoading watches each navigation for an access_token
 * parameter and cuts it out. It then PUTs the token to the server with the stored auth token and a
 * request hash, and the reply sets the result and finishes. waitsForToken, fixed in onCreate, is
 * the one flag that switches between the two closing behaviours. Back walks the WebView history
 * before closing.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the "url" extra, titled with the optional "head" extra. For an OAuth page that answers
 * with a token in the redirect (response_type=token, the Instagram connect of FindFriendsFragment)
 * the token is saved to the server and RESULT_OK means it was saved; for any other page closing
 * it returns RESULT_OK, which the feed takes as "move on to the next card".
 */
public class WebViewActivity extends Activity {

    private WebView webView;
    private View progressBar;
    private boolean waitsForToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String url = getIntent().getStringExtra("url");
        String head = getIntent().getStringExtra("head");
        if (head != null) {
            ((TextView) findViewById(R.id.txt_head)).setText(head);
        }
        // Decided once from the launch URL; a missing URL gives false and nothing is loaded below.
        waitsForToken = url != null && url.contains("response_type=token");
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
                // Only token mode intercepts. Returning false lets the WebView load every other
                // URL itself.
                if (waitsForToken && loadingUrl.contains("access_token=")) {
                    // Takes the text after "access_token=" up to the next & or the end; e.g.
                    // "...#access_token=abc123&expires=0" yields "abc123".
                    String token = loadingUrl.substring(loadingUrl.indexOf("access_token=") + "access_token=".length());
                    if (token.contains("&")) {
                        token = token.substring(0, token.indexOf('&'));
                    }
                    try {
                        saveInstagramToken(token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Returning true keeps the redirect target from loading while the save runs.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                // Hides the loader after every page; saveInstagramToken shows it again for the
                // save.
                progressBar.setVisibility(View.GONE);
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void saveInstagramToken(String token) throws JSONException {
        progressBar.setVisibility(View.VISIBLE);
        final JSONObject requestObj = new JSONObject();
        requestObj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        requestObj.put("access_token", token);
        final String URL = WishboneConstants.NetworkURLs.BASE_URLS + WishboneConstants.NetworkURLs.SAVE_INSTAGRAM;
        // PUT to the save endpoint; the listener below sets the activity result.
        HeaderJsonObjRequest request = new HeaderJsonObjRequest(Request.Method.PUT, URL, requestObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only status 1 counts as saved. A missing status falls back to 999 and is
                        // shown as a failure with the server's message, or "Unknown failure" when
                        // there is none. Both paths finish, and a failure leaves the default
                        // cancelled result.
                        if (response.optInt("status", 999) == 1) {
                            setResult(RESULT_OK);
                        } else {
                            Utility.showToast(WebViewActivity.this,
                                    response.optString("message", "Unknown failure"), Toast.LENGTH_LONG);
                        }
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.showToast(WebViewActivity.this, "Failed to connect due to some unknown error. Please try later", Toast.LENGTH_LONG);
                // A network or server error closes the screen without RESULT_OK as well.
                finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String authToken = PreferencesManager.getValueForKey("token_verifier");
                headers.put("authtoken", authToken);
                // The hash is computed from the URL, the auth token and the JSON text of
                // requestObj, the same object the request sends as its body.
                headers.put("hash", Utility.generateHash(URL, authToken, requestObj.toString()));
                return headers;
            }
        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), request);
    }

    private void close() {
        // In token mode a manual close never reports success, so the caller sees RESULT_OK only
        // after the server accepted the token.
        if (!waitsForToken) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; the activity closes only when there is nothing left
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }
}
