/*
 * Shows inbox conversation rows, each with a title, the latest message and one or two avatars,
 * filled from user details cached per conversation md5. getView looks up that cache. On a miss it
 * asks networkUserView to fetch details for the conversation's uids, passing this adapter and the
 * md5, and leaves the row blank with key_cardloaded cleared. addItemToList stores details under a
 * key and redraws. setData swaps in a new conversation list and reorders any cached user arrays to
 * follow each conversation's user order. Each row carries tags for code that reads the row view:
 * the conversation, the title, the details and a loaded flag.
 */
package com.evrerio.wishbone.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.evrerio.wishbone.entity.ConversationEntity;
import com.evrerio.wishbone.entity.InboxMsgResponse;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.networkhandlers.DMNetworkUserView;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxListAdapter extends BaseAdapter{
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    /**
     * Held by reference: setData replaces it, and getCount, getItem and getView read it directly.
     */
    private ArrayList<ConversationEntity.Conversations> mConversations;
    /**
     * Search endpoint built from the base URL. The fetch on a cache miss in getView uses this
     * field.
     */
    private  String url;
    private InboxMsgResponse inboxMsgResponse;

    private final String TAG = "InboxListAdapter";
    /**
     * Cache of user details, keyed by conversation md5 in getView and updateNewchanges. Entries
     * are rewritten when setData reorders them.
     */
    private HashMap<String,DMNetworkUserView.UserDetailsResponse> dataHashMap=new HashMap();
    /**
     * Resource string used as a prefix: a last message starting with it is shown as a card post.
     */
    private  String globlecardID;
    private String redirectionConversationID;
    private DMNetworkUserView networkUserView=new DMNetworkUserView();
    private int dimension60;
    private int dimension40;
    /**
     * Resource string that separates a conversation user id into parts; the part after it is the
     * uid matched against fetched details.
     */
    private String globleuserID;
    public InboxListAdapter(Context context, ArrayList<ConversationEntity.Conversations> conversations) {
        // Pixel sizes for the single large avatar and the two smaller group avatars, passed to
        // Utility.getProfileImageUrl with each image URL.
        dimension60=Utility.dpToPixel(60,context.getResources());
        dimension40=Utility.dpToPixel(40,context.getResources());
        mConversations=conversations;
        imageLoader = VolleyManager.getInstance().getImageLoader(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.globlecardID=context.getString(R.string.global_card_id);
        globleuserID=context.getString(R.string.global_user_id);
        url= WishboneConstants.NetworkURLs.BASE_URLS+"/user/search";
        redirectionConversationID=redirectionConversationID;
    }

    /**
     * Replaces the list and reorders the cached details, but does not call notifyDataSetChanged
     * itself.
     */
    public void setData(ArrayList<ConversationEntity.Conversations> conversations) {
        mConversations=conversations;
        updateNewchanges();
    }

    /**
     * For each conversation that already has cached details, rebuilds its data array in the order
     * of the conversation's users. Conversations without cached details, data or users are left
     * alone.
     */
    private void updateNewchanges() {
        for (int i = 0; i < mConversations.size(); i++) {
            ConversationEntity.Conversation conversation = mConversations.get(i).getConversation();
            DMNetworkUserView.UserDetailsResponse userDetailsResponse = dataHashMap.get((conversation.getConversation_md5()));
            if(userDetailsResponse != null&&userDetailsResponse.getData()!=null&&conversation.getConversation_users()!=null){
                // Indexes the details by user id, so each conversation user can be matched with a
                // single lookup.
                HashMap<String ,DMNetworkUserView.UserDetailsResponse.Data> latestUserHasmap=new HashMap<>();
                for(int j=0;j<userDetailsResponse.getData().length;j++)
                {
                    latestUserHasmap.put(userDetailsResponse.getData()[j].getUser_id(),userDetailsResponse.getData()[j]);
                }
                ArrayList<DMNetworkUserView.UserDetailsResponse.Data> dataArrayList=new ArrayList<>();
                for(int j=0;j<conversation.getConversation_users().size();j++)
                {
                    // The part after globleuserID is taken as the uid. An id made of that prefix
                    // followed by 42 splits into an empty string and 42, and index 1 picks 42.
                    // split treats globleuserID as a regular expression.
                    String uid =conversation.getConversation_users().get(j).getUser_id().split(globleuserID)[1];
                    if(!(uid==null||uid.isEmpty()))
                    {
                        // Users with no fetched details are dropped, so the rewritten array
                        // follows the conversation's user order and may be shorter than before.
                        if(latestUserHasmap.get(uid)!=null)
                        {
                            dataArrayList.add(latestUserHasmap.get(uid));
                        }
                    }
                }
                DMNetworkUserView.UserDetailsResponse.Data [] data=new DMNetworkUserView.UserDetailsResponse.Data[dataArrayList.size()];
                dataArrayList.toArray(data);
                // The same response object is updated and stored again, so a row tag already
                // holding it sees the new order.
                userDetailsResponse.setData(data);
                dataHashMap.put(conversation.getConversation_md5(), userDetailsResponse);
            }
        }
    }

    /**
     * Stores details under the given key and redraws. getView finds them only when the key equals
     * the conversation md5.
     */
    public void addItemToList(String cardID,DMNetworkUserView.UserDetailsResponse userDetailsResponse){
        dataHashMap.put(cardID, userDetailsResponse);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mConversations.size();
    }

    @Override
    public Object getItem(int i) {
        return mConversations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View convertView = view;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_inbox, null);
            holder = new ViewHolder();
            holder.txtProfileName = (TextView) convertView.findViewById(R.id.profileName);
            holder.lastMessage = (TextView) convertView.findViewById(R.id.username);
            holder.msgIndicator = (RelativeLayout) convertView.findViewById(R.id.msgIndicator);
            holder.roundedImageView = (ImageView) convertView.findViewById(R.id.profilePhoto);
            holder.roundedImageView2 = (ImageView) convertView.findViewById(R.id.profilePhoto2);
            holder.roundedImageView1 = (ImageView) convertView.findViewById(R.id.profilePhotoone);
            holder.imgIndicator=(ImageView)convertView.findViewById(R.id.imgIndicataor);
            holder.imageViewVerified = (ImageView) convertView.findViewById(R.id.iv_verified);
            convertView.setTag(R.string.tag_id, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.tag_id);
        }
        // The two group avatars of a recycled row are cleared before rebinding.
        holder.roundedImageView.setImageBitmap(null);
        holder.roundedImageView2.setImageBitmap(null);

        final ConversationEntity.Conversations conversations = mConversations.get(i);
        if (conversations != null) {
            ConversationEntity.Conversation conversation = conversations.getConversation();
            if (conversation != null) {
                // Conversations without users skip all the binding below except the final
                // conversation tag.
                if (conversation.getConversation_users() != null && conversation.getConversation_users().size() > 0) {
                    // The unread indicator shows only for conversations not marked read.
                    if(conversation.isRead())
                    {
                        holder.imgIndicator.setVisibility(View.GONE);
                    }
                    else {
                        holder.imgIndicator.setVisibility(View.VISIBLE);
                    }
                    holder.txtProfileName.setText("");
                    holder.lastMessage.setText("");
                    holder.imageViewVerified.setVisibility(View.GONE);
                    holder.roundedImageView.setVisibility(View.INVISIBLE);
                    holder.roundedImageView2.setVisibility(View.INVISIBLE);
                    holder.roundedImageView1.setVisibility(View.INVISIBLE);
                    DMNetworkUserView.UserDetailsResponse userDetailsResponse = dataHashMap.get((conversations.getConversation().getConversation_md5()));
                    if (userDetailsResponse != null)// found details for that user
                    {
                        // When the conversation has no name, the title defaults to the first
                        // user's username.
                        String username="";
                        if(userDetailsResponse.getData() !=null&&userDetailsResponse.getData().length!=0&&userDetailsResponse.getData()[0]!=null)
                        {
                            username=userDetailsResponse.getData()[0].getUsername();
                        }
                        // The preview comes from the first conversation user's last message.
                        String userid = conversation.getConversation_users().get(0).getUser_id();

                        String lastMessage = null;
                        // The message is shown only when a signed-in uid exists and the first user
                        // is either that uid or absent from the block list. Otherwise the preview
                        // stays empty.
                        if (!TextUtils.isEmpty(Utility.getUID()) && !TextUtils.isEmpty(userid)) {
                            if (userid.equals(Utility.getUID()) ||!BlackListHandler.getInstance().containsUid(userid)) {
                                lastMessage = conversation.getConversation_users().get(0).getLast_message();
                            }
                        }
                        // A message starting with the global card id is a card post. It is
                        // replaced by a fixed label before decoding.
                        if (lastMessage!=null && lastMessage.startsWith(globlecardID))
                            lastMessage = "Posted a new card";
                        if (lastMessage != null) {
                            try {
                                // Stored text is URL-encoded. A malformed escape such as a lone %
                                // throws IllegalArgumentException, which is caught, so the
                                // undecoded text is shown.
                                lastMessage = URLDecoder.decode(lastMessage, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }

                        holder.lastMessage.setText(lastMessage ==null?"":lastMessage);
                        String url="";

                        if(userDetailsResponse.getData() !=null&&userDetailsResponse.getData().length!=0&&userDetailsResponse.getData()[0]!=null)
                        {
                            url=userDetailsResponse.getData()[0].getProfile_picture_url();
                        }
                        // The single 60dp avatar is always requested for the first user, even when
                        // it is hidden below for larger groups.
                        ImageViewAware imageAware1 = new ImageViewAware(holder.roundedImageView1, false);
                        imageLoader.displayImage(Utility.getProfileImageUrl(url,dimension60,dimension60), imageAware1);
                        // With three or more users the generated title lists two usernames plus a
                        // count of the rest. With 5 users numberLeft is 3, giving "a, b +3
                        // Friends"; with 3 users it ends "+1 Friend". One or two users show only
                        // the first username and the single large avatar.
                        if(userDetailsResponse.getData()!=null&&userDetailsResponse.getData().length>=3) {
                            username=username+", "+userDetailsResponse.getData()[1].getUsername();
                            int numberLeft=userDetailsResponse.getData().length-2;
                            String extraUser=numberLeft==1?"+1 Friend":"+"+numberLeft+" Friends";
                            username=username+" "+extraUser;
                            ImageViewAware imageAware = new ImageViewAware(holder.roundedImageView, false);
                            imageLoader.displayImage(Utility.getProfileImageUrl(userDetailsResponse.getData()[0].getProfile_picture_url(),dimension40,dimension40), imageAware);
                            ImageViewAware imageAware2 = new ImageViewAware(holder.roundedImageView2, false);
                            imageLoader.displayImage(Utility.getProfileImageUrl(userDetailsResponse.getData()[1].getProfile_picture_url(),dimension40,dimension40), imageAware2);
                            holder.roundedImageView.setVisibility(View.VISIBLE);
                            holder.roundedImageView2.setVisibility(View.VISIBLE);
                            holder.roundedImageView1.setVisibility(View.GONE);


                        }
                        else{
                            holder.roundedImageView.setVisibility(View.GONE);
                            holder.roundedImageView2.setVisibility(View.GONE);
                            holder.roundedImageView1.setVisibility(View.VISIBLE);
                        }

                        // A non-empty conversation name takes precedence over the generated
                        // usernames. It is URL-decoded the same way as the message and falls back
                        // to the raw name on a decoding error.
                        if ((conversation.getName() != null)&&(!conversation.getName().isEmpty())) {


                            String name=conversation.getName();
                            try {
                                name = URLDecoder.decode(conversation.getName(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            holder.txtProfileName.setText(name);
                            convertView.setTag(R.string.key_username,name);
                        } else {
                            holder.txtProfileName.setText( username );
                            convertView.setTag(R.string.key_username, username);
                        }
                        // key_details holds the response used for this row. key_cardloaded is
                        // "true" only when details were found; the miss branch resets it to null.
                        convertView.setTag(R.string.key_details,userDetailsResponse);
                        convertView.setTag(R.string.key_cardloaded,"true");
                    }
                    else{
                        //make a call to get the details of user
                        DMNetworkUserView.UserRequest userRequest=new DMNetworkUserView.UserRequest();
                        // Each bind of a conversation whose details are not cached sends a fetch
                        // with the conversation's uids, the search URL field, the md5 and this
                        // adapter.
                        userRequest.setUid(conversations.getConversation().getUids());
                        networkUserView.fetchUserDetails(url,userRequest,conversations.getConversation().getConversation_md5(),this,null);
                        holder.txtProfileName.setText("");
                        holder.lastMessage.setText("");
                        holder.imageViewVerified.setVisibility(View.INVISIBLE);
                        holder.roundedImageView.setVisibility(View.INVISIBLE);
                        holder.roundedImageView2.setVisibility(View.INVISIBLE);
                        holder.roundedImageView1.setVisibility(View.INVISIBLE);
                        convertView.setTag(R.string.key_cardloaded,null);
                    }
                }
            }
        }
        // Tags the row with its conversation, or null when the list entry is null.
        convertView.setTag(R.string.key, conversations == null ? null : conversations.getConversation());
        return convertView;
    }

    /**
     * Clears the three views, then sends a GET with a hash header. On status "1" it shows the name
     * in both text views, loads the image if the URL is non-empty, and tags the image, the
     * username view and the row with the uid. Any other status, a network error (the error
     * listener does nothing) or a JSON exception leaves the views cleared.
     */
    private void fetchUserDetails(final View view, String url, final TextView textViewUsername, final TextView textViewName, final ImageView imageView) {
        textViewUsername.setText("");
        textViewName.setText("");
        imageView.setImageBitmap(null);
        HeaderJsonObjRequest jsObjRequest = new HeaderJsonObjRequest(
                Request.Method.GET,
                url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null && response.has("status") && (response.getString("status") != null)) {
                                if (response.getString("status").equals("1")) {
                                    // getString throws JSONException when a key is missing, so an
                                    // absent name, image or uid stops the remaining steps. The
                                    // exception is only printed.
                                    String name = response.getString("name");
                                    textViewUsername.setText( ""+name );
                                    textViewName.setText( ""+name );
                                    ImageViewAware imageAware = new ImageViewAware(imageView, false);
                                    String imageUrl = response.getString("image");
                                    if(!TextUtils.isEmpty(imageUrl)) {
                                        VolleyManager.getInstance().getImageLoader(WishboneApplicaiton.getContxt()).displayImage(imageUrl, imageAware);
                                    }
                                    String uid = response.getString("uid");
                                    if(!TextUtils.isEmpty(uid))
                                    {
                                        imageView.setTag(uid);
                                        textViewUsername.setTag(uid);
                                        view.setTag(R.string.key_userid, uid);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("hash", Utility.generateHash(url, "", ""));
                return headers;
            }
        };
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsObjRequest, true);
    }

    /**
     * Cached child views of one inflated row, stored under R.string.tag_id so recycled rows skip
     * the findViewById lookups.
     */
    static class ViewHolder {
        ImageView roundedImageView, roundedImageView2, roundedImageView1,imgIndicator;
        TextView txtProfileName;
        TextView lastMessage;
        RelativeLayout msgIndicator;
        ImageView imageViewVerified;
    }
}
