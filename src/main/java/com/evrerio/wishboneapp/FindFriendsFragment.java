/*
 * Runs a user search screen where follow and unfollow taps are held locally and later saved in
 * bulk. Typing in the search box sends searchFriends (request id 23), or searchDefault (id 22)
 * when the box is empty, through WebServiceManager. Both answers come back in onSuccess, where
 * synchList applies the pending follow and unfollow lists to the results before the adapter gets
 * them. Taps on a follow panel only edit followeList and unfollowList; the lists are sent when the
 * user leaves (saveUserAction) or opens a profile, through sendFollowUnfollowResults,
 * sendListToServer and then handleOption. The page counter is shared by the text watcher, the pull
 * listener and onFailure.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrerio.wishbone.adapters.FindFriendAdapter;
import com.evrerio.wishbone.entity.SearchResponse;
import com.evrerio.wishbone.entity.UnfollowModel;
import com.evrerio.wishbone.events.UserFollowedEvent;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.SessionSummary;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.dataManagers.ProfileManager;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click and web-service callback, so every listener and every network
 * answer lands in methods of this class.
 */
public class FindFriendsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, WebServiceCallback {
	/**
	 * Checked in onActivityResult to apply follow changes stored in
	 * SavedResponseData.followUnFollowDetailses to the rows on screen.
	 */
	private static final int REQUEST_CODE_MYWISHBONE = 1;
	/**
	 * Request code for the Instagram login web view; a RESULT_OK result hides the entry and
	 * reloads the default list.
	 */
	private static final int REQUEST_CODE_WEBVIEW = 2;
	private PullToRefreshListView mPullRefreshListView;
	protected FindFriendAdapter findFriendAdapter;
	
	private ListView listView_actual;
	private EditText editText;
	protected WebServiceManager webServiceManager;
	/**
	 * Action tags carried through the save chain to handleOption, which picks the next step once
	 * the lists are saved; OPTION_SWIPE_NEXT_CARD also skips the progress dialog and keeps the
	 * lists.
	 */
	protected interface Option {

		static final String OPTION_SWIPE_NEXT_CARD = "swipe to next card";

		static final String OPTION_CLOSE_APP = "close app";

		static final String OPTION_OPEN_PROFILE = "open profile app";

	}

	/**
	 * Page size: a result array shorter than this turns off pull-from-end loading, because no
	 * further page is expected.
	 */
	private int MAX_COUNT=20;
	/**
	 * Zero-based page index sent with each search. Every text change resets it, the pull listener
	 * increments it and onFailure rolls it back.
	 */
	private int page=0;
	private AlertDialog alert = null;
	private TextView txttFindFriends;
	private TextView textView_Instagram;

	/**
	 * Uids tapped to follow but not yet saved; synchList marks these rows as followed in each new
	 * result set.
	 */
	ArrayList<String> followeList = new ArrayList<String>();
	/**
	 * Pending unfollows, each holding the uid and the unfollow key; sendListToServer serializes
	 * the whole list with Gson.
	 */
	ArrayList<UnfollowModel> unfollowList = new ArrayList<UnfollowModel>();
	private ProgressDialog dialog;



	/**
	 * With pending changes the back press waits until the server answers, when handleOption runs
	 * with OPTION_CLOSE_APP; with none it happens at once.
	 */
	public void saveUserAction() {
		if (shouldsensResultToServer()) {
			try {
				sendFollowUnfollowResults(Option.OPTION_CLOSE_APP, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_findfriends,null);
		HomeActivity.isfriendfeedRfersh=true;
		BaseFeedFragment.restoreLastCard = false;
		webServiceManager=new WebServiceManager();
		Utility.sendScreenView(((WishboneApplicaiton) getActivity().getApplication()),"Find Friend Screen");
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView_friends);

		// Loading more starts off; onSuccess turns on PULL_FROM_END only when a full page arrives.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		txttFindFriends = (TextView) view.findViewById(R.id.textView_Create);
		txttFindFriends.setOnClickListener(this);
		textView_Instagram = (TextView) view.findViewById(R.id.textView_Instagram);
		textView_Instagram.setOnClickListener(this);
		if(SavedResponseData.session!=null&&SavedResponseData.session.getParams()!=null) {
			// A session parameter of "0" hides the Instagram entry; the stored instaloggedin flag
			// checked next hides it whatever this parameter says.
			if (SavedResponseData.session.getParams().getAndroidShowInstagram().equals("0")) {
				textView_Instagram.setVisibility(View.GONE);
			} else {
				textView_Instagram.setVisibility(View.VISIBLE);
			}
		}

		if(PreferencesManager.getBooleanValueForKey(getActivity(),"instaloggedin"))
			textView_Instagram.setVisibility(View.GONE);
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				mPullRefreshListView.demo();
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Disabling the box keeps a text change from resetting page while this page
					// request is in flight; onSuccess and onFailure turn it back on.
					editText.setEnabled(false);
					// Incremented before the request; onFailure undoes this for request 23, so the
					// next pull asks for the same page again.
					page=page+1;
					searchFriends(editText.getText().toString(),page+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		listView_actual = mPullRefreshListView
				.getRefreshableView();
		listView_actual.setHeaderDividersEnabled(true);
		editText= (EditText) view.findViewById(R.id.editText_search);

		findFriendAdapter = new FindFriendAdapter(new SearchResponse(), getActivity(), FindFriendsFragment.this);
		listView_actual.setAdapter(findFriendAdapter);
		listView_actual.setOnItemClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit restarts at page 0. Queries of one or two characters send nothing,
				// and an empty box loads the default list; e.g. "ab" sends no request, "abc"
				// searches page 0.
				page=0;
				if(editable.toString().length()>2) {
					try {
						searchFriends(editable.toString(), page + "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(editable.toString().length()==0){
					try {
						searchDefault();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		view.findViewById(R.id.imageView_back).setOnClickListener(this);
		view.findViewById(R.id.imageView_back).setOnTouchListener(new PressedStateOnTouchListener(view.findViewById(R.id.imageView_back).getAlpha()));
		view.findViewById(R.id.clearTextImageView).setOnClickListener(this);
		// Setting empty text fires afterTextChanged with a length of 0, which requests the default
		// list as soon as the view is built.
		editText.setText("");
		return view;
	}
	/**
	 * Sent with request id 22; onSuccess shows the answer only if the search box is still empty
	 * when it arrives.
	 */
	protected void searchDefault() throws JSONException {
		JSONObject parameters = new JSONObject();
		parameters.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
		webServiceManager.seaechDefault(22,parameters,this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the progress dialog together with the view, so it does not stay on screen after
		// the view is gone.
		closeProgress();
	}

	/**
	 * Applies unsaved taps to fresh server results so a reload keeps the user's toggles. Follows
	 * are applied first and unfollows second, so a uid found in both lists would end as "0". Null
	 * result entries are skipped.
	 */
	protected synchronized void synchList(SearchResponse searchResponse) {
		if (searchResponse != null && searchResponse.getResult() != null) {
			// mark pending follows
			for (int j = 0; j < searchResponse.getResult().length; j++) {
				for (int k = 0; k < followeList.size(); k++) {
					if (searchResponse.getResult()[j] != null) {
						if (followeList.get(k).equals(searchResponse.getResult()[j].getUid())) {
							searchResponse.getResult()[j].setIs_following("1");
						}
					}
				}
			}
			// mark pending unfollows

			for (int k = 0; k < searchResponse.getResult().length; k++) {
				for (int j = 0; j < unfollowList.size(); j++) {
					if (searchResponse.getResult()[k] != null) {
						if (unfollowList.get(j).getUid().equals(searchResponse.getResult()[k].getUid())){
							searchResponse.getResult()[k].setIs_following("0");
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the query, with the page as a string, under request id 23; the analytics event fires
	 * on every call, page loads included.
	 */
	private void searchFriends(String s, String page) throws JSONException {
		Utility.sendGAEvent("Find_Friends",
				"Search");
		JSONObject parameters = new JSONObject();
		parameters.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
		parameters.put("q", s);
		parameters.put("page",page);
		webServiceManager.searchFriends(23,parameters,this);
	}

	/**
	 * Shows progress except for OPTION_SWIPE_NEXT_CARD, then starts with follows if any are
	 * pending, otherwise with unfollows. With both lists empty nothing is sent and handleOption
	 * never runs, so callers here check shouldsensResultToServer first.
	 */
	protected void sendFollowUnfollowResults(final String OPTION, final String uid) throws JSONException {
		if (!Option.OPTION_SWIPE_NEXT_CARD.equals(OPTION))
			showProgress("Saving Changes...");
		if (followeList != null && followeList.size() > 0)
			sendListToServer(true, OPTION, uid);
		else if (unfollowList != null && unfollowList.size() > 0) {
			sendListToServer(false, OPTION, uid);
		}

	}

	public boolean shouldsensResultToServer() {
		return ((followeList != null && followeList.size() > 0) || (unfollowList != null && unfollowList.size() > 0)) ? true :
				false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageView_back) {
			getActivity().onBackPressed();
		} else if (v.getId() == R.id.clearTextImageView) {
			editText.setText("");
		} else if (v == txttFindFriends) {
			// Scrolls back to the top only when the adapter holds at least one row.
			if (mPullRefreshListView != null
					&& mPullRefreshListView.getRefreshableView() != null
					&& mPullRefreshListView.getRefreshableView().getAdapter().getCount() > 0)
				mPullRefreshListView.getRefreshableView().setSelection(0);
		} else if (v.getId() == R.id.pnlFollow) {
			// The follow panel's tag holds the row's Profile.
			final SearchResponse.Profile profile = (SearchResponse.Profile) v
					.getTag();
			// Four-way toggle: a pending follow is cancelled (the follow event and analytics are
			// posted in this branch), a pending unfollow is cancelled, a profile already followed
			// on the server becomes a pending unfollow, and any other profile becomes a pending
			// follow. A second tap on the same row therefore returns to the server state without a
			// request.
			if (followeList.contains(profile.getUid())) {
				EventBus.getDefault().post(new UserFollowedEvent());
				Utility.sendGAEvent("FOLLOW",
						"CLICKED_FOLLOW");
						SessionSummary.getinstance().increamentFollowsBy1();
				Map<String, String> map = new HashMap<String, String>();
				map.put("Method Found:", "Find Friend");
				Utility.sendFlurryEvents("Follow", map);
				followeList.remove(followeList.indexOf(profile.getUid()));
			} else if (unfollowListcontains(profile)) {
				removefromUnfollowList(profile);
			} else if (profile.getIs_following().equals("1")) {
				UnfollowModel unfollowModel = new UnfollowModel();
				unfollowModel.setUid(profile.getUid());
				unfollowModel.setUnfollow_key(profile.getUnfollow_key());
				unfollowList.add(unfollowModel);
				Utility.sendGAEvent("UNFOLLOW",
						"CLICKED_UNFOLLOW");
						SessionSummary.getinstance().increamentUnFollowsBy1();
			} else {
				// Without the real_user flag the follow is refused and the username dialog opens;
				// the return also skips the adapter update.
				if (!PreferencesManager.getBooleanValueForKey(getActivity(),
						"real_user")) {
					showErrorAlert();
					return;
				}
				followeList.add(profile.getUid());
			}
			// The adapter gets the profile only after the pending lists have been edited.
			if (findFriendAdapter != null)
				findFriendAdapter.updateAdapter(profile);
		} else if (v == textView_Instagram) {
			// Opens the login page only when a network is available; the result comes back as
			// REQUEST_CODE_WEBVIEW.
			if (Utility.isNetworkAvailable(getActivity())) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				String url = "https://instagram.com/";
				// The query string is chosen by the installed package name.
				url += getActivity().getPackageName().equals("com.evrerio.wishboneapp")
						? "oauth/authorize/?client_id=INSTAGRAM_CLIENT_ID_PRIMARY&redirect_uri=http://redirect-a.example/&response_type=token&scope=likes+comments+basic"
						: "oauth/authorize/?client_id=INSTAGRAM_CLIENT_ID_SECONDARY&redirect_uri=http://redirect-b.example/&response_type=token&scope=likes+comments+basic";
				intent.putExtra("url", url);
				getActivity().startActivityForResult(intent, REQUEST_CODE_WEBVIEW);
			} else {
				Utility.showToast(getActivity(), getString(R.string.please_connect_to_network_), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Returns early while the dialog is showing, so repeated taps don't stack dialogs. Every
	 * button dismisses it; the first two also load the profile, and the flag they pass picks
	 * username setup or login.
	 */
	protected void showErrorAlert() {
		if (alert != null && alert.isShowing())
			return;
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getActivity());
		LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
		View view = layoutInflaterAndroid.inflate(R.layout.dialog_options_username,
				null);
		builder.setView(view);
		((TextView) view.findViewById(R.id.message))
				.setText("You must have a username set before you can follow somebody");
		TextView loginsamenumber = (TextView) view
				.findViewById(R.id.loginsamenumber);
		loginsamenumber.setText("Pick Username");
		TextView logindiffnumber = (TextView) view.findViewById(R.id.logindiffnumber);
		logindiffnumber.setText("Log In");
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setText("Later");
		loginsamenumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				try {
					showProgress("Please wait...");
					getMyProfiledata(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		logindiffnumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				try {
					showProgress("Please wait...");
					getMyProfiledata(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();

			}
		});

		alert = builder.create();

		alert.show();
	}

	/**
	 * Loads the current user's profile and closes the progress dialog. If redirecttologin is set
	 * it opens a login screen with the phone number, else the username screen with the email. The
	 * login variant depends on a session parameter, so SavedResponseData.session must already be
	 * loaded.
	 */
	private void getMyProfiledata(final boolean redirecttologin) throws JSONException {
		ProfileManager.getInstance().getUserProfile(Utility.getUID(), 1, new ProfileManager.ProfileLoadedListener() {
			@Override
			public void onProfileLoaded(Object object) {
				closeProgress();
				if (redirecttologin) {
					Intent intent;
					if (SavedResponseData.session.getParams().isShowFBTwitterOnLoginScreenAndroid()) {
						intent = new Intent(getActivity(), LoginWithUserNameActivity.class);
					} else {
						intent = new Intent(getActivity(), LoginActivity.class);
					}
					intent.putExtra("showcross", true);
					intent.putExtra("number", ProfileManager.getInstance().getPhoneNumber());
					startActivityForResult(intent, 123);
				} else {
					Intent intent = new Intent(getActivity(), UserNameActivity.class);
					intent.putExtra("username", "");
					intent.putExtra("email", ProfileManager.getInstance().getEMail());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Compares uids only; the unfollow key plays no part.
	 */
	protected boolean unfollowListcontains(SearchResponse.Profile profile) {
		for (int i = 0; i < unfollowList.size(); i++) {
			if (unfollowList.get(i).getUid().equals(profile.getUid()))
				return true;
		}
		return false;
	}

	/**
	 * Removes the first entry whose uid matches and reports whether one was found.
	 */
	protected boolean removefromUnfollowList(final SearchResponse.Profile profile) {
		for (int i = 0; i < unfollowList.size(); i++) {
			if (unfollowList.get(i).getUid().equals(profile.getUid())) {
				unfollowList.remove(i);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Opening a profile saves pending changes first; the profile's auth token is passed as uid
		// so handleOption can open the same profile afterwards.
		SearchResponse.Profile profile = (SearchResponse.Profile) view
				.getTag();
		if (profile != null) {
			if (shouldsensResultToServer()) {
				try {
					sendFollowUnfollowResults(Option.OPTION_OPEN_PROFILE, profile.getAuth_token());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MyWishboneActivityFragment fragment = new MyWishboneActivityFragment();
				fragment.setAuthToken(profile.getAuth_token());
				fragment.setMethodName("Friend search");
				// The profile is pushed only inside a HolderFragment; under any other parent the
				// tap does nothing.
				if (getParentFragment() instanceof HolderFragment)
					((HolderFragment) getParentFragment()).addFragment(fragment);
			}

		}
	}

	/**
	 * Reuses one dialog; while it is showing, a new message is ignored.
	 */
	private void showProgress(String message) {
		if (getActivity() == null)
			return;
		if (dialog == null)
			dialog = new ProgressDialog(getActivity());
		if (dialog.isShowing()) {
			return;
		}
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.show();
	}

	private void closeProgress() {
		// Skips dismissal once the activity is gone or finishing.
		if (dialog != null && getActivity() != null && !getActivity().isFinishing())
			dialog.dismiss();
	}

	/**
	 * Sends one pending list as a PUT. Follows go first; when they succeed, the unfollow list is
	 * sent from the success listener, so at most one request per list is in flight. An empty
	 * unfollow list skips straight to handleOption. On a request error the lists stay pending, the
	 * progress dialog is closed and a message is shown.
	 */
	private void sendListToServer(final boolean isFollowList, final String OPTION, final String uid) throws JSONException {
		JSONObject parameter = new JSONObject();
		String url = WishboneConstants.NetworkURLs.BASE_URLS;
		parameter.put("device_type", "2");
		parameter.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));

		// Follows are sent as a JSON array of uid strings, and unfollows as Gson-serialized
		// UnfollowModel objects, so those field names become the JSON keys.
		if (isFollowList) {
			String json = new Gson().toJson(followeList);
			parameter.put("ids_following", new JSONArray(json));
			url = url + "/follower/follow";
		} else {
			String json = new Gson().toJson(unfollowList);
			parameter.put("unfollow_keys", new JSONArray(json));
			url = url + "/follower/unfollow";
		}

		HeaderJsonObjRequest request = new HeaderJsonObjRequest(Request.Method.PUT,
				url, parameter, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The unfollow request always ends the chain; the follow request goes on to
				// unfollows only when some are pending.
				if (!isFollowList) {
					handleOption(OPTION, uid);
					return;
				}
				if (unfollowList == null || unfollowList.size() == 0) {
					handleOption(OPTION, uid);
					return;
				}
				try {
					sendListToServer(false, OPTION, uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgress();
				if (getActivity() != null)
					Utility.showToast(getActivity(), "Could not save changes", Toast.LENGTH_SHORT);
			}
		});
		VolleyManager.getInstance().addToRequestQueue(
				WishboneApplicaiton.getContxt(), request);
	}

	/**
	 * Runs the follow-up action once the pending follow changes are saved
	 */
	void handleOption(String OPTION, String uid) {
		// A detached fragment drops the result, so both lists stay pending.
		if (getActivity() == null) return;
		// Lists are cleared only after a successful save, and kept for the swipe option.
		if (!Option.OPTION_SWIPE_NEXT_CARD.equals(OPTION)) {
			followeList.clear();
			unfollowList.clear();
		}
		closeProgress();
		if (OPTION.equals(Option.OPTION_CLOSE_APP)) {
			getActivity().onBackPressed();
		} else if (OPTION.equals(Option.OPTION_OPEN_PROFILE)) {
			if (uid != null) {
				MyWishboneActivityFragment fragment = new MyWishboneActivityFragment();
				fragment.setAuthToken(uid);
				fragment.setMethodName("Friend search");
				if (getParentFragment() instanceof HolderFragment)
					((HolderFragment) getParentFragment()).addFragment(fragment);
			}
		} else if (Option.OPTION_SWIPE_NEXT_CARD.equals(OPTION)) {
		} else {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_MYWISHBONE) {
			// Rows whose uid matches a stored record are updated: a follow stores its unfollow key
			// and "1", an unfollow sets both to "0". The shared list is cleared afterwards so each
			// record is applied once.
			if (editText != null && SavedResponseData.followUnFollowDetailses.size() > 0 && findFriendAdapter.getSearchResponse() != null && findFriendAdapter.getSearchResponse().getResult() != null && findFriendAdapter.getSearchResponse().getResult().length > 0) {
				for (int i = 0; i < SavedResponseData.followUnFollowDetailses.size(); i++) {
					for (int j = 0; j < findFriendAdapter.getSearchResponse().getResult().length; j++) {
						if (findFriendAdapter.getSearchResponse().getResult()[j].getUid().equals(SavedResponseData.followUnFollowDetailses.get(i).getFollowed_user_id())) {
							if (SavedResponseData.followUnFollowDetailses.get(i).isfollow()) {
								findFriendAdapter.getSearchResponse().getResult()[j].setUnfollow_key(SavedResponseData.followUnFollowDetailses.get(i).getUnfollow_key());
								findFriendAdapter.getSearchResponse().getResult()[j].setIs_following("1");
							} else {
								findFriendAdapter.getSearchResponse().getResult()[j].setUnfollow_key("0");
								findFriendAdapter.getSearchResponse().getResult()[j].setIs_following("0");
							}
						}
					}
				}
				findFriendAdapter.notifyDataSetChanged();
				SavedResponseData.followUnFollowDetailses.clear();
			}

		} else if (requestCode == REQUEST_CODE_WEBVIEW) {
			// Success hides the entry, records the login in preferences so later views hide it
			// too, and reloads the default list.
			if (resultCode == Activity.RESULT_OK) {
				textView_Instagram.setVisibility(View.GONE);
				PreferencesManager.setValueForKey(getActivity(), "instaloggedin", true);
				startActivity(new Intent(getActivity(), InstagramSuccessActivity.class));
				getActivity().overridePendingTransition(R.anim.animationactivity_slideinup, R.anim.animationactivity_stay);

				try {
					searchDefault();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onFailure(int requestId, VolleyError error) {
		// Only a failure during load-more is handled: page is rolled back for request 23, the
		// spinner stops and the box is re-enabled. Other failures show nothing.
		if (mPullRefreshListView != null && mPullRefreshListView.isRefreshing()) {
			if (requestId == 23 && page > 0)
				page = page - 1;
			mPullRefreshListView.onRefreshComplete();
			editText.setEnabled(true);
		}
	}

	@Override
	public void onSuccess(int requestId, String responseStr) {
	}

	@Override
	public void onSuccess(int requestId, JSONObject responseObj) {
		// Default results are dropped if the user has typed since, so a late answer cannot replace
		// a search.
		if(requestId==22&&responseObj!=null){
			closeProgress();
			SearchResponse searchResponse=new Gson().fromJson(responseObj.toString(), SearchResponse.class);
			if(editText.getText().toString().isEmpty()){
				if (findFriendAdapter != null) {
					synchList(searchResponse);
					findFriendAdapter.setSearchResponse(searchResponse, true);
					findFriendAdapter.notifyDataSetChanged();
					if(mPullRefreshListView.isRefreshing()){
						mPullRefreshListView.onRefreshComplete();
						editText.setEnabled(true);
					}
					if(searchResponse.getResult().length<MAX_COUNT){
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}else{
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);}
				}
			}
		}
		if(requestId==23&&responseObj!=null){
			closeProgress();
			SearchResponse searchResponse=new Gson().fromJson(responseObj.toString(), SearchResponse.class);
			if (findFriendAdapter != null) {
				synchList(searchResponse);
				// The boolean is true only for page 0, so the first page and later pages reach the
				// adapter in different modes.
				findFriendAdapter.setSearchResponse(searchResponse,page==0?true:false);
				findFriendAdapter.notifyDataSetChanged();
				if(mPullRefreshListView.isRefreshing()){
					mPullRefreshListView.onRefreshComplete();
					editText.setEnabled(true);
				}
				// A short page means no more pages, e.g. 7 of MAX_COUNT 20 turns pulling off,
				// while 20 keeps PULL_FROM_END.
				if(searchResponse.getResult().length<MAX_COUNT){
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}else{
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);}
			}

		}

	}

	@Override
	public void onSuccess(int requestId, JSONArray responseArray) {
	}
}
