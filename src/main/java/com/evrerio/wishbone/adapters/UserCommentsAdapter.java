/*
 * Binds a list of Message objects to comment rows for an adapter-backed list, recycling row views
 * through a ViewHolder kept as each row's tag. The comment text is shown at once, but the author
 * name, avatar and relative time appear only when details for the message's author hash are
 * already in dataHashMap. On a miss, getView hands the row, this adapter and the author keys to
 * networkUserView.fetchDetails and keeps those views invisible. addItemToList stores fetched
 * details and calls notifyDataSetChanged, so the next getView pass finds them in the cache and
 * makes the row header visible.
 */
package com.evrerio.wishbone.adapters;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.evrerio.scimo.Model.Responses.Messaging.Message;
import com.evrerio.wishbone.networkhandlers.NetworkUserView;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.TimeAgo;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class UserCommentsAdapter extends BaseAdapter {

    private final String TAG = UserCommentsAdapter.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    private Context mContext;
    private SimpleDateFormat formatter;
    /**
     * 40dp converted to pixels for this device, passed as both width and height when building the
     * profile image URL.
     */
    private int dimension;
    /**
     * Charset name passed to URLDecoder when decoding comment text.
     */
    private final String UTF_8 = "UTF-8";
    private NetworkUserView networkUserView = new NetworkUserView();

    private ArrayList<Message> mCommentArrayList;
    private View.OnClickListener mOnClickListener;
    /**
     * Author details keyed by the author MD5 string, filled only through addItemToList; a missing
     * key makes getView request a fetch.
     */
    private HashMap<String, NetworkUserView.UserDetailsResponse> dataHashMap = new HashMap<>();

    /**
     * The list is kept by reference, so clearData and any outside change to the same list show up
     * here; it must not be null, because getCount reads its size directly.
     */
    public UserCommentsAdapter(Context context, ArrayList<Message> list,
                               View.OnClickListener onClickListener) {
        dimension = Utility.dpToPixel(40, context.getResources());

        mContext = context;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = VolleyManager.getInstance().getImageLoader(context);

        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        mCommentArrayList = list;
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mCommentArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the message when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        String timeValue = "";

        // A new row is inflated once, gets the shared click listener on avatar and username, and
        // caches its child views; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_user_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.imageviewAvatar = (ImageView) convertView.findViewById(R.id.imgavatar);
            viewHolder.imageviewAvatar.setOnClickListener(mOnClickListener);
            viewHolder.textviewUsername = (TextView) convertView.findViewById(R.id.textview_username);
            viewHolder.textviewUsername.setOnClickListener(mOnClickListener);

            viewHolder.textviewComment = (TextView) convertView.findViewById(R.id.textview_comment);
            viewHolder.textviewTime = (TextView) convertView.findViewById(R.id.textview_time);
            viewHolder.imageViewVerified = (ImageView) convertView.findViewById(R.id.iv_verified);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still show the previous author, so the name and avatar are cleared
        // before binding.
        viewHolder.textviewUsername.setText("");

        viewHolder.imageviewAvatar.setImageBitmap(null);

        if (mCommentArrayList != null && mCommentArrayList.size() > 0) {

            final Message message = mCommentArrayList.get(position);
            if (message != null) {
                String uid =  message.getAuthorId();

                // A row whose author id is empty skips all binding below and keeps only the resets
                // above.
                if (!TextUtils.isEmpty(uid)) {
                    // The header views stay hidden until cached details exist; the verified badge
                    // is made visible in neither branch.
                    viewHolder.imageviewAvatar.setVisibility(View.INVISIBLE);
                    viewHolder.imageViewVerified.setVisibility(View.INVISIBLE);
                    viewHolder.textviewUsername.setVisibility(View.INVISIBLE);
                    viewHolder.textviewTime.setVisibility(View.INVISIBLE);

                    // Decode the string to be shown in the UI
                    String comment = message.getMessage();
                    if (!TextUtils.isEmpty(comment)) {
                        //display emoji
                        try {
                            // Percent-encoded text is decoded, with '+' becoming a space:
                            // "Hi%21+there" gives "Hi! there". A malformed escape such as a lone
                            // "%" raises IllegalArgumentException, and the raw text is shown.
                            comment = URLDecoder.decode(comment, UTF_8);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        viewHolder.textviewComment.setText(comment);
                    }

                    // The cache is looked up by the author MD5, not by the uid read above.
                    NetworkUserView.UserDetailsResponse response = dataHashMap.get(message.getAuthorMd5());
                    if (response != null) {
                        viewHolder.textviewUsername.setText(response.getName());

                        ImageViewAware imageViewAware = new ImageViewAware(viewHolder.imageviewAvatar, false);
                        imageLoader.displayImage(Utility.getProfileImageUrl(response.getImage(),dimension,dimension),
                                imageViewAware);
                        // The uid tags let the shared click listener tell which user was tapped;
                        // the keyed tag on the row is separate from the ViewHolder tag and does
                        // not replace it.
                        viewHolder.textviewUsername.setTag(response.getUid());
                        viewHolder.imageviewAvatar.setTag(response.getUid());
                        convertView.setTag(R.string.key_userid, response.getUid());
                        String time = message.getCreatedAt();
                        if (!TextUtils.isEmpty(time)) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                // The pattern matches 'Z' as a literal, so the zone is never read
                                // from the string; setting UTC here is what makes the parsed
                                // instant UTC.
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                                SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                Date date = sdf.parse(time);

                                String newDateStr = postFormater.format(date);

                                // If parsing fails, timeValue stays empty and the time text is
                                // blanked.
                                timeValue = TimeAgo.DateDifferenceWithoutAgo(date.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        viewHolder.textviewTime.setText(timeValue);
                        convertView.setTag(R.string.key, message.getId());

                        viewHolder.imageviewAvatar.setVisibility(View.VISIBLE);
                        viewHolder.textviewUsername.setVisibility(View.VISIBLE);
                        viewHolder.textviewTime.setVisibility(View.VISIBLE);
                    } else {
                        // user details empty so fetch..
                        networkUserView.fetchDetails(convertView,this,message.getAuthorMd5(),
                                uid,viewHolder.textviewUsername,viewHolder.imageviewAvatar);

                        viewHolder.imageviewAvatar.setVisibility(View.INVISIBLE);
                        viewHolder.imageViewVerified.setVisibility(View.INVISIBLE);
                        viewHolder.textviewUsername.setVisibility(View.INVISIBLE);
                        viewHolder.textviewTime.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * A clickable span with its underline removed; a click shows a toast with the stored position.
     */
    public class UsernameSpan extends ClickableSpan {
        int pos;

        public UsernameSpan(int position) {
            pos = position;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // set to false to remove underline
        }

        @Override
        public void onClick(View widget) {
            Toast.makeText(mContext, "Position " + pos + " clicked!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A repeated hash replaces the earlier details; notifyDataSetChanged makes every visible row
     * rebind against the cache.
     */
    public void addItemToList(String md5, NetworkUserView.UserDetailsResponse detailsResponse){
        dataHashMap.put(md5,detailsResponse);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public ImageView imageviewAvatar, imageViewVerified;
        public TextView textviewUsername;
        public TextView textviewComment;
        public TextView textviewTime;
    }

    /**
     * Empties the shared list in place without notifying, so the view updates only on the next
     * refresh.
     */
    public void clearData() {
        mCommentArrayList.clear();
    }

    /**
     * Replaces the list reference without notifying.
     */
    public void setData(ArrayList<Message> list, boolean need2Clear) {
        mCommentArrayList = list;
    }
}
