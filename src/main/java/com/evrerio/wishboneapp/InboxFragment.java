/*
 * Shows the signed-in user's direct-message inbox as a pull-to-refresh list and opens chats from
 * it. Each resume or pull-down calls fetchConversations, which asks ScimoMessaging for the inbox
 * under the prefixed user ID. The result is serialized with Gson, parsed back as a
 * ConversationEntity, filtered in drawConversations and pushed into the InboxListAdapter. Tapping
 * a loaded row, or a redirection ID set before the load completes, builds a ChatServiceFragment
 * and hands it to the parent HolderFragment. A long press offers to leave the conversation, which
 * sets the subscription state to -1 and then fetches the inbox again.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.Model.Responses.Messaging.Inbox;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.adapters.InboxListAdapter;
import com.evrerio.wishbone.entity.ConversationEntity;
import com.evrerio.wishbone.networkhandlers.DMNetworkUserView;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		WebServiceCallback, AdapterView.OnItemLongClickListener {

	private InboxListAdapter inboxListAdapter;
	private ArrayList<ConversationEntity.Conversations> mConversations;
	private TextView header;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView_actual;
	private View view;
	private ProgressBar progressBar;
	/**
	 * Conversation to open once the next inbox load is drawn; drawConversations resets it to null
	 * after one attempt, whether or not a match was found.
	 */
	private String redirectionConversationID = null;
	/**
	 * Full, prefixed user IDs of members whose subscription is 0 or 1. It is cleared and refilled
	 * before each chat opens, and the same list object is passed to every ChatServiceFragment.
	 */
	private ArrayList<String> mSubscribedMembers;
	private AlertDialog alertDialog;
	final private String TAG = "InboxActivity";
	/**
	 * Request code for the tutorial. The tutorial is started through the host activity, so this
	 * fragment's onActivityResult sees the result only if that activity forwards it.
	 */
	private TextView mButtonShowTutorial;private final int REQUEST_DMTUTORIAL = 35126;
	/**
	 * Takes effect only if set before a fetch completes. The ID may be given with or without the
	 * global_conv_id prefix, because getConversation adds the prefix when it is missing.
	 */
	public void setRedirectionToConversation(String redirectionID) {
		this.redirectionConversationID = redirectionID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_inbox, null);
		BaseFeedFragment.restoreLastCard = false; // Do not restore DM card. In case if it was set to true from previous operation.

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mButtonShowTutorial=(TextView)view.findViewById(R.id.tv_show_dm_tutorial);
		mButtonShowTutorial.setOnClickListener(this);
		mButtonShowTutorial.setOnTouchListener(new PressedStateOnTouchListener(mButtonShowTutorial.getAlpha()));
		header = (TextView) view.findViewById(R.id.textView_Create);
		header.setText("Direct Messages");
		Utility.sendScreenView((WishboneApplicaiton) getActivity()
				.getApplication(), "Inbox Screen");
		mConversations = new ArrayList<ConversationEntity.Conversations>();
		mSubscribedMembers = new ArrayList<>();
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listView_msgs);
		// Pulling works only from the top of the list, and scrolling is locked during a refresh.
		// onItemClick also ignores taps while a refresh runs.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		// Reuses fetchConversations. Because isRefreshing is already true on this path, no extra
		// spinner is shown, and the inbox callback ends the refresh with onRefreshComplete.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					fetchConversations();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		listView_actual = mPullRefreshListView.getRefreshableView();
		listView_actual.setOnItemClickListener(this);
		listView_actual.setOnItemLongClickListener(this);

		view.findViewById(R.id.create_card).setOnClickListener(this);
		view.findViewById(R.id.create_card).setOnTouchListener(new PressedStateOnTouchListener(view.findViewById(R.id.create_card).getAlpha()));
		view.findViewById(R.id.imageView_back).setOnClickListener(this);
		view.findViewById(R.id.imageView_back).setOnTouchListener(new PressedStateOnTouchListener(view.findViewById(R.id.create_card).getAlpha()));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter outlives the view, so it is created only once. It is set again on every
		// resume so that it binds to the list view that onCreateView may have just recreated.
		if (inboxListAdapter == null) {
			inboxListAdapter = new InboxListAdapter(getActivity(),
					mConversations);
		}
		if (mConversations != null) {
			listView_actual.setAdapter(inboxListAdapter);
		}
		// Fetches on every resume, including returns from a chat or the tutorial, so the list
		// reflects changes made there.
		try {
			fetchConversations();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.create_card) {
			// Create a new conversation.
			MutualFollowersFragment mutualFollowersFragment = new MutualFollowersFragment();
			// Nothing happens if the parent is not a HolderFragment.
			if (getParentFragment() instanceof HolderFragment) {
				((HolderFragment) getParentFragment()).addFragment(mutualFollowersFragment);
			}
		} else if (v.getId() == R.id.imageView_back) {
			closeActivity();
		} else if(v.getId()==R.id.tv_show_dm_tutorial){
			Utility.sendFlurryEvents("Number of clicks on tour button in DM");
			Intent iv= new Intent(getActivity(),DMTutorialActivity.class);
			getActivity().startActivityForResult(iv, REQUEST_DMTUTORIAL);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A tutorial that finishes with RESULT_OK leads straight into starting a new conversation,
		// just as create_card does.
		if( REQUEST_DMTUTORIAL == requestCode && resultCode == Activity.RESULT_OK) {
			if (getParentFragment() instanceof HolderFragment) {
				MutualFollowersFragment mutualFollowersFragment = new MutualFollowersFragment();
				if (getParentFragment() instanceof HolderFragment) {
					((HolderFragment) getParentFragment()).addFragment(mutualFollowersFragment);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() == null) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view2, final int pos,
			long id) {
		if (mPullRefreshListView.isRefreshing()) {
			return;
		}

		// Row data is read from the view tags. Only rows whose key_cardloaded tag is set open a
		// chat; other rows do nothing.
		String username = (String) view2
				.getTag(R.string.key_username);
		String cardLoaded = (String) view2
				.getTag(R.string.key_cardloaded);
		DMNetworkUserView.UserDetailsResponse details = (DMNetworkUserView.UserDetailsResponse) view2
				.getTag(R.string.key_details);
		if (cardLoaded != null) {
			ConversationEntity.Conversation conversation = (ConversationEntity.Conversation) view2
					.getTag(R.string.key);
			String[] users = new String[conversation.getConversation_users().size()];
			mSubscribedMembers.clear();
			for (int i = 0; i < conversation.getConversation_users().size(); i++) {
				String user_id = conversation.getConversation_users().get(i)
						.getUser_id();
				// Removes the global_user_id prefix by splitting on it and taking index 1; for a
				// prefix P, "P42" splits into "" and "42". split treats the prefix as a regex. An
				// ID that lacks the prefix yields a one-element array, and index 1 then throws.
				users[i] = user_id.split(getString(R.string.global_user_id))[1];
				// Only subscription 0 or 1 counts as an active member. Other values, such as the
				// -1 set when leaving, are left out.
				if (conversation.getConversation_users().get(i).getSubscription() == 0 || conversation.getConversation_users().get(i).getSubscription() == 1) {
					mSubscribedMembers.add(user_id);
				}
			}
			ChatServiceFragment cSFragment = new ChatServiceFragment();
			cSFragment.setConversation_id(conversation.getConversation_id());
			cSFragment.setIsSubscribed(conversation.getSubscription());
			cSFragment.setRecipient(users);
			cSFragment.setUsername((TextUtils.isEmpty(username)) ? "" : username);
			// If the row has no details tag, Gson serializes null as the text "null".
			cSFragment.setInvovledUserDetailsResponse(new Gson().toJson(details));
			cSFragment.setSubscribedUserIds(mSubscribedMembers);

			if (getParentFragment() instanceof HolderFragment) {
				((HolderFragment) getParentFragment()).addFragment(cSFragment);
			}
		}
	}

	private void fetchConversations() throws JSONException {
		// With no UID there is nothing to fetch, so the screen is closed instead.
		if (!TextUtils.isEmpty(Utility.getUID())) {
			if (!mPullRefreshListView.isRefreshing()) {
				showProgress("Please wait..");
			}
			// The Inbox result is converted to JSON and parsed as ConversationEntity, so the two
			// types must share field names.
			ScimoMessaging.getInbox(getString(R.string.global_user_id) + Utility.getUID(), new Callback<Inbox>() {
				@Override
				public void done(Inbox inbox, Callback.SciMoError error) {
					if(mPullRefreshListView != null && mPullRefreshListView.isRefreshing()) {
						mPullRefreshListView.onRefreshComplete();
					}
					if(inbox != null){
						drawConversations(new Gson().toJson(inbox));
					}else{
						Log.i(TAG, "error : ");
						// A null inbox, which happens for example on error, shows the empty-state
						// view and hides the spinner without touching the current list.
						listView_actual.setEmptyView(view
								.findViewById(R.id.emptyInboxView));
						closeProgress();
					}
				}
			});
		} else {
			closeActivity();
		}
	}

	/**
	 * Adds the global_conv_id prefix when it is missing, then searches linearly. Returns null if
	 * the ID is null, the fragment is detached (getString needs an activity), or nothing matches.
	 * Its only caller runs after drawConversations has dropped entries with a null conversation.
	 */
	private ConversationEntity.Conversation getConversation(String conversationID) {
		if( conversationID == null || getActivity() == null )
			return null;
		String CompleteUserid = getString(R.string.global_conv_id)+conversationID;
		if(!conversationID.startsWith(getString(R.string.global_conv_id))){
			conversationID = CompleteUserid;
		}

		if( mConversations == null ) {
			return null;
		}
		for (int index = 0; index < mConversations.size(); index++) {
			if( mConversations.get(index).getConversation().getConversation_id().equals(conversationID) ){
				return mConversations.get(index).getConversation();
			}
		}
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the spinner so a load still in flight does not leave it visible on the next view.
		closeProgress();

	}

	@SuppressWarnings("unused")
	private String computeMD5Hash(String password) {
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(password.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer MD5Hash = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				MD5Hash.append(h);
			}
			return MD5Hash.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The null checks guard calls made before onCreateView has run.
	 */
	private void showProgress(String message) {
		if (progressBar == null)
			return;
		progressBar.setVisibility(View.VISIBLE);
	}

	private void closeProgress() {
		if (progressBar == null)
			return;
		progressBar.setVisibility(View.GONE);
	}

	private void closeActivity() {
		// Hands off to the host activity's back handling rather than finishing the activity
		// directly.
		getActivity().onBackPressed();
	}

	@Override
	public void onSuccess(int requestId, JSONObject object) {
		// Request 36 is handled as the leave call (its failure shows the leave error), and its
		// success fetches the inbox again. Success for request 19 needs no action.
		switch (requestId) {
		case 19:break;
		case 36:
			// refresh
			closeProgress();
			try {
				fetchConversations();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onSuccess(int requestId, String response) {
		switch (requestId) {
		case 36:
			// refresh
			closeProgress();
			try {
				fetchConversations();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int requestId, VolleyError error) {
		// Failure of request 19 is handled like an empty inbox: the empty view is shown and the
		// spinner is hidden.
		if (requestId == 19) {
			Log.i(TAG, "error : ");
			listView_actual.setEmptyView(view
					.findViewById(R.id.emptyInboxView));
			closeProgress();
		} else if ( requestId == 36 ) {
			closeProgress();
			Utility.showToast(getActivity(), "Could not leave the conversation. Please try again...", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onSuccess(int requestId, JSONArray object) {

	}

	private void drawConversations(String response) {
		// getString and the adapter both need an attached activity, so a detached fragment only
		// shows the empty view.
		if( response == null || getActivity() == null ) {
			listView_actual
					.setEmptyView(view.findViewById(R.id.emptyInboxView));
			closeProgress();
			return;
		}
		// Save the server response for further use.
		SavedResponseData.conversationEntity = new Gson().fromJson(response,
				ConversationEntity.class);
		if (SavedResponseData.conversationEntity != null) {
			// mConversations now points to the entity's own list rather than the one the adapter
			// was built with. That is why the adapter gets it through setData below.
			mConversations = SavedResponseData.conversationEntity
					.getConversations();
			String myUID = Utility.getUID();
			String conversation_user_prefix = getString(R.string.global_user_id);
			// Builds display UIDs for each conversation. In a two-person chat only the other
			// party's slot is filled and the user's own slot stays null; for example, users P7 and
			// P42 with my UID 7 give [null, "42"]. Group chats keep every UID.
			for (int i = 0; i < mConversations.size(); i++) {
				if( mConversations.get(i) == null ||
						mConversations.get(i).getConversation() == null ||
						mConversations.get(i).getConversation().getConversation_users() == null ){
					continue;
				}
				String[] uids = new String[ mConversations.get(i).getConversation().getConversation_users().size()];
				for( int j = 0; j < mConversations.get(i).getConversation().getConversation_users().size(); j++ ){
					String userID = mConversations.get(i).getConversation().getConversation_users().get(j).getUser_id();
					if( mConversations.get(i).getConversation().getConversation_users().size() == 2 ){
						if (userID != null && userID.startsWith(conversation_user_prefix)) {
								String desiredUserID = userID.split(conversation_user_prefix)[1];
								if( !desiredUserID.equals(myUID) ){
									uids[j] = desiredUserID;
								}
							}
					} else{
						if (userID != null && userID.startsWith(conversation_user_prefix)) {
							uids[j] = userID.split(conversation_user_prefix)[1];
						}
					}
				}
				mConversations.get(i).getConversation().setUids(uids);
			}

			if( mConversations != null && mConversations.size() > 0 ) {
				ArrayList<ConversationEntity.Conversations> temp = new ArrayList<>();
				for( int i = 0; i < mConversations.size(); i++ ){
					ConversationEntity.Conversations conversations = mConversations.get(i);
					if( conversations == null || conversations.getConversation() == null ||
							conversations.getConversation().getConversation_users() == null ||
							conversations.getConversation().getConversation_users().isEmpty() ){
						continue;
					}
					// A conversation is hidden when its first user's last message is empty. It
					// also needs the user's own subscription to be other than -1 and more than one
					// active member. A chat whose only other member has left therefore counts one
					// and is dropped.
					boolean hideConversation = ( ( conversations.getConversation().getConversation_users().get(0).getLast_message() == null ) ||
							TextUtils.isEmpty(conversations.getConversation().getConversation_users().get(0).getLast_message()) );
					int peopleConversing = 0;
					for( int j = 0; j < conversations.getConversation().getConversation_users().size(); j++ ){
						if( conversations.getConversation().getConversation_users().get(j).getSubscription() == 0 ||
								conversations.getConversation().getConversation_users().get(j).getSubscription() == 1 ) {
							peopleConversing++;
						}
					}
					if( !hideConversation && mConversations.get(i).getConversation().getSubscription() != -1){
						if( peopleConversing > 1 ) {
							temp.add(conversations);
						}
					}
				}
				// temp is a separate list, so clearing mConversations loses nothing. Refilling it
				// in place keeps the same list object that the adapter is given.
				mConversations.clear();mConversations.addAll(temp);
				if( inboxListAdapter == null ) {
					inboxListAdapter = new InboxListAdapter(getActivity(), mConversations);
					listView_actual.setAdapter(inboxListAdapter);
				}else {
						inboxListAdapter.setData(mConversations);
						inboxListAdapter.notifyDataSetChanged();
				}
			}else {
					// An empty result still reaches the adapter so that old rows disappear, and it
					// logs the empty-state event.
					if( inboxListAdapter != null ) {
						inboxListAdapter.setData(mConversations);
						inboxListAdapter.notifyDataSetChanged();
					}
					Utility.sendFlurryEvents("Number of views of DM empty state");
			}
			if( redirectionConversationID != null ) {
				// Opens the requested chat once, in the same way as a row tap. Differences: the
				// name is URL-decoded, and the details are passed as an empty string.
				ConversationEntity.Conversation conversation = getConversation(redirectionConversationID);
				if( conversation != null ) {
					String[] users = new String[conversation.getConversation_users().size()];
					mSubscribedMembers.clear();
					for (int i = 0; i < conversation.getConversation_users().size(); i++) {
						String user_id = conversation.getConversation_users().get(i).getUser_id();
						users[i] = user_id.split(getString(R.string.global_user_id))[1];
						if (conversation.getConversation_users().get(i).getSubscription() == 0 || conversation.getConversation_users().get(i).getSubscription() == 1) {
							mSubscribedMembers.add(user_id);
						}
					}
					ChatServiceFragment cSFragment = new ChatServiceFragment();
					cSFragment.setIsSubscribed(conversation.getSubscription());
					cSFragment.setConversation_id(conversation.getConversation_id());
					cSFragment.setRecipient(users);
					String username = conversation.getName() ;
					if( username != null ) {
						try {
							// A malformed escape throws IllegalArgumentException; in that case the
							// raw name is kept.
							username = URLDecoder.decode(conversation.getName(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
					cSFragment.setUsername((TextUtils.isEmpty(username)) ? "" : username);
					cSFragment.setInvovledUserDetailsResponse("");
					cSFragment.setSubscribedUserIds(mSubscribedMembers);

					if (getParentFragment() instanceof HolderFragment) {
						((HolderFragment) getParentFragment()).addFragment(cSFragment);
					}

				}
				redirectionConversationID = null;
			}
		}
		// Set on every pass, so the empty view appears whenever the adapter ends up with no rows.
		listView_actual
				.setEmptyView(view.findViewById(R.id.emptyInboxView));
		closeProgress();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos, long arg3) {
		String cardLoaded = (String) view.getTag(R.string.key_cardloaded);
		// Rows that are not loaded return false, so the long press is not consumed.
		if (cardLoaded != null) {
			final ConversationEntity.Conversation conversation = (ConversationEntity.Conversation) view
					.getTag(R.string.key);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getActivity().getString(R.string.text_leave_conversation));
			// The dialog cannot be dismissed by tapping outside it, so the user must answer Yes or
			// No.
			builder.setMessage(getActivity().getString(R.string.text_leave_conversation_alert))
					.setCancelable(false)
					.setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) { // Leave the conversation.
									showProgress("Leaving conversation...");
									updateSubscriptionstate(-1, conversation.getConversation_id());
							}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							alertDialog.dismiss();
						}
					});
			// Kept in a field so that the No handler can dismiss it.
			alertDialog = builder.create();
			alertDialog.show();
		} else {
			return false;
		}
		return true;
	}

	private void updateSubscriptionstate(int state,final String conversation_id){
		// State -1 marks the user as having left. On success the inbox is fetched again, and the
		// filter in drawConversations then drops the conversation.
		ScimoMessaging.updateSubscriptionState(conversation_id
				,getString(R.string.global_user_id) + Utility.getUID(),
				state,new Callback<Void>() {
					@Override
					public void done(Void aVoid, Callback.SciMoError error) {
						// The callback can arrive after the fragment is detached, when getString
						// and getActivity would fail.
						if( !isAdded() )
							return;
						if(error == null){
							closeProgress();
							try {
								fetchConversations();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							closeProgress();
							Utility.showToast(getActivity(), "Could not leave the conversation. Please try again...", Toast.LENGTH_SHORT);
						}

					}
				});

	}
}
