/*
 * Shows either a follower list or a following list from one FollowEntitiy, chosen by mode. Mode 1
 * reads the followers array and any other value reads the following array, in getCount, getView,
 * setFollowEntitiy and updateAdapter alike. The constructor resolves the current user's id once,
 * from the saved preference or else from the session, and getView compares it with each row's auth
 * token to hide the follow panel on the user's own row. Rows reuse a ViewHolder stored under the
 * tag_id key; each bind sets text, photo, follow button style and verified badge, then tags the
 * follow panel with the row's FollowInfo for the shared click listener. Further pages are appended
 * through setFollowEntitiy, and a follow is toggled through updateAdapter, which redraws.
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
import com.evrerio.wishbone.entity.FollowEntitiy;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FollowAdapter extends BaseAdapter {

    /**
     * 5dp converted to pixels; button padding uses twice this horizontally and once vertically.
     */
    private int fiveDP;
    /**
     * 1 selects the followers array and every other value selects the following array; it is set
     * only in the constructor.
     */
    private int mode;
    private FollowEntitiy followEntitiy;
    private LayoutInflater inflater;
    private View.OnClickListener onclicklistner;
    /**
     * dimension is 70dp in pixels, the requested square size of each photo; color is the main
     * color used behind the Following label.
     */
    private int dimension,color;
    /**
     * Current user's id, or null when neither the preference nor the session supplies one; a null
     * id never hides a row's follow panel.
     */
    private String uid=null;

    public FollowAdapter(Context context, FollowEntitiy followEntitiy, int mode, View.OnClickListener onclicklistner) {
        this.dimension = Utility.dpToPixel(70, context.getResources());
        this.followEntitiy = followEntitiy;
        this.onclicklistner = onclicklistner;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
        fiveDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, context.getResources().getDisplayMetrics());
        color = ContextCompat.getColor(context, R.color.main);
        // The stored preference wins; the session is consulted only when the preference returns
        // null.
        if(PreferencesManager.getValueForKey("uidofuser")!=null)
            uid = PreferencesManager.getValueForKey("uidofuser");
        else if(SavedResponseData.session!=null){
            uid = SavedResponseData.session.getUid();
        }

    }
    /**
     * With fresh true the entity is replaced whole. Otherwise only the array for the current mode
     * is extended, with existing entries first and then the incoming ones: 20 followers plus a
     * page of 20 gives 40. The other array, the default image and the other fields of the kept
     * entity stay as they were.
     */
    public void setFollowEntitiy(FollowEntitiy followEntitiy, boolean fresh) {
        if (fresh) {
            this.followEntitiy = followEntitiy;
        } else {
            List<FollowEntitiy.FollowInfo> objects = null;
            if (mode == 1) {
                if (this.followEntitiy == null || this.followEntitiy.getFollowers() == null) {
                    objects = new ArrayList<FollowEntitiy.FollowInfo>();
                } else {
                    objects = new ArrayList<FollowEntitiy.FollowInfo>(Arrays.asList(this.followEntitiy.getFollowers()));
                }

                // Incoming followers go after the existing ones; a null incoming entity adds
                // nothing.
                objects.addAll(followEntitiy == null ? new ArrayList<FollowEntitiy.FollowInfo>()
                        : new ArrayList<FollowEntitiy.FollowInfo>(Arrays.asList(followEntitiy.getFollowers())));
                FollowEntitiy.FollowInfo[] newObjects = new FollowEntitiy.FollowInfo[objects.size()];
                newObjects = objects.toArray(newObjects);
                this.followEntitiy.setFollowers(newObjects);
            } else {
                if (this.followEntitiy == null || this.followEntitiy.getFollowing() == null) {
                    objects = new ArrayList<FollowEntitiy.FollowInfo>();
                } else {
                    objects = new ArrayList<FollowEntitiy.FollowInfo>(Arrays.asList(this.followEntitiy.getFollowing()));
                }

                objects.addAll(new ArrayList<FollowEntitiy.FollowInfo>(Arrays.asList(followEntitiy.getFollowing())));
                FollowEntitiy.FollowInfo[] newObjects = new FollowEntitiy.FollowInfo[objects.size()];
                newObjects = objects.toArray(newObjects);
                this.followEntitiy.setFollowing(newObjects);
            }
        }

    }

    @Override
    public int getCount() {

        // Returns the raw array length for the current mode, null entries included, and 0 when the
        // entity or array is null or empty.
        if (mode == 1) {
            if (followEntitiy == null || followEntitiy.getFollowers() == null || followEntitiy.getFollowers().length == 0)
                return 0;
            else
                return followEntitiy.getFollowers().length;
        } else {
            if (followEntitiy == null || followEntitiy.getFollowing() == null || followEntitiy.getFollowing().length == 0)
                return 0;
            else
                return followEntitiy.getFollowing().length;
        }
    }

    /**
     * Returns the position, not an entry; the entry is read from the tags set in getView.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Flips the follow flag of every entry in the current mode's array whose auth token equals the
     * given profile's: "0" becomes "1" and anything else becomes "0". Entries are changed in
     * place, so a visible row's panel tag points at the updated object, and notifyDataSetChanged
     * redraws the button.
     */
    public void updateAdapter(FollowEntitiy.FollowInfo profile){
        if (followEntitiy != null) {
            if (mode == 1 && followEntitiy.getFollowers() != null) {
                for (int i = 0; i < followEntitiy.getFollowers().length; i++) {
                    if (profile.getAuth_token().equals(followEntitiy.getFollowers()[i].getAuth_token())) {
                        String contains_following = followEntitiy.getFollowers()[i].getIs_following();
                        contains_following = contains_following.equals("0") ? "1" : "0";
                        followEntitiy.getFollowers()[i].setIs_following(contains_following);
                    }
                }
            } else {
                for (int i = 0; i < followEntitiy.getFollowing().length; i++) {
                    if (profile.getAuth_token().equals(followEntitiy.getFollowing()[i].getAuth_token())) {
                        String contains_following = followEntitiy.getFollowing()[i].getIs_following();
                        contains_following = contains_following.equals("0") ? "1" : "0";
                        followEntitiy.getFollowing()[i].setIs_following(contains_following);
                    }
                }

            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates a row only when no recycled view is given, and caches its child views under the
        // tag_id key.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_follow_following, null);
            viewHolder = new ViewHolder();
            viewHolder.txtProfileName = (TextView) convertView.findViewById(R.id.profileName);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.Name);
            viewHolder.pnlFollow = (RelativeLayout) convertView.findViewById(R.id.pnlFollow);
            viewHolder.roundedImageView = (RoundedImageView) convertView.findViewById(R.id.profilePic);
            viewHolder.textViewFollow = (TextView) convertView.findViewById(R.id.follow);
            viewHolder.imageViewVerified = (ImageView) convertView.findViewById(R.id.iv_verified);
            convertView.setTag(R.string.tag_id, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.string.tag_id);
        }

        // The wrapper lets the image loader target this recycled view; clearing the bitmap
        // beforehand keeps the previous row's photo from showing while the new one loads.
        ImageViewAware imageAware = new ImageViewAware(viewHolder.roundedImageView);
        viewHolder.roundedImageView.setImageBitmap(null);
        // One shared listener serves every row and tells rows apart by the pnlFollow tag set
        // below.
        viewHolder.pnlFollow.setOnClickListener(onclicklistner);

        if (mode == 1) {
            String profileName = followEntitiy.getFollowers()[position].getUsername();
            viewHolder.txtName.setText(followEntitiy.getFollowers()[position].getName());
            viewHolder.txtProfileName.setText(profileName);
            // A null or empty image path falls back to the entity-wide default image, and the URL
            // asks for a 70dp square. The image loader is taken from the application context
            // rather than the row's context.
            String image = (followEntitiy.getFollowers()[position].getImage() != null && !followEntitiy.getFollowers()[position].getImage().isEmpty()) ? followEntitiy.getFollowers()[position].getImage() : followEntitiy.getDefault_image();
            VolleyManager.getInstance().getImageLoader(WishboneApplicaiton.getContxt()).displayImage(Utility.getProfileImageUrl(image, dimension, dimension), imageAware);
            // Is_following "1" gives the filled Following style: main color, white text, 10dp side
            // and 5dp top and bottom padding. Other values give the bordered +Follow style with
            // black text.
            if (followEntitiy.getFollowers()[position].getIs_following().equals("1")) {
                viewHolder.textViewFollow.setText("Following");

                viewHolder.textViewFollow.setBackgroundColor(color);
                viewHolder.textViewFollow.setTextColor(Color.WHITE);
                viewHolder.textViewFollow.setPadding(fiveDP + fiveDP, fiveDP, fiveDP + fiveDP, fiveDP);
            } else {
                viewHolder.textViewFollow.setText("+Follow");
                viewHolder.textViewFollow.setBackgroundResource(R.drawable.border_sides);
                viewHolder.textViewFollow.setTextColor(Color.BLACK);
            }
            // The badge appears only for exactly "1"; null, empty and other values hide it, so a
            // recycled row loses an earlier badge.
            String verified = followEntitiy.getFollowers()[position].getVerified();
            if (!TextUtils.isEmpty(verified) && verified.equals("1")) {
                viewHolder.imageViewVerified.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewVerified.setVisibility(View.GONE);
            }
            // The row's plain tag is the auth token string, kept apart from the ViewHolder under
            // tag_id; the panel tag is the full FollowInfo that the click listener reads.
            convertView.setTag(followEntitiy.getFollowers()[position].getAuth_token());
            viewHolder.pnlFollow.setTag(followEntitiy.getFollowers()[position]);
            // The follow panel becomes INVISIBLE, keeping its space in the layout, when the row's
            // auth token equals the current user's id or is on the blacklist. Otherwise it is made
            // visible again, since rows are recycled.
            if(uid!=null && uid.equals(followEntitiy.getFollowers()[position].getAuth_token())) {
                viewHolder.pnlFollow.setVisibility(View.INVISIBLE);
            }
            else if(BlackListHandler.getInstance().containsUid(followEntitiy.getFollowers()[position].getAuth_token())){
                viewHolder.pnlFollow.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.pnlFollow.setVisibility(View.VISIBLE);
            }
        } else {
            // Same binding as the followers branch, but it reads the following array.
            String profileName = followEntitiy.getFollowing()[position].getUsername();
            viewHolder.txtName.setText(followEntitiy.getFollowing()[position].getName());
            viewHolder.txtProfileName.setText(profileName);
            String image = (followEntitiy.getFollowing()[position].getImage() != null && !followEntitiy.getFollowing()[position].getImage().isEmpty()) ? followEntitiy.getFollowing()[position].getImage() : followEntitiy.getDefault_image();
            VolleyManager.getInstance().getImageLoader(WishboneApplicaiton.getContxt()).displayImage(Utility.getProfileImageUrl(image, dimension, dimension), imageAware);
            if (followEntitiy.getFollowing()[position].getIs_following().equals("1")) {
                viewHolder.textViewFollow.setText("Following");
                viewHolder.textViewFollow.setBackgroundColor(color);
                viewHolder.textViewFollow.setTextColor(Color.WHITE);
                viewHolder.textViewFollow.setPadding(fiveDP + fiveDP, fiveDP, fiveDP + fiveDP, fiveDP);
            } else {
                viewHolder.textViewFollow.setText("+Follow");
                viewHolder.textViewFollow.setBackgroundResource(R.drawable.border_sides);
                viewHolder.textViewFollow.setTextColor(Color.BLACK);
                // Unlike the followers branch, the +Follow style here also sets the padding, so
                // both states share the same 10dp by 5dp inset.
                viewHolder.textViewFollow.setPadding(fiveDP + fiveDP, fiveDP, fiveDP + fiveDP, fiveDP);
            }
            String verified = followEntitiy.getFollowing()[position].getVerified();
            if (!TextUtils.isEmpty(verified) && verified.equals("1")) {
                viewHolder.imageViewVerified.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewVerified.setVisibility(View.GONE);
            }

            convertView.setTag(followEntitiy.getFollowing()[position].getAuth_token());
            viewHolder.pnlFollow.setTag(followEntitiy.getFollowing()[position]);
            // Same hiding rule as the followers branch: own id first, then the blacklist, both
            // matched against the auth token.
            if(uid!=null && uid.equals(followEntitiy.getFollowing()[position].getAuth_token())) {
                viewHolder.pnlFollow.setVisibility(View.INVISIBLE);
            }
            else if(BlackListHandler.getInstance().containsUid(followEntitiy.getFollowing()[position].getAuth_token())){
                viewHolder.pnlFollow.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.pnlFollow.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views so getView looks them up once per inflated row.
     */
    static class ViewHolder {
        TextView txtProfileName, txtName, textViewFollow;
        RoundedImageView roundedImageView;
        RelativeLayout pnlFollow;
        ImageView imageViewVerified;
    }
}
