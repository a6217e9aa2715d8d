/*
 * Shows a ranked list of user profiles as RecyclerView rows with an avatar, name, description and
 * follow button. onBindViewHolder fills a row from the profile at its position and tags the
 * clickable views with that profile and the list type. Each holder forwards clicks on those views
 * to the adapter's OnItemClickListener, which can read the tags to find the profile. Lists are
 * replaced with setData, extended with addMoreItems and shrunk with removeItem.
 */
package com.evrerio.wishbone.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.util.ArrayList;

public class BaseLeaderBoardAdapter extends RecyclerView.Adapter<BaseLeaderBoardAdapter.MyViewHolder> {


    /**
     * List kind: the value 1 shows the rank number, and any other value hides it while keeping its
     * space.
     */
    private int type = -1;
    private ArrayList<UserProfile> userProfiles = null;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public BaseLeaderBoardAdapter(Context context, int type, ArrayList<UserProfile> userProfiles) {
        this.type = type;
        mContext = context;
        this.userProfiles = userProfiles;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(MyViewHolder viewHolder, View view);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_leaderboard, parent, false);
        return new MyViewHolder(itemView, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // userProfiles must be set and must hold this position; a null entry leaves the recycled
        // row as it was.
        UserProfile record = userProfiles.get(position);
        if (record != null) {
            // The rank is the one-based position, so the first row reads "1".
            holder.tvNumber.setText("" + (position + 1));
            if (type == 1) {
                holder.tvNumber.setVisibility(View.VISIBLE);
            } else {
                holder.tvNumber.setVisibility(View.INVISIBLE);
            }
            String uri = null;
            if (record.getAvatar() != null) {
                // Avatar URLs are requested at 35 dp, converted to pixels, for both sides;
                // profiles without an avatar get the default image URL from resources.
                int iconSize = Utility.dpToPixel(35, WishboneApplicaiton.getContxt().getResources());
                uri = Utility.getProfileImageUrl(record.getAvatar(), iconSize, iconSize);
            } else {
                uri = WishboneApplicaiton.getContxt().getString(R.string.default_url);
            }
            holder.profileImage.setImageURI(Uri.parse(uri));
            if (record.getUsername() != null) {
                holder.tvUsername.setText(record.getUsername());
            }
            // A null or empty description hides the field entirely, so the row closes up.
            if (record.getDescription() != null && !TextUtils.isEmpty(record.getDescription())) {
                holder.tvDescription.setText(record.getDescription());
                holder.tvDescription.setVisibility(View.VISIBLE);
            } else {
                holder.tvDescription.setVisibility(View.GONE);
            }
            // For the signed-in user's own row and for blacklisted ids, the follow control is
            // hidden but keeps its space.
            if ((record.getId() != null && record.getId().equals(Utility.getUID())) || BlackListHandler.getInstance().containsUid(record.getId())) {
                holder.tvFollow.setVisibility(View.INVISIBLE);
                holder.containerFollow.setVisibility(View.INVISIBLE);
            } else {
                holder.tvFollow.setVisibility(View.VISIBLE);
                holder.containerFollow.setVisibility(View.VISIBLE);
                // When not following, the row shows a selected "Follow" button in white; when
                // following, it shows an unselected "Following" in the main color.
                if (!record.isFollowing()) {
                    holder.tvFollow.setText("Follow");
                    holder.tvFollow.setSelected(true);
                    holder.tvFollow.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                } else {
                    holder.tvFollow.setText("Following");
                    holder.tvFollow.setSelected(false);
                    holder.tvFollow.setTextColor(ContextCompat.getColor(mContext, R.color.main));
                }
            }

            // Click handlers get the list type from the key_leaderboard tag and the profile from
            // the plain tag. Both are set on each bind, so recycled rows point at their current
            // profile.
            holder.tvFollow.setTag(R.string.key_leaderboard, type);
            holder.containerFollow.setTag(R.string.key_leaderboard, type);
            holder.tvFollow.setTag(record);
            holder.containerFollow.setTag(record);
            holder.profileImage.setTag(record);
            holder.tvUsername.setTag(record);
            holder.tvDescription.setTag(record);
        }
    }

    /**
     * Creates the list if needed, appends the records and redraws every row; records must not be
     * null.
     */
    public void addMoreItems(ArrayList<UserProfile> records) {
        if (userProfiles == null) {
            userProfiles = new ArrayList<>();
        }
        userProfiles.addAll(records);
        notifyDataSetChanged();
    }

    public ArrayList<UserProfile> getData() {
        return userProfiles;
    }

    /**
     * Replaces the type and the list without notifying, so the caller must refresh the view
     * afterwards.
     */
    public void setData(int type, ArrayList<UserProfile> data) {
        this.type = type;
        userProfiles = data;
    }

    /**
     * Removes one row and notifies only that removal.
     */
    public void removeItem(int pos) {
        try {
            userProfiles.remove(pos);
            notifyItemRemoved(pos);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    @Override
    public int getItemCount() {
        return userProfiles.size();
    }

    /**
     * As an inner class, the holder's onClick reads the adapter's current listener at click time.
     * A listener set after rows were created still receives their clicks, and the listener passed
     * to the constructor is not stored.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private BaseLeaderBoardAdapter baseLeaderBoardAdapter;

        @BindView(R.id.tvNumber)
        TextView tvNumber;
        @BindView(R.id.profilePhoto)
        SimpleDraweeView profileImage;
        @BindView(R.id.tv_profileName)
        TextView tvUsername;
        @BindView(R.id.tv_desc)
        TextView tvDescription;
        @BindView(R.id.tv_follow)
        TextView tvFollow;
        @BindView(R.id.pnlFollow)
        View containerFollow;
        private View itemView;

        public MyViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            tvFollow.setOnClickListener(this);
            profileImage.setOnClickListener(this);
            tvUsername.setOnClickListener(this);
            tvDescription.setOnClickListener(this);
            containerFollow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks made before a listener is set are dropped.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v);
            }
        }

    }

}
