/*
 * Checks the three password fields on the set tap, then posts the old and new password with the
 * stored token through WebServiceManager.setPassword. A non-cancelable spinner stays up until a
 * callback answers. Only the JSONObject success callback acts on the reply: status 1 closes the
 * screen, and anything else shows the server's message.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.ProgressDialog;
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
 * Changes the password of a signed-in user: the old password and the new one (6 to 20 characters,
 * the layout caps the length, typed twice) go to /v2/profile/setpassword in a signed request.
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener, WebServiceCallback {

    private EditText edittextOldPassword;
    private EditText edittextNewPassword;
    private EditText edittextConfirmPassword;
    /**
     * One dialog, reused by showProgress and closeProgress for every request this screen makes.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        edittextOldPassword = (EditText) findViewById(R.id.edittextoldpassword);
        edittextNewPassword = (EditText) findViewById(R.id.edittextpassword);
        edittextConfirmPassword = (EditText) findViewById(R.id.edittextconfirmpassword);
        findViewById(R.id.txt_set).setOnClickListener(this);
        findViewById(R.id.imageView_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every other registered view is the set button, so anything but back falls through to
        // validation.
        if (v.getId() == R.id.imageView_back) {
            finish();
            return;
        }
        String oldPassword = edittextOldPassword.getText().toString();
        String newPassword = edittextNewPassword.getText().toString();
        // Checks run in this order and stop at the first failure: old password present, new one at
        // least 6 characters, confirmation equal. The old password is not trimmed, so a single
        // space passes.
        if (oldPassword.isEmpty()) {
            showInvalid("Old password can not be blank", edittextOldPassword);
        } else if (newPassword.length() < 6) {
            showInvalid("Password should be of minimum 6 characters", edittextNewPassword);
        } else if (!newPassword.equals(edittextConfirmPassword.getText().toString())) {
            showInvalid("Passwords do not match", edittextConfirmPassword);
        } else {
            try {
                changePassword(oldPassword, newPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs a toast giving the reason with a 300 ms rubber-band shake of the offending field, so
     * the user sees which input to fix.
     */
    private void showInvalid(String message, View field) {
        Utility.showToast(this, message, Toast.LENGTH_SHORT);
        YoYo.with(Techniques.RubberBand).duration(300).playOn(field);
    }

    private void changePassword(String oldPassword, String newPassword) throws JSONException {
        Utility.hideKeyboard(this, edittextNewPassword);
        showProgress("Please wait");
        JSONObject requestObj = new JSONObject();
        requestObj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        requestObj.put("old_password", oldPassword);
        requestObj.put("new_password", newPassword);
        // Request id 0 is the only one this screen sends, so the callbacks never look at
        // requestID.
        new WebServiceManager().setPassword(0, requestObj, this);
    }

    @Override
    public void onSuccess(int requestID, JSONObject response) {
        closeProgress();
        // A missing or non-integer status falls back to the default and counts as failure, as does
        // any value other than 1. The server's message is then shown, or a generic one if it sent
        // none.
        if (response.optInt("status", 999) == 1) {
            Utility.sendFlurryEvents("Password Changed");
            Utility.showToast(this, "Password changed", Toast.LENGTH_SHORT);
            finish();
        } else {
            Utility.showToast(this, response.optString("message", "Unknown failure"), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onFailure(int requestID, VolleyError error) {
        closeProgress();
        Utility.showToast(this, "Error occurred while updating the password.", Toast.LENGTH_LONG);
    }

    @Override
    public void onSuccess(int requestID, String response) {
    }

    @Override
    public void onSuccess(int requestID, JSONArray response) {
    }

    private void showProgress(String message) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        // A call while the dialog is already up changes nothing, not even the message.
        if (!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(message);
            dialog.show();
        }
    }

    private void closeProgress() {
        // The isFinishing check keeps dismiss from running once the activity is being closed.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }
}
