/*
 * Collects and checks a new password inside UserNameActivity's pager. A tap on the set button
 * validates both fields and stores the value in password. It then moves the pager to page 2, or,
 * when the launching intent carries setForceUserName, sends a PUT to the user update endpoint with
 * the token, the password and any changed username. A successful reply records login state, opens
 * the contacts-share flow or starts Home or the tutorial in a fresh task, and finishes the
 * activity; failures show an alert or a toast. The password is kept across recreation through the
 * saved instance state.
 */
package com.evrerio.wishboneapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.TimeAgo;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordFragment extends Fragment implements View.OnClickListener {
	private EditText edittextPassword;
	private EditText edittextConfirmPassword;
	private TextView txtSet;
	private ProgressDialog dialog;
	private AlertDialog alert;
	/**
	 * Last validated password; getpassword returns it for the request body, and it is saved under
	 * the "password" key.
	 */
	private String password = "";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("password", password);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_password, null);
		if (savedInstanceState != null)
			password = savedInstanceState.getString("password", password);
		edittextPassword = (EditText) view.findViewById(R.id.edittextpassword);
		edittextConfirmPassword = (EditText) view.findViewById(R.id.edittextconfirmpassword);
		txtSet = (TextView) view.findViewById(R.id.txt_set);
		txtSet.setOnClickListener(this);
		view.findViewById(R.id.imageView_back).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == txtSet) {
			// Checks run in order and stop at the first failure: blank, under 6, over 20, blank
			// confirmation, mismatch. Bounds are inclusive, so 6 and 20 characters pass; each
			// failure shows a toast and shakes the field at fault.
			if (edittextPassword == null || edittextPassword.getText().toString().isEmpty()) {
				Utility.showToast(getActivity(), "Password can not be blank", Toast.LENGTH_SHORT);
				YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextPassword);
				return;
			} else if (edittextPassword.getText().toString().length()<6) {
				Utility.showToast(getActivity(), "Password should be of minimum 6 characters",
						Toast.LENGTH_SHORT);
				YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextPassword);
				return;
			}else if (edittextPassword.getText().toString().length()>20) {
				Utility.showToast(getActivity(), "Password should be of maximum 20 characters",
						Toast.LENGTH_SHORT);
				YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextPassword);
				return;
			} else if (edittextConfirmPassword == null
					|| edittextConfirmPassword.getText().toString().isEmpty()) {
				Utility.showToast(getActivity(), "Confirm password can not be blank",
						Toast.LENGTH_SHORT);
				YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextConfirmPassword);
				return;
			} else if (!edittextConfirmPassword.getText().toString()
					.equals(edittextPassword.getText().toString())) {
				Utility.showToast(getActivity(), "Passwords do not match", Toast.LENGTH_SHORT);
				YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextPassword);
				YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextConfirmPassword);
				return;
			}
			// Reached only after every check passes, so password only ever holds a value that met
			// them.
			password = edittextPassword.getText().toString();

			if (getActivity() == null)
				return;
			// The forced flow updates the account at once; otherwise the pager moves to page 2 and
			// the password stays in this fragment.
			if(getActivity().getIntent()!=null&&getActivity().getIntent().getBooleanExtra("setForceUserName", false)){
				try {
					update();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else{
				changePage(2);
			}
		}else if(v.getId() == R.id.imageView_back){
			if(getActivity()==null)
				return;
			((UserNameActivity) getActivity()).onBackPressed();
		}
	}

	/**
	 * Keeps the dialog in alert so the Okay button dismisses the one just shown; a null title
	 * leaves the layout's default title.
	 */
	private void showErrorAlert(String errorMsg, String title) {
		if (getActivity() == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View parentView = inflater.inflate(R.layout.dialog_error_create, null);
		builder.setView(parentView);
		if (title != null) {
			TextView txtTitle = (TextView) parentView.findViewById(R.id.textView_title);
			txtTitle.setText(title);
		}
		TextView txt_errormsg = (TextView) parentView.findViewById(R.id.textView_error_msg);
		TextView txtokay = (TextView) parentView.findViewById(R.id.textview_Okay);
		txtokay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (alert != null)
					alert.dismiss();
			}
		});
		txt_errormsg.setText(errorMsg);
		alert = builder.create();
		alert.show();
	}

	/**
	 * Needs a UserNameActivity host, since it casts getActivity to read the current username.
	 */
	public void update() throws JSONException {
		if (getActivity() == null)
			return;
		showProgress("Please wait");
		JSONObject requestObj = new JSONObject();
		requestObj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
		// The username is sent only when it differs from the "username" extra the activity was
		// started with; if that extra is absent, equals is false and the name is sent.
		if(!((UserNameActivity)getActivity()).getCurrentUserName().equals
				(getActivity().getIntent().getStringExtra("username")))
			requestObj.put("username",((UserNameActivity)getActivity()).getCurrentUserName());
		requestObj.put("password",getpassword());

		final String URL = WishboneConstants.NetworkURLs.BASE_URLS+ "/v2/users/update";
		HeaderJsonObjRequest loginRequest = new HeaderJsonObjRequest(Request.Method.PUT,URL,requestObj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgress();
						if (getActivity() == null)
							return;
						// A reply without "status" becomes 999 and shows the Unknown Error alert;
						// 1 is success, -1 is ignored silently, and any other value shows the
						// server's message or a fallback.
						int result = 0;
						try {
							if (response.has("status")) {
								result = response.getInt("status");
							} else {
								result = 999;
							}
							if (result == 1) {
								Utility.sendFlurryEvents("Username Creation Success");
								PreferencesManager.setValueForKey(getActivity(), "KEY_LOGIN_username", true);
								// The last argument is days since the stored signupdate, or an
								// empty string when none is stored.
								Utility.sendSigninEvents("Sign Up",
										PreferencesManager.getValueForKey("methodsignup")
										, PreferencesManager.getValueForKey("signupdate") != null
										&& !PreferencesManager.getValueForKey("signupdate").isEmpty() ?
												TimeAgo.daysAgo(Long.parseLong(PreferencesManager.getValueForKey("signupdate")))
												: "");
								WBSessionManager.Configuration config;
								// Prefers the session's parameters and falls back to
								// configureParams; if both are null the share screen is skipped.
								if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null){
									config=SavedResponseData.session.getParams();
								}
								else{
									config=SavedResponseData.configureParams;
								}
								final boolean isInvitation=getActivity().getIntent().getBooleanExtra("showcross",false);
								if(config!=null&&config.getShowContactsShareScreenPostRegistration()){
									Utility.inviteFriends(getActivity(),getString(R.string.download_link_hamburger),
											isInvitation ? "postRegistration1" : "postRegistration");
								}
								else {
									Intent i;
									SharedPreferences reg = getActivity().getSharedPreferences(getString(R.string.package_name),Context.MODE_PRIVATE);
									boolean flag2 =reg.getBoolean("tutorial_shown",false);
									// Without tutorial_shown in the app's private preferences the
									// user goes to the tutorial first; NEW_TASK with CLEAR_TASK
									// drops the existing back stack.
									if (flag2) {
										i = new Intent(getActivity(), HomeActivity.class);
									} else {
										i = new Intent(getActivity(), TutorialActivity.class);
									}
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(i);
								}
								PreferencesManager.setValueForKey(WishboneApplicaiton.getContxt(), "real_user", true);
								// Runs on every success path, including after the invite flow has
								// been started.
								getActivity().finish();

							} else if (result == 999) {
								showErrorAlert("Unknown Error", "Alert");
							} else if (result != -1) {
								String errorMsg;
								if (response.has("message")) {
									errorMsg = response.getString("message");
								} else {
									errorMsg = "Unknown failure";
								}
								showErrorAlert(errorMsg, "Alert");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				closeProgress();
				if (getActivity()==null)
					return;
				Utility.showToast(getActivity(),"Error occurred while updating.", Toast.LENGTH_LONG);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Sends the stored token plus a hash built from the URL, the token and the JSON
				// text of the body at the time headers are requested.
				HashMap<String, String> params = new HashMap<String, String>();
				String hashToken=PreferencesManager.getValueForKey("token_verifier");
				params.put("authtoken",hashToken);
				String hashCode = Utility.generateHash(URL, hashToken, requestObj.toString());
				params.put("hash", hashCode);
				return params;
			}
		};
		// Queued with the application context; the callbacks check getActivity before touching the
		// UI.
		VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), loginRequest);
	}

	private void changePage(int page) {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof UserNameActivity)
			((UserNameActivity) getActivity()).setPagerCurrentItem(page);
	}

	private void showProgress(String msg) {
		if (getActivity() == null)
			return;

		// One dialog is created lazily and reused; if it is already showing, the new message is
		// not applied.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
		}

		if (!dialog.isShowing()) {
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(msg);
			dialog.show();
		}
	}

	private void closeProgress() {
		// When detached, nothing is dismissed, so a reply arriving after the activity is gone
		// leaves the dialog as it is.
		if (getActivity() == null)
			return;

		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public String getpassword(){
		return password;
	}
}
