/*
 * Sends a password recovery request for a typed username. Tapping the set button checks that the
 * field is not empty, then forgotPassword sends a PUT with the username and a hash header while a
 * modal progress dialog is shown. A response with status 1 shows a success alert whose OK button
 * finishes the activity. Any other response shows the server's message, or a default one, and
 * keeps the screen open, and a network error shows a toast.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener {
    private EditText username;
    private TextView txtSet;
    private View back;
    /**
     * Created on first use and reused for later requests.
     */
    private ProgressDialog dialog;
    /**
     * Kept so the OK button inside the dialog's own layout can dismiss it.
     */
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        username = (EditText) findViewById(R.id.edittextpassword);
        txtSet = (TextView) findViewById(R.id.txt_set);
        txtSet.setOnClickListener(this);
        back = findViewById(R.id.imageView_back);
        back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == txtSet) {
            // An empty field gets a toast and a rubber-band shake, and no request is sent. Text
            // made only of spaces is not empty, so it is sent.
            if (username == null || username.getText().toString().isEmpty()) {
                Utility.showToast(this, "Field cannot be blank",
                        Toast.LENGTH_SHORT);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(username);
                return;
            }
            try {
                forgotPassword();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (v == back) {
            finish();
        }
    }

    /**
     * Shows the dialog only when it is not already showing, so repeated calls do not stack. The
     * message is applied only when the dialog is shown.
     */
    private void showProgress(String message) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        if (!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(message);
            dialog.show();
        }
    }

    private void closeProgress() {
        if ((dialog != null) && dialog.isShowing())
            dialog.dismiss();
    }

    private void forgotPassword() throws JSONException {
        Utility.hideKeyboard(this, username);
        showProgress("Please wait");
        final JSONObject jsonObject = new JSONObject();

        jsonObject.put("username", username.getText().toString());
        // Declared final so getHeaders can hash the same URL string that the request uses.
        final String URL = WishboneConstants.NetworkURLs.BASE_URLS
                + "/v2/authorise/forgotpassword";
        HeaderJsonObjRequest request = new HeaderJsonObjRequest(
                Request.Method.PUT, URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeProgress();
                        try {
                            // Only a status of exactly 1 counts as success. A missing status or
                            // any other value shows the server's message when there is one, or
                            // "User id not found".
                            if (response.has("status")
                                    && response.getInt("status") == 1) {
                                showErrorAlert("Password recovery link sent to your email", "Alert", true);
                            } else {
                                String msg = "User id not found";
                                if (response.has("message")
                                        && response.getString("message") != null) {
                                    msg = response.getString("message");
                                }
                                showErrorAlert(msg, "Alert", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgress();
                Utility.showToast(ForgotPasswordActivity.this,
                        "Error occurred while updating the password.",
                        Toast.LENGTH_LONG);
            }
        }) {
            // The headers returned here carry only the hash, built from the URL and the serialized
            // body. jsonObject must not change after the request is built, or the hash would no
            // longer match the body sent.
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String hash = Utility.generateHash(URL, "",
                        jsonObject.toString());
                params.put("hash", hash);
                return params;
            }
        };
        VolleyManager.getInstance().addToRequestQueue(
                WishboneApplicaiton.getContxt(), request);

    }

    /**
     * Used for both the success and the failure messages. isfinish decides whether OK also closes
     * the activity, and a null title leaves the layout's own title text.
     */
    private void showErrorAlert(String errorMsg, String title, final boolean isfinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(
                R.layout.dialog_error_create, null);
        builder.setView(dialogView);
        if(title!=null){
            TextView textTile = (TextView) dialogView.findViewById(R.id.textView_title);
            textTile.setText(title);
        }

        TextView textView = (TextView) dialogView
                .findViewById(R.id.textView_error_msg);

        TextView okay = (TextView) dialogView.findViewById(R.id.textview_Okay);
        okay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(alert!=null)
                alert.dismiss();
                if (isfinish)
                    finish();
            }
        });
        textView.setText(errorMsg);
        alert = builder.create();
        alert.show();
    }

}
