/*
 * Verifies a phone number in two steps that share one callback, told apart by request code.
 * sendCode remembers the number and asks the server to text a code. A good reply to that opens the
 * code field. verifyCode then sends the remembered number with the typed code, and only status 1
 * ends the screen with the number. Both steps use the auth token stored at login and share one
 * progress dialog.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a phone number: the number gets a code by SMS (WebServiceManager.sendSMS) and the code
 * typed back is confirmed with the server. On success the caller gets RESULT_OK with the verified
 * number in the "number" extra.
 */
public class MobileOTPActivity extends Activity implements View.OnClickListener, WebServiceCallback {

    /**
     * Request codes used only to tell the two replies apart in the shared callbacks.
     */
    private static final int REQUEST_SEND_SMS = 32;
    private static final int REQUEST_CONFIRM_SMS = 33;

    private EditText editTextNumber;
    private EditText editTextCode;
    private View codeLayout;
    private ProgressDialog dialog;
    private WebServiceManager webServiceManager;
    /**
     * The number the code was sent to; the one returned even if the field is edited afterwards.
     */
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_otp);
        webServiceManager = new WebServiceManager();
        editTextNumber = (EditText) findViewById(R.id.edittextphone);
        editTextCode = (EditText) findViewById(R.id.edittextcode);
        codeLayout = findViewById(R.id.layout_code);
        findViewById(R.id.txt_send).setOnClickListener(this);
        findViewById(R.id.txt_verify).setOnClickListener(this);
        findViewById(R.id.imageView_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_send) {
            // Only length is checked after trimming, so "12345" is rejected and "123456" is sent
            // as it is.
            if (editTextNumber.getText().toString().trim().length() < 6) {
                Utility.showToast(this, "Please enter a valid phone number", Toast.LENGTH_SHORT);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(editTextNumber);
                return;
            }
            try {
                sendCode(editTextNumber.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.txt_verify) {
            // Only emptiness is checked here; the server decides whether the code is right.
            if (editTextCode.getText().toString().trim().isEmpty()) {
                Utility.showToast(this, "Code can not be blank", Toast.LENGTH_SHORT);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(editTextCode);
                return;
            }
            try {
                verifyCode(editTextCode.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.imageView_back) {
            finish();
        }
    }

    private void sendCode(String mobileNumber) throws JSONException {
        Utility.hideKeyboard(this, editTextNumber);
        showProgress("Sending code..");
        // Stored before the request is made, so it holds the latest number asked for even when
        // that send fails.
        number = mobileNumber;
        JSONObject smsObject = new JSONObject();
        // The session token written by the login screens is sent with both requests.
        smsObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        smsObject.put("mobile_number", mobileNumber);
        webServiceManager.sendSMS(smsObject, REQUEST_SEND_SMS, this);
    }

    private void verifyCode(String code) throws JSONException {
        Utility.hideKeyboard(this, editTextCode);
        showProgress("Verifying..");
        JSONObject requestObj = new JSONObject();
        requestObj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        // The remembered number, not the current field text, goes with the code.
        requestObj.put("mobile_number", number);
        requestObj.put("code", code);
        webServiceManager.confirmSMS(REQUEST_CONFIRM_SMS, requestObj, this);
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        // The dialog closes for either reply before the request code is checked.
        closeProgress();
        if (requestCode == REQUEST_CONFIRM_SMS) {
            // Only status 1 counts as verified. A missing status defaults to 999 and shows the
            // server message, or "Invalid code" when none is given.
            if (response.optInt("status", 999) == 1) {
                Utility.sendFlurryEvents("Phone Number Verified");
                setResult(RESULT_OK, new Intent().putExtra("number", number));
                finish();
            } else {
                Utility.showToast(this, response.optString("message", "Invalid code"), Toast.LENGTH_LONG);
            }
            return;
        }
        // A reply without a status still means the code went out; only another status is an error.
        if (response.optInt("status", 1) == 1) {
            codeLayout.setVisibility(View.VISIBLE);
            editTextCode.requestFocus();
        } else {
            Utility.showToast(this, response.optString("message", "Could not send the code"), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onFailure(int requestCode, VolleyError error) {
        closeProgress();
        // Any request code other than the send code gets the verifying text.
        Utility.showToast(this, requestCode == REQUEST_SEND_SMS ? "Error occurred while sending the code."
                : "Error occurred while verifying.", Toast.LENGTH_LONG);
    }

    @Override
    public void onSuccess(int requestCode, String response) {
    }

    @Override
    public void onSuccess(int requestCode, JSONArray response) {
    }

    private void showProgress(String message) {
        // One dialog is reused for both steps. Its message is set only when it is not already
        // showing.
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
        // Skipped once the activity is finishing.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }
}
