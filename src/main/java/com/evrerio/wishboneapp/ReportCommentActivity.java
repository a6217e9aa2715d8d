/*
 * Lets the user pick a reason for flagging a comment and sends that flag to the moderation
 * service. onCreate reads the comment and user ids from the intent and lists the flag types from
 * the static CommentFlagModel.commentFlagTypes through ReportCommentAdapter. If that list is
 * missing or empty, it shows a toast and finishes at once. A tap reads the flag id from the row's
 * tag, posts it with both ids, returns RESULT_OK and closes without waiting for the reply. The
 * close button, back and a selection all leave with the same slide-down animation.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrerio.wishbone.entity.CommentFlagModel;
import com.evrerio.wishbone.networkhandlers.HeaderStrObjRequest;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCommentActivity extends Activity implements OnItemClickListener {

	/**
	 * Log tag
	 */
	private final String TAG = "ReportCommentActivity";

	/**
	 * Comment id intent key
	 */
	public static final String EXTRA_TARGETID = "targetID";

	/**
	 * User id intent key
	 */
	public static final String EXTRA_ACTORID = "actorID";

	/**
	 * Comment id
	 */
	private String mCommentID = "";

	/**
	 * User id
	 */
	private String mUserID = "";

	/**
	 * List view object
	 */
	private ListView listView;
	/**
	 * Report comment adapter
	 */
	private ReportCommentAdapter mReportCommentAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_comment);
		Intent extras = getIntent();
		// The adapter reads commentFlagTypes directly, so the screen is built only when the list
		// has at least one entry.
		if (extras == null || CommentFlagModel.commentFlagTypes == null || CommentFlagModel.commentFlagTypes.size() <= 0) {
			Utility.showToast(this, "Error in reporting post", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// Either extra may be absent and then reads as null; each is passed on unchanged, as
		// target_uri and actor.
		mCommentID = extras.getStringExtra(EXTRA_TARGETID);
		mUserID = extras.getStringExtra(EXTRA_ACTORID);
		
		listView = (ListView) findViewById(R.id.listview_items);
		listView.setOnItemClickListener(this);
		
		findViewById(R.id.imageView_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
				
			}
		});
		mReportCommentAdapter = new ReportCommentAdapter();
		listView.setAdapter(mReportCommentAdapter);
		
	}
	/**
	 * Mirrors the shared static list as it stands, so positions and counts follow
	 * commentFlagTypes.
	 */
	class ReportCommentAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount() {
			
			return CommentFlagModel.commentFlagTypes.size();
		}

		@Override
		public Object getItem(int position) {
			
			return CommentFlagModel.commentFlagTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			
			// Reuses the recycled row when there is one and inflates item_names only otherwise.
			if(convertView==null){
				convertView = (View) getLayoutInflater().inflate(R.layout.item_names, null);
				
			}
			CommentFlagModel.CommentFlagType commentFlagType = CommentFlagModel.commentFlagTypes.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			// The tag is set only for non-null entries and holds the flag id that onItemClick
			// parses; adding "" turns a null description into the text "null".
			if(commentFlagType!=null){
				name.setText(commentFlagType.getDescription()+"");
				convertView.setTag(commentFlagType.getId());
			}
			
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Utility.sendGAEvent("Comments", "Flag comment");
		Utility.sendFlurryEvents("Flag comment");
		// The tag's string form must be an integer, because Integer.parseInt throws
		// NumberFormatException otherwise; for example, a tag of 3 sends flag_type 3.
		int flagIdS = Integer.parseInt(view.getTag().toString());
		// The request is only queued here, so the activity reports RESULT_OK and finishes before
		// any reply arrives.
		flagComment(flagIdS, mCommentID, mUserID);
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
		
	}
	

	/**
	 * Flag Comment
	 * 
	 * @param flag_type
	 * @param target_uri
	 * @param actor_id
	 */
	private void flagComment(int flag_type, String target_uri, String actor_id) {

		final String URL = WishboneConstants.NetworkURLs.BASE_URL_MODERATE + "/flag";
		// The body takes the form {"flag":{"target_uri":…,"flag_type":…,"app_id":…},"actor":…},
		// with the comment id placed in target_uri.
		final JSONObject finalRequestObj = new JSONObject();
		final JSONObject flag = new JSONObject();
		try {
			flag.put("target_uri", target_uri);
			flag.put("flag_type", flag_type);
			flag.put("app_id", getString(R.string.comment_app_id));

			finalRequestObj.put("flag", flag);
			finalRequestObj.put("actor", actor_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The response is ignored and errors are only logged, so the user sees no outcome for the
		// flag.
		HeaderStrObjRequest postRequest = new HeaderStrObjRequest(Method.POST,
				URL, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Log.i(TAG, "error  : " + error.getMessage());
						}
					}
				}) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				// The body is the JSON text built above, which matches the JSON content type
				// declared below.
				return finalRequestObj.toString().getBytes();
			}

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Asks for the v2 vendor media type; this request carries no auth token or hash.
				headers.put("Accept", "application/scimo.v2+json");
				return headers;
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

		};
		VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), postRequest);
	}
	
	/**
	 * Leaves with the same slide-out animation as the close button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
	}
	
	
}
