/*
 * Starts the app: it resets sponsored-card state, clears expired cached cards, then records launch
 * statistics and requests the server configuration with tag 38. The success or failure callback
 * stores a configuration in SavedResponseData, falling back to a default one, and calls
 * checkBlackListandProcced. That method optionally fetches the block list and then posts the
 * runnable after WishboneConstants.SPLASH_TIMEOUT. The runnable either blocks on an uninstall
 * alert, which loops through onActivityResult while the older package is still installed, or goes
 * to login or home, following a deeplink when the intent's host matches.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.events.AppLaunchEvent;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.AdvertisingIdClient;
import com.evrerio.wishbone.utils.OnRegistrationCompleteListener;
import com.evrerio.wishbone.utils.PermanentPreferences;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.dataManagers.FileCacheManager;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.dataManagers.SponsoredCardManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements WebServiceCallback, OnRegistrationCompleteListener {

	/**
	 * Reused by onRegistrationComplete to resend the configure request with a token.
	 */
	private WebServiceManager webServiceManager;
	/**
	 * Kept as a field so the OK button can dismiss it; each showErrorAlert call replaces it.
	 */
	AlertDialog alert;
	private String UNINSTALL_STRING = "You have an old version of Wishbone in your application list. It's Important to uninstall the old version, to work this app properly.";
	private String NOTIFICATION_CLICKED = "clicked";

	/**
	 * Runs after the start-up delay; in the com.evrerio.slingshot package it always proceeds,
	 * elsewhere it blocks on an alert while com.evrerio.wishbone is still launchable.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The delay may end after the user has left, so nothing is started from a finishing
			// splash.
			if (isFinishing()) {
				return;
			}

			if (getPackageName().equals("com.evrerio.slingshot")) {
				proceed();
			} else {
				if (getPackageManager().getLaunchIntentForPackage("com.evrerio.wishbone") != null) {
					showErrorAlert(UNINSTALL_STRING);
				} else {
					proceed();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleanup runs before the layout is set, once per creation; a Retry from the network alert
		// does not repeat it.
		SponsoredCardManager.reset();
		FileCacheManager cacheManager = new FileCacheManager();
		cacheManager.clearExpiredCardsCache();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		webServiceManager = new WebServiceManager();

		fetchFromApis();
		// Posted once per onCreate, after fetchFromApis has started, and not on retries.
		EventBus.getDefault().post(new AppLaunchEvent());

	}


	void showInternetAlert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("Alert")
				.setMessage(getString(R.string.please_connect_to_network_))
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								// Retry reruns the whole fetch. The offline branch returns before
								// any counter is touched, so a retry never counts a launch twice.
								fetchFromApis();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								finish();
							}
						}).show();
	}

	void fetchFromApis() {
		if (!Utility.isNetworkAvailable(this)) {
			showInternetAlert();
			return;
		}

		// Packs are prefetched only when a token_verifier preference exists.
		if (PreferencesManager.getValueForKey("token_verifier") != null)
			PacksManager.getInstance().fetchPacksList();

		Bundle extras = getIntent().getExtras();
		// A non-empty pnHash extra marks a launch from a notification, and that click is logged to
		// the server.
		if(extras != null && extras.containsKey("pnHash")) {
			String pnHash = extras.getString("pnHash");
			if (pnHash != null && !pnHash.isEmpty())
				new WebServiceManager().logNotificationEvent(pnHash, NOTIFICATION_CLICKED);
		}

		PermanentPreferences.setValueForKey("app_open_time",
				System.currentTimeMillis() + "");

		// Resetting these static flags lets the feed and main-screen events be sent again during
		// this launch.
		WishboneConstants.EventConstants.IS_FEED_SCREEN_EVENT_SEND = false;
		WishboneConstants.EventConstants.IS_MAIN_SCREEN_EVENT_SEND = false;

		sendLandnigEvent();

		// Example: a stored "4" becomes 5 and is saved as "5". A non-numeric stored value makes
		// parseInt throw.
		int appOpenCount = 0;
		if (PermanentPreferences.getValueForKey("opne_count") != null) {
			appOpenCount = Integer.parseInt(PermanentPreferences
					.getValueForKey("opne_count"));
		}
		appOpenCount = appOpenCount + 1;
		PermanentPreferences.setValueForKey("opne_count", appOpenCount + "");

		Intent intent = getIntent();
		HashMap<String, String> propertyhm = new HashMap<String, String>();
		if (intent != null && intent.getStringExtra("source") != null) {
			propertyhm.put("Source:", intent.getStringExtra("source"));
		} else {
			propertyhm.put("Source:", "Direct");
		}
		// The advertising id is looked up only until one has been stored.
		if (PermanentPreferences.getValueForKey("google_ad_id") == null) {
			setGaid();
		}

		SavedResponseData.postResponse = null;

		AppsFlyerLib.getInstance().trackAppLaunch(this, getString(R.string.apps_flyer_key));
		Utility.sendAFevents("Landing", null);

		// 38 is the request tag of the configure call
		if(WishboneApplicaiton.getContxt() != null && Utility.isNetworkAvailable(WishboneApplicaiton.getContxt()))
			webServiceManager.configureNotification(null, 38, this);
		else{
			// Offline, a default configuration is stored so later screens find non-null params,
			// and the flow continues without waiting for a response.
			SavedResponseData.configureParams = new WBSessionManager.Configuration();
			checkBlackListandProcced();
		}

	}

	/**
	 * The lookup runs on a new thread. Any exception is printed and leaves the id unset, so the
	 * next launch tries again.
	 */
	private void setGaid() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo;
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this);
					String adId = adInfo.getId();
					if (!TextUtils.isEmpty(adId)) {
						PermanentPreferences
								.setValueForKey("google_ad_id", adId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	private void sendLandnigEvent() {

		// When the stored day equals today's formatted day, nothing is sent. Otherwise "Unique
		// Open" is sent and today is stored, giving at most one such event per day.
		if (PermanentPreferences.getValueForKey("ladingeventforday") != null
				&& PermanentPreferences.getValueForKey("ladingeventforday")
				.equals(getTodaysDate())) {
		} else {
			Utility.sendAFevents("Unique Open", null);
			PermanentPreferences.setValueForKey("ladingeventforday",
					getTodaysDate());
		}
	}

	private String getTodaysDate() {
		Calendar c = Calendar.getInstance();
		// Uses the default locale and time zone, so a change of either can make the stored string
		// differ and the event fire again.
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		return df.format(c.getTime());
	}

	private void checkBlackListandProcced() {
		// Without a UID, the block-list fetch is skipped and the delay starts at once.
		if(Utility.getUID() != null) {


			BlackListHandler.getInstance().getBlocked_users(
					new BlackListHandler.OnBlackListFetchListner() {

						@Override
						public void onListFetched(BlackListHandler.BlackList blackList) {
							// The splash delay keeps the splash visible and leaves time for
							// onSuccess to store the configuration parsed right after this call.
							new Handler().postDelayed(runnable, WishboneConstants.SPLASH_TIMEOUT);
							// Set only once the delay is scheduled, in both branches.
							PreferencesManager.setValueForKey(SplashActivity.this, "FROM_SPLASH", true);
						}
					});
		}else{
			new Handler().postDelayed(runnable, WishboneConstants.SPLASH_TIMEOUT);
			PreferencesManager.setValueForKey(this, "FROM_SPLASH", true);
		}
	}


	private void proceedWithDeeplink(){
		Bundle bundle = null;
		// Called only from proceed, which has already checked that the host is non-null and
		// matches.
		if(getIntent() != null && getIntent().getData() != null
				&& getIntent().getData().getHost().startsWith(getString(R.string.host))){
			String actualPath = getIntent().getData().getPath();
			if(actualPath.lastIndexOf("/") != -1){
				// Takes the text after the last slash: "/profile/123" gives id "123" with action
				// openProfile, and "/share/" gives an empty id. A path with neither segment yields
				// an empty bundle.
				String id = actualPath.substring(actualPath.lastIndexOf("/") + 1, actualPath.length());
				bundle = new Bundle();
				if(actualPath.contains("/profile")){
					bundle.putString("action", "openProfile");
					bundle.putBoolean("openprofile", true);
					bundle.putString("target_id", id);

				}else if(actualPath.contains("/share")){
					bundle.putString("action", "openCard");
					bundle.putString("target_id", id);
				}

			}
		}
		Intent intent = new Intent(this, HomeActivity.class);
		// Clearing the task means back from home cannot return to the splash.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void showErrorAlert(String errorMsg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_error_create, null);
		dialogBuilder.setView(dialogView);
		TextView errorView = (TextView) dialogView
				.findViewById(R.id.textView_title);
		errorView.setText("Alert!");
		errorView = (TextView) dialogView
				.findViewById(R.id.textView_error_msg);
		TextView okay = (TextView) dialogView
				.findViewById(R.id.textview_Okay);

		okay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts the uninstall and then dismisses; the result comes back through
				// onActivityResult with code 101.
				if (alert != null) {
					uninstallOldApp();
					alert.dismiss();
				}
			}
		});
		errorView.setText(errorMsg);
		alert = dialogBuilder.create();
		alert.setCanceledOnTouchOutside(false);
		// With cancel disabled, OK is the only way out, so the user stays in the uninstall loop
		// while the older package remains.
		alert.setCancelable(false);
		alert.show();

	}

	private void proceed(){
		// Extras are forwarded to home only on the non-deeplink path.
		Bundle bundle = getIntent().getExtras();
		if (PreferencesManager.getValueForKey("token_verifier") == null) {
			// Without a token_verifier preference, the user goes to login regardless of any
			// deeplink.
			SplashActivity.this.finish();
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			intent.putExtra("isfromSplash", true);
			startActivity(intent);
		} else {

			if(getIntent().getData() != null && getIntent().getData().getHost() != null && getIntent().getData().getHost().startsWith(getString(R.string.host))){
				proceedWithDeeplink();
			}else {

				Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				startActivity(intent);
				finish();
			}
		}
	}

	private void uninstallOldApp() {
		Uri packageUri = Uri.parse("package:com.evrerio.wishbone");
		Intent uninstallIntent =
				new Intent(Intent.ACTION_DELETE, packageUri);
		startActivityForResult(uninstallIntent, 101);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored; the package is checked again, and if it is still launchable
		// the alert reappears.
		if (requestCode == 101) {
			if (getPackageManager().getLaunchIntentForPackage("com.evrerio.wishbone") != null) {
				showErrorAlert(UNINSTALL_STRING);
			} else {
				proceed();
			}
		}
	}

	@Override
	public void onSuccess(int tag, JSONObject response) {

		// The blocked-user check starts before the configuration is parsed; the splash delay
		// leaves time for the parse. If "params" is missing, a default configuration is stored.
		if (tag == 38 && !isFinishing()){
			checkBlackListandProcced();
			try {
				SavedResponseData.configureParams = new Gson().fromJson(response.getJSONObject("params").toString(), WBSessionManager.Configuration.class);
			} catch (JSONException e) {
				SavedResponseData.configureParams = new WBSessionManager.Configuration();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSuccess(int tag, String response) {

	}

	@Override
	public void onFailure(int tag, VolleyError volleyError) {
		// A failed configure request still continues with defaults, so the splash does not stall
		// on a network error.
		if (tag == 38) {
			SavedResponseData.configureParams = new WBSessionManager.Configuration();
			checkBlackListandProcced();
		}
	}

	@Override
	public void onSuccess(int tag, JSONArray response) {

	}

	@Override
	public void onRegistrationComplete(String token) {
		// Uses tag 38 again, so the same onSuccess and onFailure branches handle the response.
		webServiceManager.configureNotification(token, 38, this);
	}
}
