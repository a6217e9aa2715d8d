/*
 * Fills a list of search-result profiles, one row per profile, from the result array of a
 * SearchResponse. Rows reuse a recycled layout whose child views are cached in a ViewHolder. Each
 * bind writes the name, username, verified badge, follow button style and photo, then tags the row
 * and its follow panel with the profile so the shared click listener can tell which profile was
 * tapped. setSearchResponse either replaces the response or appends a further page of results, and
 * updateAdapter flips a profile's follow flag and redraws; setSearchResponse does not itself call
 * notifyDataSetChanged.
 */
package com.evrerio.wishbone.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.evrerio.wishbone.CustomUI.RoundedImageView;
import com.evrerio.wishbone.entity.SearchResponse;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FindFriendAdapter extends BaseAdapter {

    /**
     * Response whose result array backs every row. In append mode only its result array is
     * replaced, so fields such as the default image keep the values of the first response.
     */
    private SearchResponse searchResponse;

    public SearchResponse getSearchResponse() {
        return searchResponse;
    }

    /**
     * With fresh true the given response replaces the current one. Otherwise the new results are
     * copied after the existing ones into a new array, so 3 existing and 2 new profiles give a
     * 5-slot array in that order. A null incoming response or result array adds nothing.
     */
    public void setSearchResponse(SearchResponse searchResponse, boolean fresh) {
        if (fresh) {
            this.searchResponse = searchResponse;
        } else {
            List<SearchResponse.Profile> objects = null;
            if (this.searchResponse != null && this.searchResponse.getResult() != null) {
                objects = new ArrayList<SearchResponse.Profile>(Arrays.asList(this.searchResponse.getResult()));
            } else {
                objects = new ArrayList<SearchResponse.Profile>();
            }
            objects.addAll(searchResponse != null && searchResponse.getResult() != null ? new ArrayList<SearchResponse.Profile>(Arrays.asList(searchResponse.getResult()))
                    : new ArrayList<SearchResponse.Profile>());
            // toArray fills the pre-sized array, which then replaces the result array on the kept
            // response object.
            SearchResponse.Profile[] newObjects = new SearchResponse.Profile[objects.size()];
            newObjects = objects.toArray(newObjects);
            this.searchResponse.setResult(newObjects);
        }

    }

    private LayoutInflater layoutInflater;
    private View.OnClickListener onClickListener;
    private int dimension;
    /**
     * color is the main color behind the Following label; fiveDP is 5dp in pixels, doubled for
     * horizontal padding.
     */
    private int color,fiveDP;

    public FindFriendAdapter(SearchResponse searchResponse, Context context, View.OnClickListener onClickListener) {
        this.dimension = Utility.dpToPixel(50, context.getResources());
        this.searchResponse = searchResponse;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fiveDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, context.getResources().getDisplayMetrics());
        color = ContextCompat.getColor(context, R.color.main);
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {

        // Counts only non-null slots, so a result array [a, null, b] yields 2 rows; a null
        // response or empty array yields 0.
        if (searchResponse != null && searchResponse.getResult() != null && searchResponse.getResult().length > 0) {
            int count = 0;
            for (int i = 0; i < searchResponse.getResult().length; i++) {
                if (searchResponse.getResult()[i] != null)
                    count++;
            }
            return count;
        } else {
            return 0;
        }

    }

    /**
     * Returns the position itself rather than a profile; the profile is reachable through the row
     * and panel tags set in getView.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; its child lookups are stored
        // under the tag_id key so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_find_friends, null);
            viewHolder = new ViewHolder();
            viewHolder.txtProfileName = (TextView) convertView.findViewById(R.id.profileName);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.username);
            viewHolder.pnlFollow = (RelativeLayout) convertView.findViewById(R.id.pnlFollow);
            viewHolder.roundedImageView = (RoundedImageView) convertView.findViewById(R.id.profilePhoto);
            viewHolder.textViewFollow = (TextView) convertView.findViewById(R.id.follow);
            viewHolder.ivVerified= (ImageView) convertView.findViewById(R.id.iv_verified);
            convertView.setTag(R.string.tag_id, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.string.tag_id);
        }

        String name = searchResponse.getResult()[position].getName();
        String profileName = searchResponse.getResult()[position].getUsername();
        // A missing username falls back to the display name, so both text views then show the
        // name.
        if (profileName == null) {
            profileName = name;
        }
        viewHolder.txtProfileName.setText(profileName);
        viewHolder.txtName.setText(name);
        String verified = searchResponse.getResult()[position].getVerified();
        // The badge shows only for the exact string "1"; every other value, including null and
        // empty, hides it, which also clears a badge left on a recycled row.
        if(!TextUtils.isEmpty(verified) && verified.equals("1")){
            viewHolder.ivVerified.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVerified.setVisibility(View.GONE);
        }
        // The Following state uses the main color with white text and 10dp horizontal, 5dp
        // vertical padding; any other flag value shows the bordered +Follow style with black text.
        if (searchResponse.getResult()[position].getIs_following().equals("1")) {
            viewHolder.textViewFollow.setText("Following");
            viewHolder.textViewFollow.setBackgroundColor(color);
            viewHolder.textViewFollow.setTextColor(Color.WHITE);
            viewHolder.textViewFollow.setPadding(fiveDP+fiveDP,fiveDP,fiveDP+fiveDP,fiveDP);
        } else {
            viewHolder.textViewFollow.setText("+Follow");
            viewHolder.textViewFollow.setBackgroundResource(R.drawable.border_sides);
            viewHolder.textViewFollow.setTextColor(Color.BLACK);
        }
        // Uses the profile's own image path when non-null, else the response's default image, and
        // requests it as a 50dp square.
        String image = searchResponse.getResult()[position].getImage() != null ? searchResponse.getResult()[position].getImage() : searchResponse.getDefault_image();
        // Clearing the bitmap first stops a recycled row from showing the previous profile's photo
        // while the new one loads.
        viewHolder.roundedImageView.setImageBitmap(null);
        viewHolder.pnlFollow.setOnClickListener(onClickListener);
        ImageViewAware imageAware = new ImageViewAware(viewHolder.roundedImageView);
        VolleyManager.getInstance().getImageLoader(convertView.getContext()).displayImage(Utility.getProfileImageUrl(image, dimension, dimension), imageAware);
        // The plain tag holds the profile and is kept apart from the ViewHolder stored under
        // tag_id, so both survive; the panel tag lets the shared click listener know which profile
        // to act on.
        convertView.setTag(searchResponse.getResult()[position]);
        viewHolder.pnlFollow.setTag(searchResponse.getResult()[position]);
        // The follow panel is hidden for blacklisted uids and for the signed-in user's own row,
        // and made visible otherwise so a recycled row does not keep an earlier hidden state.
        if(BlackListHandler.getInstance().containsUid(searchResponse.getResult()[position].getUid())){
            viewHolder.pnlFollow.setVisibility(View.GONE);
        }else if(searchResponse.getResult()[position].getUid() != null && searchResponse.getResult()[position].getUid().equals(Utility.getUID())){
            viewHolder.pnlFollow.setVisibility(View.GONE);
        }else{
            viewHolder.pnlFollow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Finds every row whose auth token equals the given profile's and flips its follow flag: "0"
     * becomes "1" and any other value becomes "0". The loop bound comes from getCount, and the
     * redraw happens whenever a response is present.
     */
    public void updateAdapter(SearchResponse.Profile profile){
        if (searchResponse != null) {
            if (searchResponse.getResult() != null && searchResponse.getResult().length > 0) {
                for (int i = 0; i < getCount(); i++) {
                    if (profile.getAuth_token().equals(searchResponse.getResult()[i].getAuth_token())) {
                        String contains_following = searchResponse.getResult()[i].getIs_following();
                        contains_following = contains_following.equals("0") ? "1" : "0";
                        searchResponse.getResult()[i].setIs_following(contains_following);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView txtProfileName, txtName, textViewFollow;
        RoundedImageView roundedImageView;
        RelativeLayout pnlFollow;
        ImageView ivVerified;
    }
}
