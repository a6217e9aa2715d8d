/*
 * Binds an array of user records to list rows, each showing an avatar, a username, a display name
 * and a follow toggle. The follow state for each row comes from a shared map of follow results
 * keyed by user id. getView reads the array and the map on every bind. update flips one user's
 * entry in that map and calls notifyDataSetChanged, so the visible rows redraw with the new label.
 * The click listener passed in is attached to the follow panel of each inflated row, and binding
 * writes the row and panel tags that listener can read.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.evrerio.wishbone.entity.VerifyResult;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.networkhandlers.DMNetworkUserView;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;

import java.util.HashMap;

public class GroupInfoAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    private LayoutInflater layoutInflater;
    private DMNetworkUserView.UserDetailsResponse userDetailsResponse;
    /**
     * Row count captured once at construction from the data array. getView compares against it to
     * hide the divider under the last row, so it does not follow later changes to the array.
     */
    private int length=0;
    private View.OnClickListener mOnClickListener;
    /**
     * Follow state per user id, shared with the caller. getView expects an entry for each user
     * whose follow panel is shown, and update mutates entries in place.
     */
    HashMap<String, VerifyResult.FollowResult> userHashmap;
    private String myuserID;
    /**
     * Five density-independent pixels converted to whole pixels. For example, at a density of 2.0
     * this is 10, giving the Following label 20px side padding and 10px top and bottom padding.
     */
    private int fiveDP;
    private int color;
    private String defautlurl;

    public GroupInfoAdapter(Context context, View.OnClickListener onClickListener, DMNetworkUserView.UserDetailsResponse userDetailsResponse,
                            HashMap<String, VerifyResult.FollowResult> userHashmap) {
        // Without a context nothing is initialised, so the inflater, loader, data and listener all
        // stay null.
        if(context!=null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = VolleyManager.getInstance().getImageLoader(context);
            this.userDetailsResponse=userDetailsResponse;
            this.mOnClickListener=onClickListener;
            myuserID = Utility.getUID();
            defautlurl=context.getString(R.string.default_url);
            this.userHashmap = userHashmap;
            fiveDP= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
            color=context.getResources().getColor(R.color.main);

            // length stays 0 when the response or its data array is null.
            if(userDetailsResponse!=null&&userDetailsResponse.getData()!=null) {
                length=userDetailsResponse.getData().length;
            }
        }
    }

    @Override
    public int getCount() {
        return userDetailsResponse.getData().length;
    }

    @Override
    public Object getItem(int i) {
        return userDetailsResponse.getData()[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
         ViewHolder holder;
         View convertView=view;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_mutual_follower, null);
            holder = new ViewHolder();
            holder.txtProfileName = (TextView) convertView.findViewById(R.id.profileName);
            holder.txtName = (TextView) convertView.findViewById(R.id.name);
            holder.roundedImageView = (ImageView) convertView.findViewById(R.id.profilePic);
            holder.imageViewselection=(ImageView)convertView.findViewById(R.id.imageview_selection);
            holder.imageViewVerified = (ImageView) convertView.findViewById(R.id.iv_verified);
            holder.textViewFollow=(TextView)convertView.findViewById(R.id.follow);
            holder.pnlFollow=(RelativeLayout) convertView.findViewById(R.id.pnlFollow);
            holder.pnlFollow.setOnClickListener(mOnClickListener);
            holder.divider=convertView.findViewById(R.id.divider);
            convertView.setTag(R.string.tag_id, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.tag_id);
        }
        // Recycled rows still carry the previous user's text and images, so these are cleared
        // before the new data is bound.
        holder.txtProfileName.setText("");
        holder.txtName.setText("");
        holder.roundedImageView.setImageBitmap(null);
        holder.imageViewselection.setImageBitmap(null);
        holder.imageViewselection.setVisibility(View.GONE);
        if(userDetailsResponse.getData()!=null)
        {
            // With a length of 4, only index 3 hides the divider, so the last row has no line
            // under it.
            if(i+1==length)
            {
                holder.divider.setVisibility(View.INVISIBLE);
            }
            else{holder.divider.setVisibility(View.VISIBLE);}
            DMNetworkUserView.UserDetailsResponse.Data data = userDetailsResponse.getData()[i];
            if (data != null) {
                // Users without a profile picture URL get the default URL from resources.
                String url=defautlurl;
                if(data.getProfile_picture_url()!=null)
                {
                    url=data.getProfile_picture_url();
                }
                ImageViewAware imageAware = new ImageViewAware(holder.roundedImageView, false);
                imageLoader.displayImage(url, imageAware);
                if (!TextUtils.isEmpty(data.getUsername()))
                    holder.txtProfileName.setText(""+data.getUsername());
                if (!TextUtils.isEmpty(data.getName()))
                    holder.txtName.setText(""+data.getName());
                // The follow control is hidden for the signed-in user's own row and for any user
                // in the block list.
                if(!data.getUser_id().equals(myuserID)&&!BlackListHandler.getInstance().containsUid(data.getUser_id()))
                {
                    holder.pnlFollow.setVisibility(View.VISIBLE);
                    // The unfollow key, the user id (as the plain tag) and the current label
                    // (under R.string.key) are stored on the panel. The shared click listener can
                    // read them to tell which user and which action the tap refers to.
                    holder.pnlFollow.setTag(R.string.key_unfollow,userHashmap.get(data.getUser_id()).getUnfollow_key());

                    if(userHashmap.get(data.getUser_id()).getIs_following()==1)
                    {
                        holder.textViewFollow.setText("Following");
                        holder.textViewFollow.setBackgroundColor(color);
                        holder.textViewFollow.setTextColor(Color.WHITE);
                        holder.textViewFollow.setPadding(fiveDP+fiveDP,fiveDP,fiveDP+fiveDP,fiveDP);
                        holder.pnlFollow.setTag(data.getUser_id());
                        holder.pnlFollow.setTag(R.string.key,"Following");

                    }
                    else
                    {
                        holder.textViewFollow.setText("+Follow");
                        holder.textViewFollow.setBackgroundResource(R.drawable.border_sides);
                        holder.textViewFollow.setTextColor(Color.BLACK);
                        holder.pnlFollow.setTag(data.getUser_id());
                        holder.pnlFollow.setTag(R.string.key,"+Follow");
                    }
                }
                else
                {
                    holder.pnlFollow.setVisibility(View.GONE);
                }
                // The row itself is tagged with the user id, so it can be identified apart from
                // its follow panel.
                convertView.setTag(R.string.key, data.getUser_id());
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView roundedImageView;
        TextView txtProfileName;
        TextView txtName;
        ImageView imageViewselection;
        View divider;
        TextView textViewFollow;
        RelativeLayout pnlFollow;
        ImageView imageViewVerified;
    }
    /**
     * Toggles the cached follow state for uid. An entry that is following becomes not-following
     * with unfollow key "0"; any other entry becomes following with the given key. A null uid, a
     * null key or a null map changes nothing.
     */
    public void update(String uid,String key)
    {
        if(uid!=null&&key!=null)
        {
            if(userHashmap!=null) {
                VerifyResult.FollowResult followResult = userHashmap.get(uid);
                if (followResult.getIs_following() == 1) {
                    //means we just unfollowed this user
                    followResult.setIs_following(0);
                    followResult.setUnfollow_key("0");
                } else {
                    followResult.setIs_following(1);
                    followResult.setUnfollow_key(key);
                }
                // The entry was already changed in place, so the put only re-stores the same
                // object. notifyDataSetChanged is what makes getView re-read it and redraw the
                // label.
                userHashmap.put(uid, followResult);
                notifyDataSetChanged();
            }
        }
    }
}
