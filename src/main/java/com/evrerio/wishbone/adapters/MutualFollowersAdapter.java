/*
 * Shows a searchable list of followers, each row with a picture, handle, name, verified badge and
 * a selection tick. The two list fields start as the same list: mFollowerArrayList is the full
 * source, and mFilterFollowerArrayList is what getCount, getItem and getView read. The filter
 * always searches the full source and swaps in a new displayed list, so narrowing or widening the
 * query never loses rows. Selection is kept apart from the lists in a map keyed by user id, so
 * ticks survive filtering. Callers toggle it through addToSelectionMap and read it back with
 * getSelectionMap or containsUser.
 */
package com.evrerio.wishbone.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.evrerio.wishbone.entity.MutualFollowers;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MutualFollowersAdapter extends BaseAdapter implements Filterable {

    private ArrayList<MutualFollowers.Follower> mFollowerArrayList;
    /**
     * Points at the same list as mFollowerArrayList until the first filter result is published,
     * then at the filtered copy.
     */
    private ArrayList<MutualFollowers.Follower> mFilterFollowerArrayList;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Pixel size of 50dp on this display, used as both width and height of requested profile
     * images.
     */
    private int dimension50;
    /**
     * Maps user id to handle in the order users were first selected; LinkedHashMap keeps that
     * order for getSelectionMap.
     */
    private LinkedHashMap<String,String> selectedusermap=new LinkedHashMap<String,String>();

    /**
     * One filter instance is reused for every query.
     */
    private ItemFilter mFilter = new ItemFilter();

    public MutualFollowersAdapter(Context context, ArrayList<MutualFollowers.Follower> followerArrayList) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = VolleyManager.getInstance().getImageLoader(context);
        this.mFollowerArrayList = followerArrayList;
        this.mFilterFollowerArrayList = this.mFollowerArrayList;
        this.dimension50 = Utility.dpToPixel(50, context.getResources());

    }

    @Override
    public int getCount() {
        return mFilterFollowerArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilterFollowerArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.item_mutual_follower, null);
            viewHolder = new ViewHolder();
            viewHolder.txtProfileName = (TextView) view
                    .findViewById(R.id.profileName);
            viewHolder.txtName = (TextView) view.findViewById(R.id.name);
            viewHolder.roundedImageView = (ImageView) view
                    .findViewById(R.id.profilePic);
            viewHolder.imageViewselection = (ImageView) view
                    .findViewById(R.id.imageview_selection);
            viewHolder.imageViewVerified = (ImageView) view.findViewById(R.id.iv_verified);
            view.setTag(R.string.tag_id, viewHolder);
        } else {
            // Rows are reused, so the holder is read back from the tag stored under
            // R.string.tag_id when the row was inflated.
            viewHolder = (ViewHolder) view.getTag(R.string.tag_id);
        }

        // Clears the previous follower's text and images from a reused row before binding, so
        // fields left unset below stay blank instead of showing stale data.
        viewHolder.txtProfileName.setText("");
        viewHolder.txtName.setText("");
        viewHolder.roundedImageView.setImageBitmap(null);
        viewHolder.imageViewselection.setImageBitmap(null);
        final MutualFollowers.Follower follower = mFilterFollowerArrayList.get(position);

        if (follower != null) {

            if (!TextUtils.isEmpty(follower.getProfile_picture_url())) {

                // Requests the picture at 50dp square through Utility.getProfileImageUrl; rows
                // with no picture URL stay blank after the reset above.
                ImageViewAware imageViewAware = new ImageViewAware(viewHolder.roundedImageView, false);
                this.imageLoader.displayImage(Utility.getProfileImageUrl(follower.getProfile_picture_url(), dimension50, dimension50), imageViewAware);
            }

            if (!TextUtils.isEmpty(follower.getUsername())) {
                viewHolder.txtProfileName.setText("" + follower.getUsername());
            }

            if (!TextUtils.isEmpty(follower.getName())) {
                viewHolder.txtName.setText("" + follower.getName());
            }

            String verified = follower.getVerified();
            // Only the exact string "1" shows the badge; any other value, empty or null, hides it.
            if (!TextUtils.isEmpty(verified) && verified.equals("1")) {
                viewHolder.imageViewVerified.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewVerified.setVisibility(View.GONE);
            }

            // Stores the follower on the row under R.string.key so code holding only the row view
            // can get the follower back.
            view.setTag(R.string.key, follower);

            // Tick state comes from the selection map rather than the row, so it stays right after
            // filtering or scrolling.
            if(selectedusermap.containsKey(follower.getUser_id())){
                viewHolder.imageViewselection.setImageResource(R.drawable.tick_chip_selected);
            }else{
                viewHolder.imageViewselection.setImageResource(R.drawable.tick_normal);
            }

        }

        return view;
    }

    /**
     * Toggles the user: an id already in the map is removed, otherwise it is added with its
     * handle. notifyDataSetChanged then redraws the ticks.
     */
    public void addToSelectionMap(String userId, String userHandle){
        if(selectedusermap.containsKey(userId)){
            selectedusermap.remove(userId);
        }else{
            selectedusermap.put(userId,userHandle);
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in the adapter.
     */
    public LinkedHashMap<String, String> getSelectionMap() {
        return selectedusermap;
    }
public  boolean containsUser(String userId){
    return selectedusermap.containsKey(userId);
}
    private static class ViewHolder {
        TextView txtProfileName;
        TextView txtName;
        ImageView imageViewselection;
        ImageView roundedImageView;
        ImageView imageViewVerified;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The query is lowercased once and compared against lowercased username and name, so
            // matching ignores case. An empty query matches every follower with a non-empty
            // username or name.
            String filterString = constraint.toString().toLowerCase();

            FilterResults filterResults = new FilterResults();

            final ArrayList<MutualFollowers.Follower> list = mFollowerArrayList;
            final int count = list.size();
            final ArrayList<MutualFollowers.Follower> nlist = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                String fristName = list.get(i).getUsername();
                String lastName = list.get(i).getName();
                // && binds tighter than ||, so a follower matches when either a non-empty username
                // or a non-empty name contains the query. For example, query "an" keeps a follower
                // named "Ann" who has an empty username.
                if (!TextUtils.isEmpty(fristName) && fristName.toLowerCase().contains(filterString)
                        || !TextUtils.isEmpty(lastName) && lastName.toLowerCase().contains(filterString))
                    nlist.add(list.get(i));
            }

            filterResults.values = nlist;
            filterResults.count = nlist.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after performFiltering; replacing the list reference and
            // notifying makes the list show only the matches.
            mFilterFollowerArrayList = (ArrayList<MutualFollowers.Follower>) results.values;

            notifyDataSetChanged();
        }
    }
}
