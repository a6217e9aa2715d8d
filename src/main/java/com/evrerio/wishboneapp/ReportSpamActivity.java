/*
 * Lets the user report a post as spam by picking one of three fixed reasons, then sends the report
 * and closes. onCreate fills reposrtSpamItems with the reasons, each under a string id, and binds
 * them through ReportSpamAdapter, which stores the id in each row's tag. A tap reads that tag and
 * posts the post id, the stored auth token and the reason id to the report endpoint. It then
 * returns RESULT_OK and finishes without waiting for the reply.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSpamActivity extends Activity implements OnItemClickListener{

	private ListView listView;
	/**
	 * Filled once in onCreate with ids "1" to "3"; the adapter indexes into it by position.
	 */
	private ArrayList<ReposrtSpamItem> reposrtSpamItems=new ArrayList<ReportSpamActivity.ReposrtSpamItem>();
	/**
	 * Comes from the "postId" intent extra and is null if the extra is absent.
	 */
	private String postId;
	class ReposrtSpamItem{
		String id;
		String report_string;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportspam);
		listView = (ListView) findViewById(R.id.listview_items);
		findViewById(R.id.imageView_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
				
			}
		});
		postId = getIntent().getStringExtra("postId");
		// The ids are strings because they go into spam_flag_type as text.
		ReposrtSpamItem item = null;
		item = new ReposrtSpamItem();
		item.report_string=  "I just dont like it";
		item.id="1";
		reposrtSpamItems.add(item);
		item = new ReposrtSpamItem();
		item.report_string=  "It shows nudity or graphic violence";
		item.id="2";
		reposrtSpamItems.add(item);
		item = new ReposrtSpamItem();
		item.report_string=  "This user is bullying or harassing me";
		item.id="3";
		reposrtSpamItems.add(item);
		
		ReportSpamAdapter reportSpamAdapter = new ReportSpamAdapter();
		listView.setAdapter(reportSpamAdapter);
		listView.setOnItemClickListener(this);
		
		
	}
	
	class ReportSpamAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return reposrtSpamItems.size();
		}

		@Override
		public Object getItem(int position) {
			
			return reposrtSpamItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			
			if(convertView==null){
				convertView = (View) getLayoutInflater().inflate(R.layout.item_names, null);
				
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(reposrtSpamItems.get(position).report_string);
			// The row tag carries the reason id, which onItemClick reads back as a String.
			convertView.setTag(reposrtSpamItems.get(position).id);
			
			
			
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// A row without a tag does nothing and keeps the screen open.
		String reportid= (String) view.getTag();
		if(reportid!=null){
			// If building the body throws a JSONException, it is printed, and the screen still
			// closes with RESULT_OK either way.
			try {
				reportSpam(postId,reportid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
	}
	/**
	 * Posts to the reportspam endpoint, and both listeners are empty, so success and failure look
	 * the same to the user. Because org.json's put removes a key whose value is null, a missing
	 * postId or token leaves that key out of the body.
	 */
	private void reportSpam(String post_id, String spam_flag_type) throws JSONException{
		
		
		
		final JSONObject jsonRequestObj = new JSONObject();
		jsonRequestObj.put("post_id", post_id);
		jsonRequestObj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
		jsonRequestObj.put("spam_flag_type", spam_flag_type);
		
		final String URL = WishboneConstants.NetworkURLs.BASE_URLS + "/v2/posts/reportspam" ;
		
		HeaderJsonObjRequest postRequest = new HeaderJsonObjRequest(Method.POST,	URL, jsonRequestObj, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				
			}
			
			
		}, new Response.ErrorListener() {
			

			@Override
			public void onErrorResponse(VolleyError error) {
				
				
			}
		})
		{
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				// Starts from the base request's headers, then adds authtoken and a hash that
				// Utility.generateHash computes over the URL, the token and the body string.
				Map<String, String> headers = super.getHeaders();
				String token = PreferencesManager.getValueForKey("token_verifier");
				headers.put("authtoken", token);
				
				headers.put("hash", Utility.generateHash(URL, token, jsonRequestObj.toString()));
				return headers;
			}

		};
		
		VolleyManager.getInstance().addToRequestQueue(this, postRequest);
		
	}

}
