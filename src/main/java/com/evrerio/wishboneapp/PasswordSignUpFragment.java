/*
 * Collects a password typed twice, registers an email account with it, then logs in with the same
 * credentials and opens the next screen. A tap on the set button checks the fields and stores the
 * password in the password field, which registerUser and loginUser both read. registerUser takes
 * the email and username from the host SignUpWithEmailActivity and shows a progress dialog. A
 * String success for the registration id calls loginUser, and a login success, whether String or
 * JSONObject, reaches onSuccessLoginUsername. There the session is saved and the home or tutorial
 * screen starts. update is a separate path that sends a PUT from a UserNameActivity host.
 */
package com.evrerio.wishboneapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.TimeAgo;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and as the WebServiceCallback passed to both
 * WebServiceManager calls, so registration and login replies come back through the onSuccess and
 * onFailure overloads below.
 */
public class PasswordSignUpFragment extends Fragment implements OnClickListener , WebServiceCallback{

	private EditText edittextPassword;
	private EditText edittextConfirmPassword;
	private TextView txtSet;

	/**
	 * Created lazily by showProgress and then reused, so a single dialog serves registration,
	 * login and update.
	 */
	private ProgressDialog dialog;
	/**
	 * Holds the most recently shown error dialog so that its Okay button can dismiss it; each
	 * showErrorAlert call replaces it.
	 */
	private AlertDialog alert;
	/**
	 * Set only when validation passes in onClick, so it stays empty until the first valid submit.
	 */
	private String password = "";
	private WebServiceManager webServiceManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.fragment_password, null);
		edittextPassword = (EditText) view.findViewById(R.id.edittextpassword);
		edittextConfirmPassword = (EditText) view.findViewById(R.id.edittextconfirmpassword);
		
		txtSet = (TextView) view.findViewById(R.id.txt_set);
		txtSet.setOnClickListener(this);
		
		view.findViewById(R.id.imageView_back).setOnClickListener(this);
		
		webServiceManager = new WebServiceManager();
		return view;
	}

	@Override
	public void onClick(View v) {
		if(v == txtSet)
		{
			
			

			// Checks run in order and stop at the first failure, each shaking the field at fault;
			// the blank check comes first, so an empty password reports blank rather than too
			// short.
			if(edittextPassword==null||edittextPassword.getText().toString().isEmpty()){
				Utility.showToast(getActivity(), "Password can not be blank",
						Toast.LENGTH_SHORT);
				YoYo.with(Techniques.RubberBand)
				.duration(300)
				.playOn(edittextPassword);
				return;	
			}
			// Length counts Java chars, and 6 to 20 inclusive passes: for example, 5 characters
			// fail here and 21 fail in the next check.
			if(edittextPassword.getText().toString().length()<6){
				Utility.showToast(getActivity(), "Password should be of minimum 6 characters",
						Toast.LENGTH_SHORT);
				YoYo.with(Techniques.RubberBand)
				.duration(300)
				.playOn(edittextPassword);
				return;
			}
			if(edittextPassword.getText().toString().length()>20){
				Utility.showToast(getActivity(), "Password should be of maximum 20 characters",
						Toast.LENGTH_SHORT);
				YoYo.with(Techniques.RubberBand)
				.duration(300)
				.playOn(edittextPassword);
				return;
			}
			else if(edittextConfirmPassword==null||edittextConfirmPassword.getText().toString().isEmpty()){
				Utility.showToast(getActivity(), "Confirm password can not be blank",
						Toast.LENGTH_SHORT);
				YoYo.with(Techniques.RubberBand)
				.duration(300)
				.playOn(edittextConfirmPassword);
			}
			else if(!edittextConfirmPassword.getText().toString().equals(edittextPassword.getText().toString()))
			{
			Utility.showToast(getActivity(), "Passwords do not match",
			Toast.LENGTH_SHORT);
			YoYo.with(Techniques.RubberBand)
			.duration(300)
			.playOn(edittextPassword);
			YoYo.with(Techniques.RubberBand)
			.duration(300)
			.playOn(edittextConfirmPassword);
			}
			else{
			// Only this branch stores the password and starts registration.
			password = edittextPassword.getText().toString();
			registerUser();
			}
		}
		else if(v.getId() == R.id.imageView_back)
		{
			// The cast that follows assumes the host is a SignUpWithEmailActivity.
			if(getActivity()==null)
				return;
			((SignUpWithEmailActivity)getActivity()).onBackPressed();
		}
	}
		
		
		/**
		 * Builds the registration body from the host's email and username plus the validated
		 * password, then sends it with this fragment as the callback. The progress dialog shown
		 * after queuing stays up through the follow-up login, and only onSuccessLoginUsername or
		 * onFailure close it.
		 */
		private void registerUser() {
			if(getActivity()==null)
				return;
			String email = ((SignUpWithEmailActivity)getActivity()).getEmail();
			String username = ((SignUpWithEmailActivity)getActivity()).getCurrentUserName();
			JSONObject jsonRequestObj = new JSONObject();
			try {
				jsonRequestObj.put("username", username);
				jsonRequestObj.put("email", email);
				jsonRequestObj.put("password", password);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			webServiceManager.registerEmailUser(jsonRequestObj, WebServiceRequestIDs.API_REQUESTID_POST_REGISTER_USER,this);
			showProgress("Please wait...");
			
		}
	
	
	
	/**
	 * method to show error alert
	 * 
	 * @param errormsg
	 * @param title
	 */
	private void showErrorAlert(String errormsg, String title) {
		// Returns without showing anything when the fragment is detached, since the builder and
		// inflater need the activity.
		if(getActivity()==null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_error_create, null);
        builder.setView(rootView);
		
		TextView textViewTitle = (TextView) rootView.findViewById(R.id.textView_title);
		TextView textViewErrorMesage = (TextView) rootView.findViewById(R.id.textView_error_msg);
		
		
		
		TextView txtOkay = (TextView) rootView.findViewById(R.id.textview_Okay);
		txtOkay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Dismisses whatever dialog the alert field holds at tap time, which is the one
				// shown last.
				if(alert!=null)
				alert.dismiss();
			}
		});
		
		// A null title keeps the text that the layout gives the title view.
		if (title != null) {
			textViewTitle.setText(title);
		}

		textViewErrorMesage.setText(errormsg);
		alert=(builder).create();
		alert.show();
		
	}

	

	/**
	 * Sends the stored auth token, the password and, if changed, the username to the users update
	 * endpoint. The current username comes from a UserNameActivity host, and the original comes
	 * from its intent extra 'username'. Both listeners close the progress dialog.
	 */
	public void update() throws JSONException {
		if(getActivity() == null)
			return;
		showProgress("Please wait");
		
		JSONObject jsonRequestObj = new JSONObject();
		jsonRequestObj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
		// send the username only when it differs from the one passed in
		if(!((UserNameActivity)getActivity()).getCurrentUserName().equals(getActivity().getIntent().getStringExtra("username")))
		{
			jsonRequestObj.put("username", ((UserNameActivity)getActivity()).getCurrentUserName());
		}
		jsonRequestObj.put("password", getpassword());
		
		final String URL = WishboneConstants.NetworkURLs.BASE_URLS + "/v2/users/update";
		
		// The header override hashes this same object's string form, so the body must not change
		// after the request is queued.
		final JSONObject finalRequestObj = jsonRequestObj;
		
		HeaderJsonObjRequest postRequest = new HeaderJsonObjRequest(Method.PUT,	URL, finalRequestObj, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				closeProgress();
				if (getActivity() == null)
					return;
				
				try {
					// 999 stands for a missing status. Status 1 is success, 999 shows 'Unknown
					// Error', -1 shows nothing, and any other value shows the reply's message or
					// 'Unknown failure'. For example, {"status":0,"message":"Taken"} shows
					// 'Taken'.
					int status = 999;

					if(response.has("status"))
					{
						status = response.getInt("status");
					}
					if (status == 1)
					{
						Utility.sendFlurryEvents("Username Creation Success")	;
						PreferencesManager.setValueForKey(getActivity(), "KEY_LOGIN_username", true);
						String SignupMethod = PreferencesManager.getValueForKey("methodsignup"); 
						String signupdate = PreferencesManager.getValueForKey("signupdate");
						String timeago = "";
						if(signupdate!=null&&!signupdate.isEmpty())
							timeago = TimeAgo.daysAgo(Long.parseLong(signupdate));
						Utility.sendSigninEvents("Sign Up", SignupMethod, timeago);
						
						// The configuration comes from the current session if there is one, and
						// otherwise from the saved configureParams; if both are null, the tutorial
						// branch runs.
						WBSessionManager.Configuration params = (SavedResponseData.session == null) ? null : SavedResponseData.session.getParams();
						params = (params != null) ? params : SavedResponseData.configureParams;
						// The showcross extra only selects which label is passed to inviteFriends.
						boolean showcross = getActivity().getIntent().getBooleanExtra("showcross", false);
						
						if(params != null && params.getShowContactsShareScreenPostRegistration())
						{
							Utility.inviteFriends(getActivity(), getString(R.string.download_link_hamburger), showcross ? "postRegistration1" : "postRegistration");
						}
						else
						{
							// NEW_TASK together with CLEAR_TASK makes the tutorial the root of a
							// fresh task, so back navigation no longer leads to the sign-up
							// screens.
							Intent i = new Intent(getActivity(), TutorialActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
						}
						
						// Set before the host finishes, so the flag is saved whichever screen was
						// opened.
						PreferencesManager.setValueForKey(WishboneApplicaiton.getContxt(), "real_user", true);
						getActivity().finish();
					}
					else if(status == 999)
					{
						showErrorAlert("Unknown Error", "Alert");
					}
					else if(status != -1)
					{
						String message = "Unknown failure";
						
						if(response.has("message")) {
							message = response.getString("message");
						}
						showErrorAlert(message, "Alert");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any transport or HTTP error ends in a long toast rather than the status alert.
				closeProgress();
				if(getActivity()==null)
					return;
				Utility.showToast(getActivity(),"Error occurred while updating.",
						Toast.LENGTH_LONG);
			}
			
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				
				// authtoken carries the stored token, and hash comes from Utility.generateHash
				// over the URL, that token and the exact body string.
				String token = PreferencesManager.getValueForKey("token_verifier");
				
				headers.put("authtoken", token);
				headers.put("hash", Utility.generateHash(URL, token, finalRequestObj.toString()));
				
				return headers;
			}
		};
		
		VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), postRequest);
	}
	
	/**
	 * Moves the host's pager only when the host is a UserNameActivity; any other host is left
	 * alone.
	 */
	private void changePage(int position)
	{
		if(getActivity()==null)
			return;
		if(getActivity() instanceof UserNameActivity)
		{
			((UserNameActivity)getActivity()).setPagerCurrentItem(position);
		}
	}

	/**
	 * Shows the shared spinner unless it is already visible, so while it is showing, a later
	 * call's message is not applied. The spinner is non-cancelable, so only closeProgress removes
	 * it.
	 */
	private void showProgress(String message) {
		
		if(getActivity()==null)
			return;
		
		if (dialog == null)
			dialog = new ProgressDialog(getActivity());
		
		if(!dialog.isShowing()) {
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(message);
			dialog.show();
		}
			
	}
	
	/**
	 * Does nothing when the fragment is detached or no dialog was ever created.
	 */
	private void closeProgress() {
		if(getActivity()==null)
			return;
		if(dialog!=null) {
			if(dialog.isShowing())
				dialog.dismiss();
		}
		
	}
	public String getpassword() {
		return password;
	}
	

	/**
	 * JSONObject replies are handled only for the login id; registration replies arrive through
	 * the String overload.
	 */
	@Override
	public void onSuccess(int requestId, JSONObject response) {
		if(requestId==WebServiceRequestIDs.API_REQUESTID_GET_LOGIN){
		
			onSuccessLoginUsername(response);
		}
		
	}

	@Override
	public void onSuccess(int requestId, JSONArray response) {
		
	}

	@Override
	public void onSuccess(int requestId, String response) {
		// A registration success uses no reply data and only triggers a login with the same
		// credentials.
		if(requestId==WebServiceRequestIDs.API_REQUESTID_POST_REGISTER_USER)
		{
			loginUser();
		}
		// The login reply is parsed from text; if parsing fails, the exception is only printed.
		if(requestId==WebServiceRequestIDs.API_REQUESTID_GET_LOGIN)
		{
			try {
				JSONObject responseObj = new JSONObject(response);
				onSuccessLoginUsername(responseObj);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Records 'Email' as the sign-up method so that onSuccessLoginUsername can report it in the
	 * sign-up event.
	 */
	private void loginUser() {

		String email = ((SignUpWithEmailActivity)getActivity()).getEmail();
		String username = ((SignUpWithEmailActivity)getActivity()).getCurrentUserName();
		JSONObject jsonRequestObj = new JSONObject();
		try {
			jsonRequestObj.put("username", username);
			jsonRequestObj.put("password", password);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PreferencesManager.setValueForKey("methodsignup", "Email");
		webServiceManager.basicauthlogin(jsonRequestObj, WebServiceRequestIDs.API_REQUESTID_GET_LOGIN,this);
		
	}
	

	/**
	 * A reply containing token counts as logged in: the token and uid are stored, the login and
	 * skip flags are set, and the next screen opens. A reply without a token shows the
	 * invalid-credentials alert instead.
	 */
	private void onSuccessLoginUsername(JSONObject response) {
		closeProgress();
		if (getActivity() == null)
			return;
		try {

			if (response.has("token")) {
				
				PreferencesManager.setValueForKey("token_verifier",response.getString("token"));
				// optString with a null fallback stores null when the reply has no uid.
				PreferencesManager.setValueForKey("uidofuser", response.optString("uid", null));
				
				PreferencesManager.setValueForKey((SignUpWithEmailActivity)getActivity(), "KEY_LOGIN_username", true);
				PreferencesManager.setValueForKey((SignUpWithEmailActivity)getActivity(), "KEY_SKIP", true);
				// signupdate is written with the current milliseconds and read straight back, so
				// the elapsed time sent with the event is measured from this moment.
				PreferencesManager.setValueForKey("signupdate",""+System.currentTimeMillis());
				String SignupMethod = PreferencesManager.getValueForKey("methodsignup"); 
				String signupdate = PreferencesManager.getValueForKey("signupdate");
				String timeago = "";
				if(signupdate!=null&&!signupdate.isEmpty())
					timeago = TimeAgo.daysAgo(Long.parseLong(signupdate));
				Utility.sendSigninEvents("Sign Up", SignupMethod,timeago);
				
				
				Intent i = new Intent((SignUpWithEmailActivity)getActivity(), TutorialActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				
				//noinspection ConstantConditions
				SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.package_name), 0);
				Intent intent;
				// tutorial_shown in the package-named preferences picks the destination: true
				// opens HomeActivity, while false or absent opens TutorialActivity, each as a new
				// cleared task.
				if(prefs.getBoolean("tutorial_shown", false))
				{
					intent = new Intent((SignUpWithEmailActivity)getActivity(),
							HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				else
				{
					intent = new Intent(getActivity(), TutorialActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				startActivity(intent);
				
			} else {
				showErrorAlert("Invalid Username / Password", "Alert!");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onFailure(int requestId, VolleyError error) {
		// Registration (id 50) and login (id 51) failures close the progress dialog and show a
		// toast.
		if(requestId==WebServiceRequestIDs.API_REQUESTID_POST_REGISTER_USER || requestId==WebServiceRequestIDs.API_REQUESTID_GET_LOGIN)
		{
			// A null error shows nothing and leaves the dialog as it is.
			if(error!=null)
			{
				closeProgress();
				Utility.showToast((SignUpWithEmailActivity)getActivity(),"Error occurred while Login.",
						Toast.LENGTH_SHORT);
			}
				
		}
		
	}

}
