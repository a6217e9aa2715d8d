/*
 * Binds a chat conversation to a list, where each row is either a plain text message or a
 * two-image voting card. A message whose text starts with the global card id prefix is a card: its
 * full text is the key into cachemap, which holds the card's ChatResponse. When no entry is cached
 * yet, getView asks PullChatCard, which was given this adapter, for the details and draws an empty
 * placeholder; addItem stores a response and redraws the list. A tap on a card image updates the
 * cached ChatResponse in place, redraws, and sends a PUT request through sendvote and
 * sendVotesToServer. When misSubscribed is 0, card images are blurred, voting taps are ignored and
 * most waiting texts are hidden.
 */
package com.evrerio.wishbone.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.commit451.nativestackblur.NativeStackBlur;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrerio.scimo.Model.Responses.Messaging.Message;
import com.evrerio.wishbone.entity.BulkVoteModel;
import com.evrerio.wishbone.entity.ChatResponse;
import com.evrerio.wishbone.networkhandlers.DMNetworkUserView;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.PullChatCard;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for one conversation. getCount and getItem read mCommentList directly, and card
 * rows also depend on cachemap, misSubscribed and userDetailsResponse, so a change to any of these
 * shows only after notifyDataSetChanged.
 */
public class ChatAdapter extends BaseAdapter{

    private Context mContext;

    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    private List<Message> mCommentList ;
    /**
     * List of user records. getUsername and getProfilepic search it to draw the name and picture
     * of the author of a text message.
     */
    private DMNetworkUserView.UserDetailsResponse userDetailsResponse;
    /**
     * Pixel value of 20dp. It is used with its half to work out the size of voter thumbnails, in
     * getView and in setGridAdapter.
     */
    int twentyDP;
    /**
     * myuserID holds the bare user id, without the prefix, and is compared with author ids after
     * the prefix is cut off. globlerCardId is the prefix that marks a message as a card.
     * defaulturl is the fallback creator picture. globlerUserId is the prefix carried by author
     * ids.
     */
    private String myuserID,globlerCardId,defaulturl,globlerUserId;
    int textcolorwhite, textcolorblack;
    /**
     * Pixel value of 5dp, used for the padding between text bubbles.
     */
    private int fivedp;
    /**
     * Pixel sizes for 40dp and 50dp, passed to Utility.getProfileImageUrl so that profile pictures
     * are requested at the size they are drawn.
     */
    private int dimension40,dimension50;
    /**
     * 0 means the card images are blurred, the blur notice shows, image taps do nothing and most
     * waiting texts are hidden; any other value unlocks the card.
     */
    private int misSubscribed;

    /**
     * color_winner tints the overlay of the image that both users of a two-person card chose;
     * color_layer is the neutral overlay used in every other state.
     */
    private int color_winner,color_layer;
    /**
     * Fetches the details of cards that are not yet in cachemap; it is built with a reference to
     * this adapter.
     */
    private  PullChatCard pullChatCard;
    /**
     * Shared listener for profile pictures, names, and the samecard and newcard buttons. It tells
     * rows apart only by the tag set on the view it receives.
     */
    private  View.OnClickListener mOnClickListener;
    private int fortyDp;
    /**
     * Card details keyed by the full message text of the card. getView reads this map and the vote
     * handlers write to it.
     */
    private HashMap<String,ChatResponse> cachemap=new HashMap<String, ChatResponse>();

    /**
     * Returns the live map, not a copy, so changes a caller makes show on the next redraw.
     */
    public  HashMap<String,ChatResponse> getCachemap()
    {
        return cachemap;
    }
    /**
     * Replaces the whole cache without a redraw. While it is null, addItem silently drops new
     * cards.
     */
    public void setCachemap(HashMap<String,ChatResponse> cachemap)
    {
        this.cachemap=cachemap;
    }
    /**
     * Does all resource and unit conversions once, here, so that getView only reads fields. The
     * list is kept by reference, so changes made by the caller show after the next
     * notifyDataSetChanged.
     */
    public ChatAdapter(Context context, List<Message> commentList , View.OnClickListener onClickListener,DMNetworkUserView.UserDetailsResponse userDetailsResponse,int misSubscribed) {
        mContext          = context;
        layoutInflater    = (LayoutInflater) context.  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader       = VolleyManager.getInstance().getImageLoader(context);
        this.userDetailsResponse=userDetailsResponse;
        mCommentList      = commentList;
        mOnClickListener=onClickListener;
        // Read once; the position helpers further down call Utility.getUID again on every use
        // instead of reading this field.
        myuserID= Utility.getUID();
        imageLoader = VolleyManager.getInstance().getImageLoader(mContext);
        // The fetcher gets this adapter, so fetched cards can be delivered back through addItem.
        pullChatCard= new PullChatCard(this);
        this.misSubscribed=misSubscribed;
        color_winner= mContext.getResources().getColor(R.color.mainwithopacity);
        color_layer= mContext.getResources().getColor(R.color.layer);
        defaulturl=mContext.getString(R.string.default_url);
        fortyDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
        globlerCardId=mContext.getString(R.string.global_card_id);
        globlerUserId=mContext.getString(R.string.global_user_id);
        twentyDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        fivedp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
        textcolorwhite=mContext.getResources().getColor(android.R.color.white);
        textcolorblack=mContext.getResources().getColor(R.color.font_chatmessage_black);
        dimension40=Utility.dpToPixel(40,mContext.getResources());
        dimension50=Utility.dpToPixel(50,mContext.getResources());
    }

    /**
     * Returns the current value; the click handlers and image callbacks read the field when they
     * run, not when the row was bound.
     */
    public int getMisSubscribed() {
        return misSubscribed;
    }

    /**
     * Does not redraw. Rows already on screen keep their blur and visibility state until the
     * caller calls notifyDataSetChanged, but taps see the new value at once.
     */
    public void setMisSubscribed(int misSubscribed) {
        this.misSubscribed = misSubscribed;
    }

    /**
     * Returns "" when the id is null or empty or when no user data is loaded. Otherwise it cuts
     * the global user prefix off, so an author id of prefix plus 42 is matched as 42, then scans
     * the users in order and returns the picture URL of the first one whose id matches, or "" when
     * none does.
     */
    private String getProfilepic(String userid)
    {
        String profile="";
        if(userid==null || userid.isEmpty())
        {
            return     profile;
        }
        if(userDetailsResponse==null || userDetailsResponse.getData()==null || userDetailsResponse.getData().length==0)
        {
            return profile;
        }
        String checkid=userid;
        // split takes a regular expression, so the prefix from resources is used as a pattern;
        // index 1 is the text after its first occurrence.
        boolean  isids= userid.startsWith(mContext.getString(R.string.global_user_id));
        if(isids)
        {
            String []id=checkid.split(mContext.getString(R.string.global_user_id));
            checkid=id[1];
        }
        for(int i=0;i<userDetailsResponse.getData().length;i++)
        {
            if(checkid.equals(userDetailsResponse.getData()[i].getUser_id()))
            {
                return userDetailsResponse.getData()[i].getProfile_picture_url();
            }
        }
        return  profile;
    }

    /**
     * Same lookup as getProfilepic, returning the username instead of the picture. It returns ""
     * for empty input, missing data or an id with no match.
     */
    private String getUsername(String userid)
    {
        String username="";
        if(userid==null || userid.isEmpty())
        {
            return     username;
        }
        if(userDetailsResponse==null || userDetailsResponse.getData()==null || userDetailsResponse.getData().length==0)
        {
            return username;
        }
        String checkid=userid;
        boolean  isids= userid.startsWith(mContext.getString(R.string.global_user_id));
        if(isids)
        {
            String []id=checkid.split(mContext.getString(R.string.global_user_id));
            checkid=id[1];
        }
        for(int i=0;i<userDetailsResponse.getData().length;i++)
        {
            if(checkid.equals(userDetailsResponse.getData()[i].getUser_id()))
            {
                return userDetailsResponse.getData()[i].getUsername();
            }
        }
        return  username;
    }
    /**
     * put replaces any entry already stored for the same card id. The redraw then lets getView
     * find the card and switch the row from placeholder to full card.
     */
    public void addItem(String cardid,ChatResponse chatResponse) {
        if(cachemap==null)
        {
            return;
        }
        cachemap.put(cardid,chatResponse);
        notifyDataSetChanged();
    }
    /**
     * Swaps the backing list without a redraw; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<Message> commentList ) {
        mCommentList      = commentList;
    }
    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int i) {
        return mCommentList.get(i);
    }

    /**
     * Scans the involved users in order and returns the image of the first one whose auth token
     * equals the given string, or null when none matches. The vote handlers pass myuserID here.
     */
    public  String  getUrlFromInvolvedUsers(ChatResponse chatResponse, String authtoken)
    {
        String url=null;
        for (int i=0;i< chatResponse.getPost_data().getInvolved_users().length;i++)
        {
            if (chatResponse.getPost_data().getInvolved_users()[i].getAuth_token().equals(authtoken)) {
                url = chatResponse.getPost_data().getInvolved_users()[i].getImage();
                break;
            }
        }
        return url;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View myView=view;
        final ViewHolder holder;
        if(view==null)
        {
            // Every view lookup is done only when a fresh row is inflated; recycled rows take them
            // from the holder stored in the tag.
            myView= layoutInflater.inflate(R.layout.item_chatothers,null);
            holder=new ViewHolder();
            holder.profilepic=(ImageView)myView.findViewById(R.id.profilePic);
            holder.profilepicmine=(ImageView)myView.findViewById(R.id.profilepicmine);
            holder.image1=(ImageView)myView.findViewById(R.id.imagechat1);
            holder.image2=(ImageView)myView.findViewById(R.id.imagechat2);
            holder.question=(TextView) myView.findViewById(R.id.question);
            holder.samecard=(View)myView.findViewById(R.id.samecard);
            holder.waitingfor=(TextView) myView.findViewById(R.id.waitingfor);
            holder.newcard=(View)myView.findViewById(R.id.newcard);

            //vote to votes tick layout
            holder.overlay2=  myView.findViewById(R.id.overlaychat2);
            holder.overlay1=  myView.findViewById(R.id.overlaychat1);
            holder.tick1=myView.findViewById(R.id.tickchat1);
            holder.tick2=myView.findViewById(R.id.tickchat2);
            holder.blurmsg=(TextView) myView.findViewById(R.id.blur_textmsg);
            //profile votes layout
            holder.imagechat1user1=(ImageView)myView.findViewById(R.id.profilepicchat1user1);
            holder.imagechat1user2=(ImageView)myView.findViewById(R.id.profilepicchat1user2);
            holder.imagechat2user1=(ImageView)myView.findViewById(R.id.profilepicchat2user1);
            holder.imagechat2user2=(ImageView)myView.findViewById(R.id.profilepicchat2user2);
            holder.pnluserProfile1=(LinearLayout) myView.findViewById(R.id.PnluserProfile1);
            holder.pnluserProfile2=(LinearLayout) myView.findViewById(R.id.PnluserProfile2);
            holder.image2=(ImageView)myView.findViewById(R.id.imagechat2);
            holder.panelmessage=(LinearLayout)myView.findViewById(R.id.panelmessage);
            holder.grid1=(GridView) myView.findViewById(R.id.grid1);
            holder.grid2=(GridView) myView.findViewById(R.id.grid2);
            holder.relativeLayoutCard=(RelativeLayout)myView.findViewById(R.id.pnlCard);
            holder.relativeLayoutText=(RelativeLayout)myView.findViewById(R.id.pnlMessage);
            holder.nameTextView=(TextView)myView.findViewById(R.id.nameTextView);
            holder.mesageTextView=(TextView) myView.findViewById(R.id.mesageTextView);
            holder.textprofilePic=(ImageView)myView.findViewById(R.id.textprofilePic);
            holder.relativeLayoutpnlMyMessage=(RelativeLayout)myView.findViewById(R.id.pnlmyMessage);
            holder.relativeLayoutpnlOtherMessage=(RelativeLayout)myView.findViewById(R.id.pnlotherMessage);
            holder.mymesageTextView=(TextView) myView.findViewById(R.id.mymesageTextView);
            // Stores the holder so that later binds of this recycled view skip the findViewById
            // calls.
            myView.setTag(holder);
        }
        else{
            holder=(ViewHolder) myView.getTag();
        }
        // The card test and the cache key both use the raw message text, so only a message whose
        // text starts exactly with the card prefix is a card.
        boolean shoudsetcard=mCommentList.get(position).getMessage().startsWith(globlerCardId);
        if(shoudsetcard)
        {
            //Card view.

            ChatResponse chatResponse=cachemap.get(mCommentList.get(position).getMessage());
            holder.relativeLayoutText.setVisibility(View.GONE);
            holder.relativeLayoutCard.setVisibility(View.VISIBLE);
            ImageView userprofile;
            // Author ids are expected in the form prefix plus user id. Index 1 of the split is
            // compared with myuserID to decide the side the card is drawn on.
            boolean isitmycard=myuserID.equals(mCommentList.get(position).getAuthorId().split(mContext.getString(R.string.global_user_id))[1]);
            // Own cards put the picture on the right and anchor the message panel to its left;
            // other users' cards do the reverse.
            if(isitmycard)
            {
                userprofile=holder.profilepicmine;
                holder.profilepicmine.setVisibility(View.VISIBLE);
                holder.profilepic.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.panelmessage.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, R.id.profilepicmine);
                // Overwrites the opposite rule's anchor, so a recycled row does not keep pointing
                // at the picture used by its previous binding.
                params.addRule(RelativeLayout.RIGHT_OF, -1);
                holder.panelmessage.setLayoutParams(params);

            }
            else{
                userprofile=holder.profilepic;
                holder.profilepic.setVisibility(View.VISIBLE);
                holder.profilepicmine.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.panelmessage.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, R.id.profilePic);
                params.addRule(RelativeLayout.LEFT_OF, -1);
                holder.panelmessage.setLayoutParams(params);
            }
            // Full card binding. Everything below reads the cached ChatResponse and expects post
            // data with two images at indexes 0 and 1.
            if(  chatResponse!=null) {
                // The creator's auth token goes in the tag so that the shared listener knows whose
                // profile was tapped.
                userprofile.setTag(chatResponse.getPost_data().getCreator().getAuth_token());
                userprofile.setOnClickListener(mOnClickListener);
                ImageViewAware userviewaware=new ImageViewAware(userprofile);
                // Falls back to defaulturl when the creator image is null or empty; otherwise it
                // asks for a 40dp square version.
                imageLoader.displayImage(chatResponse.getPost_data().getCreator().getImage()!=null && !TextUtils.isEmpty(chatResponse.getPost_data().getCreator().getImage()) ? Utility.getProfileImageUrl(chatResponse.getPost_data().getCreator().getImage(), dimension40, dimension40) : defaulturl, userviewaware);
                holder.question.setText(chatResponse.getPost_data().getLabel());
                // Hidden here; the voting branches below show it again with the right text.
                holder.waitingfor.setVisibility(View.INVISIBLE);

                ImageViewAware image1 = new ImageViewAware(holder.image1);
                // Clears the old bitmap first, so a recycled row does not flash the previous
                // card's image while the new one loads.
                image1.setImageBitmap(null);
                imageLoader.displayImage(chatResponse.getPost_data().getImage()[0].getImage_link(), image1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // misSubscribed is read when the load finishes, not when the row was
                        // bound. Without a subscription the bitmap is blurred with radius 25
                        // before it is shown.
                        if (misSubscribed == 0) {
                            Bitmap bmp = NativeStackBlur.process(bitmap, 25);
                            ((ImageView) view).setImageBitmap(bmp);

                        } else {
                            ((ImageView) view).setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // The blur notice follows the same subscription test as the image blur.
                if (misSubscribed == 0) {
                    holder.blurmsg.setVisibility(View.VISIBLE);
                } else {
                    holder.blurmsg.setVisibility(View.GONE);
                }
                ImageViewAware image2 = new ImageViewAware(holder.image2);
                image2.setImageBitmap(null);
                // Mirrors the first image's load, for image index 1.
                imageLoader.displayImage(chatResponse.getPost_data().getImage()[1].getImage_link(), image2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (misSubscribed == 0) {
                            Bitmap bmp = NativeStackBlur.process(bitmap, 25);
                            ((ImageView) view).setImageBitmap(bmp);

                        } else {
                            ((ImageView) view).setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // The listener finds the card through samecard's tag; newcard keeps whatever tag
                // it already had.
                holder.samecard.setOnClickListener(mOnClickListener);
                holder.newcard.setOnClickListener(mOnClickListener);
                holder.samecard.setTag(chatResponse);

                // The card key is stored on the view, not captured, so a tap on a recycled row
                // looks up the card that row currently shows.
                holder.image1.setTag(R.string.key, mCommentList.get(position).getMessage());
                holder.image1.setOnClickListener(
                        new View.OnClickListener() {
                            // Ignored without a subscription, and ignored once the current user
                            // has voted, so each card takes at most one local vote. The cached
                            // object is changed in place, the list is redrawn, analytics events
                            // are recorded, and then one vote is sent.
                            @Override
                            public void onClick(View v) {
                                String key = (String) v.getTag(R.string.key);
                                if (misSubscribed == 0) {
                                    return;
                                }
                                if (key != null) {
                                    ChatResponse chatResponse = cachemap.get(key);
                                    if (!chatResponse.getUserVotedInfo().isCurrentUserVoted()) {
                                        // The image's voted list grows by one entry and is written
                                        // back as an array, so getvotedUsercount rises by one.
                                        ArrayList<String> votedusers = chatResponse.getPost_data().getImage()[0].getVotedUsers();
                                        votedusers.add(chatResponse.getPost_data().getImage()[0].getImage_id());
                                        String[] str = new String[votedusers.size()];
                                        votedusers.toArray(str);
                                        chatResponse.getPost_data().getImage()[0].setVotedUsers(str);
                                        // Total votes go up by one, for example from 3 to 4.
                                        int totalvotes = chatResponse.getPost_data().getTotal_votes();
                                        ++totalvotes;
                                        chatResponse.getPost_data().setTotal_votes(totalvotes);

                                        //updating  votes count on user profile
                                        ArrayList<String> profiles = chatResponse.getUserVotedInfo().getVotedUserUsrlMap().get(chatResponse.getPost_data().getImage()[0].getImage_id());
                                        if (profiles == null) {
                                            profiles = new ArrayList<>();
                                        }
                                        profiles.add(getUrlFromInvolvedUsers(chatResponse, myuserID));
                                        chatResponse.getUserVotedInfo().getVotedUserUsrlMap().put(chatResponse.getPost_data().getImage()[0].getImage_id(), profiles);
                                        // Records the chosen image on the current user's
                                        // involved-user entry, found through getcurrentUserPos.
                                        chatResponse.getPost_data().getInvolved_users()[getcurrentUserPos(chatResponse)].setVoted_image_id(chatResponse.getPost_data().getImage()[0].getImage_id());

                                        // Voted position 0 selects tick1 and the first-image
                                        // layouts on the next bind.
                                        chatResponse.getUserVotedInfo().setCurrentUserVoted(true);
                                        chatResponse.getUserVotedInfo().setCurrentUserVotedpos(0);

                                        // Puts the changed object back and redraws before the
                                        // request is sent, so the vote shows right away whatever
                                        // the server answers.
                                        cachemap.put(key, chatResponse);
                                        notifyDataSetChanged();
                                        Utility.sendFlurryEvents("Number of Votes on Private Cards");
                                        Utility.sendGAEvent(mContext.getString(R.string.text_direct_messages), "Number of Votes on Private Cards");
                                        // One vote with image id, post id and a fixed feed type,
                                        // sent through sendvote.
                                        BulkVoteModel model = new BulkVoteModel();
                                        model.image_id = chatResponse.getPost_data().getImage()[0].getImage_id();
                                        model.post_id = chatResponse.getPost_data().getPost_id();
                                        model.feed_type = "direct_message";
                                        sendvote(model);
                                    }
                                }
                            }
                        });

                holder.image2.setTag(R.string.key, mCommentList.get(position).getMessage());
                // Same vote flow as the first image, with image index 1 and voted position 1.
                holder.image2.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String key = (String) v.getTag(R.string.key);
                                if (misSubscribed == 0) {
                                    return;
                                }
                                if (key != null) {
                                    ChatResponse chatResponse = cachemap.get(key);
                                    if (!chatResponse.getUserVotedInfo().isCurrentUserVoted()) {
                                        ArrayList<String> votedusers = chatResponse.getPost_data().getImage()[1].getVotedUsers();
                                        votedusers.add(chatResponse.getPost_data().getImage()[1].getImage_id());
                                        String[] str = new String[votedusers.size()];
                                        votedusers.toArray(str);
                                        chatResponse.getPost_data().getImage()[1].setVotedUsers(str);
                                        int totalvotes = chatResponse.getPost_data().getTotal_votes();
                                        ++totalvotes;
                                        chatResponse.getPost_data().setTotal_votes(totalvotes);

                                        //updating  votes count on user profile
                                        ArrayList<String> profiles = chatResponse.getUserVotedInfo().getVotedUserUsrlMap().get(chatResponse.getPost_data().getImage()[1].getImage_id());
                                        if (profiles == null) {
                                            profiles = new ArrayList<>();
                                        }
                                        profiles.add(getUrlFromInvolvedUsers(chatResponse, myuserID));
                                        chatResponse.getUserVotedInfo().getVotedUserUsrlMap().put(chatResponse.getPost_data().getImage()[1].getImage_id(), profiles);
                                        chatResponse.getPost_data().getInvolved_users()[getcurrentUserPos(chatResponse)].setVoted_image_id(chatResponse.getPost_data().getImage()[1].getImage_id());

                                        chatResponse.getUserVotedInfo().setCurrentUserVoted(true);
                                        chatResponse.getUserVotedInfo().setCurrentUserVotedpos(1);

                                        cachemap.put(key, chatResponse);
                                        notifyDataSetChanged();
                                        Utility.sendFlurryEvents("Number of Votes on Private Cards");
                                        Utility.sendGAEvent(mContext.getString(R.string.text_direct_messages), "Number of Votes on Private Cards");
                                        BulkVoteModel model = new BulkVoteModel();
                                        model.image_id = chatResponse.getPost_data().getImage()[1].getImage_id();
                                        model.post_id = chatResponse.getPost_data().getPost_id();
                                        model.feed_type = "direct_message";
                                        sendvote(model);
                                    }
                                }
                            }
                        });
                // Overlays start in the neutral colour on every bind; only the two-person
                // same-side branch sets the winner colour.
                holder.overlay1.setBackgroundColor(color_layer);
                holder.overlay2.setBackgroundColor(color_layer);

                // Group mode applies when the involved users are missing or there are more than
                // two. It shows tick marks, voter grids and a count of votes still pending. Two or
                // fewer users use the profile picture panels instead.
                if (chatResponse.getPost_data().getInvolved_users() == null || chatResponse.getPost_data().getInvolved_users().length > 2) {
                    holder.pnluserProfile1.setVisibility(View.GONE);
                    holder.pnluserProfile2.setVisibility(View.GONE);
                    // After the current user has voted, both images get their overlays and the
                    // results depend on how many votes exist.
                    if (chatResponse.getUserVotedInfo().isCurrentUserVoted()) {
                        holder.overlay1.setVisibility(View.VISIBLE);
                        holder.overlay2.setVisibility(View.VISIBLE);
                        holder.overlay1.setBackgroundColor(color_layer);
                        holder.overlay2.setBackgroundColor(color_layer);

                        // One vote or fewer means only the current user's vote is known. The tick
                        // goes on the image whose voter list is non-empty.
                        if (getvotedUsercount(chatResponse) <= 1) {
                            holder.grid1.setVisibility(View.GONE);
                            holder.grid2.setVisibility(View.GONE);
                            ArrayList<String> list = chatResponse.getUserVotedInfo().getVotedUserUsrlMap().get(chatResponse.getPost_data().getImage()[0].getImage_id());
                            if (list != null && list.size() > 0) {
                                holder.tick1.setVisibility(View.VISIBLE);
                                holder.tick2.setVisibility(View.GONE);
                            } else {
                                holder.tick1.setVisibility(View.GONE);
                                holder.tick2.setVisibility(View.VISIBLE);
                            }
                            // Pending count is involved users minus votes, for example 3 involved
                            // and 1 vote gives "Waiting for 2 people to vote". Missing involved
                            // users give 0.
                            int i = chatResponse.getPost_data().getInvolved_users() == null ? 0 : chatResponse.getPost_data().getInvolved_users().length - getvotedUsercount(chatResponse);

                            holder.waitingfor.setVisibility(View.VISIBLE);
                            String waitingForMessage;
                            if (i == 1) {
                                waitingForMessage = "Waiting for 1 person to vote";
                            } else {
                                waitingForMessage = "Waiting for " + i + " people to vote";
                            }

                            holder.waitingfor.setText(waitingForMessage);
                        } else {
                            // With more than one vote each image shows its voters in a grid. Both
                            // grids take their thumbnail size from image1's measured height.
                            holder.grid1.setVisibility(View.VISIBLE);
                            holder.grid2.setVisibility(View.VISIBLE);
                            setGridAdapter((ArrayList<String>) chatResponse.getUserVotedInfo().getVotedUserUsrlMap().get(chatResponse.getPost_data().getImage()[0].getImage_id()), holder.grid1, holder.image1);
                            setGridAdapter((ArrayList<String>) chatResponse.getUserVotedInfo().getVotedUserUsrlMap().get(chatResponse.getPost_data().getImage()[1].getImage_id()), holder.grid2, holder.image1);
                            // When everyone has voted, for example 4 involved and 4 votes, the
                            // count is 0 and the message is hidden.
                            int i = chatResponse.getPost_data().getInvolved_users() == null ? 0 : chatResponse.getPost_data().getInvolved_users().length - getvotedUsercount(chatResponse);

                            if (i == 0) {
                                holder.waitingfor.setVisibility(View.INVISIBLE);
                            } else {
                                holder.waitingfor.setVisibility(View.VISIBLE);

                                String waitingForMessage;
                                if (i == 1) {
                                    waitingForMessage = "Waiting for 1 person to vote";
                                } else {
                                    waitingForMessage = "Waiting for " + i + " people to vote";
                                }

                                holder.waitingfor.setText(waitingForMessage);
                                // Even with a pending count, the message stays hidden without a
                                // subscription.
                                if(misSubscribed!=0)
                                {
                                    holder.waitingfor.setVisibility(View.VISIBLE);
                                }
                                else{
                                    holder.waitingfor.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } else {
                        // Before the current user votes, no results show, only a prompt.
                        holder.overlay1.setVisibility(View.GONE);
                        holder.overlay2.setVisibility(View.GONE);
                        holder.grid1.setVisibility(View.GONE);
                        holder.grid2.setVisibility(View.GONE);
                        holder.waitingfor.setVisibility(View.VISIBLE);

                        // One is taken off for the current user, who has not voted. For example 4
                        // involved and 1 vote gives 4 - 1 - 1 = 2, so the text is "Still waiting
                        // for you and 2 people to vote". Missing involved users start at 1, giving
                        // "Still waiting for you to vote".
                        int i = chatResponse.getPost_data().getInvolved_users() == null ? 1 : chatResponse.getPost_data().getInvolved_users().length - getvotedUsercount(chatResponse);
                        --i;
                        String waitingForMessage;
                        if (i == 0) {
                            waitingForMessage = "Still waiting for you to vote";
                        } else {
                            if (i == 1) {
                                waitingForMessage = "Still waiting for you and 1 person to vote";
                            } else {
                                waitingForMessage = "Still waiting for you and " + i + " people to vote";
                            }
                        }
                        holder.waitingfor.setText(waitingForMessage);
                        if(misSubscribed!=0)
                        {
                            holder.waitingfor.setVisibility(View.VISIBLE);
                        }
                        else{
                            holder.waitingfor.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    //at most two users involved: show their profile pictures instead of the grids
                    holder.grid1.setVisibility(View.GONE);
                    holder.grid2.setVisibility(View.GONE);
                    holder.pnluserProfile1.setVisibility(View.VISIBLE);
                    holder.pnluserProfile2.setVisibility(View.VISIBLE);
                    // Uses the height measured in the last layout pass. For example a 330px image
                    // with twentyDP of 40px gives (330 - 60) / 5 = 54px square pictures.
                    int  wd=holder.image1.getMeasuredHeight();
                    int  imgwidth=(wd-(twentyDP+twentyDP/2))/5;
                    holder.imagechat2user1.getLayoutParams().height=imgwidth;
                    holder.imagechat2user1.getLayoutParams().width=imgwidth;

                    holder.imagechat2user2.getLayoutParams().height=imgwidth;
                    holder.imagechat2user2.getLayoutParams().width=imgwidth;

                    holder.imagechat1user2.getLayoutParams().height=imgwidth;
                    holder.imagechat1user2.getLayoutParams().width=imgwidth;

                    holder.imagechat1user1.getLayoutParams().height=imgwidth;
                    holder.imagechat1user1.getLayoutParams().width=imgwidth;

                    // Both users voted, so the waiting text goes away and the pictures show who
                    // chose what.
                    if (chatResponse.getUserVotedInfo().isAllarevoted()) {
                        // both voted
                        holder.waitingfor.setVisibility(View.INVISIBLE);
                        // Same choice: both pictures sit under the chosen image, whose overlay
                        // takes the winner colour while the other stays neutral.
                        if (chatResponse.getUserVotedInfo().isAllUserVotedonSameside()) {
                            //both voted same side.
                            holder.tick1.setVisibility(View.GONE);
                            holder.tick2.setVisibility(View.GONE);
                            holder.overlay1.setVisibility(View.VISIBLE);
                            holder.overlay2.setVisibility(View.VISIBLE);
                            ImageViewAware i1, i2;
                            // The other user's voted position decides the image: 0 uses the first
                            // image's picture slots, anything else uses the second's.
                            if (chatResponse.getUserVotedInfo().getOtherUserVotedpos() == 0) {
                                // userA and userB voted same cards
                                i1 = new ImageViewAware(holder.imagechat1user1);
                                i2 = new ImageViewAware(holder.imagechat1user2);

                                holder.imagechat1user1.setVisibility(View.VISIBLE);
                                holder.imagechat1user2.setVisibility(View.VISIBLE);
                                holder.overlay1.setBackgroundColor(color_winner);
                                holder.overlay2.setBackgroundColor(color_layer);

                                holder.imagechat2user1.setVisibility(View.GONE);
                                holder.imagechat2user2.setVisibility(View.GONE);
                                holder.pnluserProfile1.setVisibility(View.VISIBLE);
                                holder.pnluserProfile2.setVisibility(View.GONE);
                            } else {
                                // userA and userB voted same cards
                                holder.imagechat1user1.setVisibility(View.GONE);
                                holder.imagechat1user2.setVisibility(View.GONE);
                                holder.imagechat2user1.setVisibility(View.VISIBLE);
                                holder.imagechat2user2.setVisibility(View.VISIBLE);
                                holder.overlay2.setBackgroundColor(color_winner);
                                holder.overlay1.setBackgroundColor(color_layer);

                                i1 = new ImageViewAware(holder.imagechat2user1);
                                i2 = new ImageViewAware(holder.imagechat2user2);
                                holder.pnluserProfile2.setVisibility(View.VISIBLE);
                                holder.pnluserProfile1.setVisibility(View.GONE);
                            }
                            // Involved users 0 and 1 fill the two slots in array order, whichever
                            // of them is the current user.
                            imageLoader.displayImage(Utility.getProfileImageUrl(chatResponse.getPost_data().getInvolved_users()[0].getImage(), dimension50, dimension50), i1);
                            imageLoader.displayImage(Utility.getProfileImageUrl(chatResponse.getPost_data().getInvolved_users()[1].getImage(), dimension50, dimension50), i2);
                        } else {
                            // Different choices: one picture slot under each image is shown, the
                            // other is hidden, and both overlays stay neutral.
                            holder.pnluserProfile2.setVisibility(View.VISIBLE);
                            holder.pnluserProfile1.setVisibility(View.VISIBLE);
                            holder.tick1.setVisibility(View.GONE);
                            holder.tick2.setVisibility(View.GONE);
                            holder.overlay1.setVisibility(View.VISIBLE);
                            holder.overlay2.setVisibility(View.VISIBLE);
                            holder.overlay1.setBackgroundColor(color_layer);
                            holder.overlay2.setBackgroundColor(color_layer);
                            ImageViewAware i1 = new ImageViewAware(holder.imagechat1user1);
                            holder.imagechat1user1.setVisibility(View.VISIBLE);
                            holder.imagechat2user1.setVisibility(View.VISIBLE);
                            holder.imagechat1user2.setVisibility(View.GONE);
                            holder.imagechat2user2.setVisibility(View.GONE);
                            ImageViewAware i2;
                            i2 = new ImageViewAware(holder.imagechat2user1);
                            // The pictures are loaded only when both voted positions are known; -1
                            // means unknown.
                            if (chatResponse.getUserVotedInfo().getOtherUserVotedpos() != -1 && chatResponse.getUserVotedInfo().getCurrentUserVotedpos() != -1) {
                                // When the other user chose image 0, their picture goes under the
                                // first image and the current user's under the second; otherwise
                                // they swap.
                                if (chatResponse.getUserVotedInfo().getOtherUserVotedpos() == 0) {
                                    imageLoader.displayImage(Utility.getProfileImageUrl(chatResponse.getPost_data().getInvolved_users()[getotheruserPos(chatResponse)].getImage(), dimension50, dimension50), i1);
                                    imageLoader.displayImage(Utility.getProfileImageUrl(chatResponse.getPost_data().getInvolved_users()[getcurrentUserPos(chatResponse)].getImage(), dimension50, dimension50), i2);
                                } else {
                                    imageLoader.displayImage(Utility.getProfileImageUrl(chatResponse.getPost_data().getInvolved_users()[getotheruserPos(chatResponse)].getImage(), dimension50, dimension50), i2);
                                    imageLoader.displayImage(Utility.getProfileImageUrl(chatResponse.getPost_data().getInvolved_users()[getcurrentUserPos(chatResponse)].getImage(), dimension50, dimension50), i1);
                                }
                            }
                        }
                    } else {
                        // Only the current user has voted. The text names the other user by first
                        // name and the tick marks the current user's own choice.
                        if (chatResponse.getUserVotedInfo().isCurrentUserVoted()) {
                            holder.waitingfor.setVisibility(View.VISIBLE);
                            String msg = "Waiting for " + getOtherUserName(chatResponse) + " to vote";
                            holder.waitingfor.setText(msg);

                            if (chatResponse.getUserVotedInfo().getCurrentUserVotedpos() == 0) {
                                holder.tick1.setVisibility(View.VISIBLE);
                                holder.tick2.setVisibility(View.GONE);
                            } else {
                                holder.tick2.setVisibility(View.VISIBLE);
                                holder.tick1.setVisibility(View.GONE);
                            }
                            holder.overlay1.setVisibility(View.VISIBLE);
                            holder.overlay2.setVisibility(View.VISIBLE);
                            holder.overlay1.setBackgroundColor(color_layer);
                            holder.overlay2.setBackgroundColor(color_layer);
                        } else {
                            //current user has not voted yet.
                            if(misSubscribed!=0)
                            {
                                holder.waitingfor.setVisibility(View.VISIBLE);
                            }
                            else{
                                holder.waitingfor.setVisibility(View.INVISIBLE);
                            }

                            String msg = "Waiting for you to vote";
                            holder.waitingfor.setText(msg);
                            holder.tick2.setVisibility(View.GONE);
                            holder.tick1.setVisibility(View.GONE);
                            holder.overlay1.setVisibility(View.GONE);
                            holder.overlay2.setVisibility(View.GONE);
                            holder.imagechat1user2.setVisibility(View.GONE);
                            holder.imagechat1user1.setVisibility(View.GONE);
                            holder.imagechat2user2.setVisibility(View.GONE);
                            holder.imagechat2user1.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else{
                // Asks for the card details on every bind of this row until the card reaches
                // cachemap. A JSONException from building the request is printed and the
                // placeholder is still drawn.
                try {
                    pullChatCard.getcardDetails(mCommentList.get(position).getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Clears every image, text, listener, overlay, grid and tick that a recycled card
                // row may still carry, so an unloaded card shows as empty and cannot be tapped.
                holder.profilepic.setImageBitmap(null);
                holder.image1.setImageBitmap(null);
                holder.image2.setImageBitmap(null);

                holder.imagechat1user1.setImageBitmap(null);
                holder.imagechat1user2.setImageBitmap(null);
                holder.imagechat2user1.setImageBitmap(null);
                holder.imagechat2user2.setImageBitmap(null);

                holder.question.setText("");

                holder.samecard.setOnClickListener(null);
                holder.newcard.setOnClickListener(null);

                holder.samecard.setOnClickListener(null);
                holder.newcard.setOnClickListener(null);

                holder.image1.setOnClickListener(null);
                holder.image2.setOnClickListener(null);

                //vote to votes tick layout
                holder.overlay1.setVisibility(View.GONE);
                holder.overlay2.setVisibility(View.GONE);

                holder.grid1.setVisibility(View.GONE);
                holder.grid2.setVisibility(View.GONE);

                holder.tick1.setVisibility(View.GONE);
                holder.tick2.setVisibility(View.GONE);
                holder.overlay1.setBackgroundColor(color_layer);
                holder.overlay2.setBackgroundColor(color_layer);
            }

        }
        else{
            // Text message row: the card panel is hidden and the picture cleared before it is
            // loaded again.
            holder.relativeLayoutText.setVisibility(View.VISIBLE);
            holder.relativeLayoutCard.setVisibility(View.GONE);
            holder.textprofilePic.setImageBitmap(null);
            String messgae="";
            try {
                // Messages are stored URL-encoded; for example "hi%20there" decodes to "hi there".
                // A malformed escape throws IllegalArgumentException, which is caught, leaving the
                // row text empty.
                messgae= URLDecoder.decode(mCommentList.get(position).getMessage(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }

            // Same author test as for cards: the text after the prefix is compared with myuserID.
            boolean isitmycard=myuserID.equals(mCommentList.get(position).getAuthorId().split(mContext.getString(R.string.global_user_id))[1]);
            if(isitmycard)
            {
                holder.relativeLayoutpnlMyMessage.setVisibility(View.VISIBLE);
                holder.relativeLayoutpnlOtherMessage.setVisibility(View.GONE);
                holder.mymesageTextView.setText(messgae);

                // A run of consecutive text messages from the same author gets top padding
                // removed, so the bubbles stack. A card before the message breaks the run.
                if(position-1>=0 && mCommentList.get(position).getAuthorId().equals(mCommentList.get(position-1).getAuthorId()) && !mCommentList.get(position-1).getMessage().startsWith(globlerCardId))
                {
                    holder.relativeLayoutText.setPadding(0, 0, fivedp, 0);
                }
                else{

                    holder.relativeLayoutText.setPadding(fivedp, fivedp+fivedp, fivedp, 0);
                }

            }

            else{
                holder.relativeLayoutpnlMyMessage.setVisibility(View.GONE);
                holder.relativeLayoutpnlOtherMessage.setVisibility(View.VISIBLE);
                holder.mesageTextView.setText(messgae);

                // Inside a run from another user, the name is gone and the picture made invisible.
                // Invisible still takes space, so the bubble stays lined up with the first one in
                // the run.
                if(position-1>=0 && mCommentList.get(position).getAuthorId().equals(mCommentList.get(position-1).getAuthorId()) && !mCommentList.get(position-1).getMessage().startsWith(globlerCardId))
                {
                    holder.nameTextView.setVisibility(View.GONE);
                    holder.textprofilePic.setVisibility(View.INVISIBLE);
                    holder.relativeLayoutText.setPadding(fivedp, 0, 0, 0);
                }
                else{

                    // The bare user id is the tag, so a tap on the name or the picture tells the
                    // shared listener which user it was.
                    String userid=mCommentList.get(position).getAuthorId().split(globlerUserId)[1];
                    holder.nameTextView.setVisibility(View.VISIBLE);
                    holder.nameTextView.setTag(userid);
                    holder.nameTextView.setOnClickListener(mOnClickListener);

                    holder.textprofilePic.setVisibility(View.VISIBLE);
                    holder.textprofilePic.setTag(userid);
                    holder.textprofilePic.setOnClickListener(mOnClickListener);
                    holder.relativeLayoutText.setPadding(fivedp, fivedp, fivedp, 0);
                }
                // Set on every bind, even when the name is hidden, so a recycled row that is later
                // shown as the first of a run has the right name.
                holder.nameTextView.setText(getUsername(mCommentList.get(position).getAuthorId()));
                final ImageViewAware imageViewAware=new ImageViewAware(holder.textprofilePic, true);
                // Picture URL comes from userDetailsResponse through getProfilepic and is resized
                // to 40dp.
                imageLoader.displayImage(Utility.getProfileImageUrl(getProfilepic(mCommentList.get(position).getAuthorId()),dimension40,dimension40), imageViewAware);
            }
        }
        return myView;
    }
    /**
     * Wraps one vote in a list for the bulk endpoint. A JSONException is printed and the vote is
     * dropped, while the local state stays as already changed.
     */
    private void sendvote(BulkVoteModel chatdatamodel)
    {
        ArrayList<BulkVoteModel> chatVoteDatas =new ArrayList<BulkVoteModel>();
        chatVoteDatas.add(chatdatamodel);
        try {
            sendVotesToServer(chatVoteDatas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds up the sizes of both images' voted lists, for example 2 + 1 = 3; 0 for a null response.
     * Group mode compares it with the number of involved users.
     */
    private int getvotedUsercount(ChatResponse chatResponse)
    {
        int sum=0;
        if(chatResponse==null)
        {
            return sum;
        }
        sum=chatResponse.getPost_data().getImage()[0].getVotedUsers().size()+chatResponse.getPost_data().getImage()[1].getVotedUsers().size();
        return sum;
    }

    /**
     * Square voter thumbnails are sized from the card image's measured height, with the same
     * formula as the two-person panels. A grid gets one column for zero or one voter and two
     * otherwise; a null list also gets two columns but shows nothing.
     */
    private void setGridAdapter(ArrayList<String> list,GridView gridView,ImageView imagecard)
    {
        int  wd=imagecard.getMeasuredHeight();
        int  imgwidth=(wd-(twentyDP+twentyDP/2))/5;
        GridAdapter gridAdapter=new GridAdapter(list,imgwidth);
        if(gridView!=null)
        {
            if(list !=null && list.size()<=1)
            {
                gridView.setNumColumns(1);
            }
            else{
                gridView.setNumColumns(2);
            }
            gridView.setAdapter(gridAdapter);

        }

    }
    /**
     * Returns the index of the first involved user whose auth token differs from the current user
     * id. It returns 0 when there are fewer than two users or none differs.
     */
    private int getotheruserPos(ChatResponse chatResponse)
    {
        int postion=0;
        if(chatResponse==null || chatResponse.getPost_data()==null || chatResponse.getPost_data().getInvolved_users()==null||chatResponse.getPost_data().getInvolved_users().length<2)
        {
            return postion;
        }

        for(int i=0;i< chatResponse.getPost_data().getInvolved_users().length;i++)
        {
            if(!chatResponse.getPost_data().getInvolved_users()[i].getAuth_token().equals(Utility.getUID()))
            {
                postion=i;
                break;
            }
        }
        return postion;
    }
    /**
     * First name of the first involved user who is not the current user, or "" when there are
     * fewer than two users or no such user.
     */
    private String getOtherUserName(ChatResponse chatResponse)
    {
        String name="";
        if(chatResponse==null || chatResponse.getPost_data()==null || chatResponse.getPost_data().getInvolved_users()==null||chatResponse.getPost_data().getInvolved_users().length<2)
        {
            return name;
        }
        for(int i=0;i< chatResponse.getPost_data().getInvolved_users().length;i++)
        {
            ChatResponse.CardCreator chatDataModel=chatResponse.getPost_data().getInvolved_users()[i];
            if(!chatDataModel.getAuth_token().equals(Utility.getUID()))
            {
                name=chatDataModel.getFname();
                break;
            }
        }
        return name;
    }
    /**
     * Index of the involved user whose auth token equals the current user id, or -1 when not found
     * or when there are fewer than two users.
     */
    private int getcurrentUserPos(ChatResponse chatResponse)
    {
        int postion=-1;
        if(chatResponse==null || chatResponse.getPost_data()==null || chatResponse.getPost_data().getInvolved_users()==null||chatResponse.getPost_data().getInvolved_users().length<2)
        {
            return postion;
        }

        for(int i=0;i< chatResponse.getPost_data().getInvolved_users().length;i++)
        {
            if(chatResponse.getPost_data().getInvolved_users()[i].getAuth_token().equals(Utility.getUID()))
            {
                postion=i;
                break;
            }
        }
        return postion;
    }



    /**
     * Body holds the stored auth token, device type "2" and a votes array. The models go through
     * Gson to a string and are parsed back into a JSONArray so they can sit inside the org.json
     * body. It is sent as a PUT to the bulk vote path.
     */
    public void sendVotesToServer( ArrayList<BulkVoteModel> chatVoteDatas) throws JSONException {
        JSONObject params         = new JSONObject();
        params.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        params.put("device_type",
                "2");
        Gson gson = new Gson();
        String json = gson.toJson(chatVoteDatas);
        JSONArray jsonArray=new JSONArray(json);
        params.put("votes", jsonArray);
        // Both listeners are empty, so neither success nor failure changes anything; the local
        // vote already applied is never rolled back.
        HeaderJsonObjRequest jsonBodyObjectRequest   = new HeaderJsonObjRequest( Request.Method.PUT, WishboneConstants.NetworkURLs.BASE_URLS+"/api/bulkvote", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse (JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {

            }
        });
        // Access the RequestQueue through your singleton class.
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsonBodyObjectRequest);
    }

    /**
     * Caches the views of one row, so recycled rows skip findViewById. One holder serves both the
     * card and the text layouts.
     */
    private static class ViewHolder
    {
        public  ImageView profilepic;
        public  ImageView profilepicmine;

        public  ImageView image1;
        public  ImageView image2;

        public TextView question;
        public TextView waitingfor;

        public   View samecard;
        public   View newcard;
        public LinearLayout panelmessage;

        public  View overlay1;
        public  View overlay2;

        public View tick1;
        public View tick2;

        public LinearLayout pnluserProfile1;
        public LinearLayout pnluserProfile2;

        public ImageView imagechat1user1;
        public ImageView imagechat1user2;
        public ImageView imagechat2user1;
        public ImageView imagechat2user2;

        public GridView grid1;
        public GridView grid2;
        public TextView blurmsg;

        public RelativeLayout relativeLayoutCard;
        public RelativeLayout relativeLayoutText;

        public TextView nameTextView;
        public TextView mesageTextView;
        public ImageView textprofilePic;

        public RelativeLayout relativeLayoutpnlMyMessage;
        public RelativeLayout relativeLayoutpnlOtherMessage;
        public TextView mymesageTextView;

    }
    /**
     * Shows voter pictures, given as URLs, as square thumbnails in a card's grid. It ignores the
     * recycled cell view and inflates a fresh one each time.
     */
    public class GridAdapter extends BaseAdapter
    {
        private ArrayList<String> urlsList=new ArrayList<>();
        private int height;
        public  GridAdapter(ArrayList<String> list,int height)
        {
            // A null list keeps the empty default, so getCount returns 0 and the grid is empty.
            if(list!=null)
            {
                this.urlsList=list;
            }
            this.height=height;
        }
        @Override
        public int getCount() {
            return urlsList.size();
        }

        @Override
        public Object getItem(int i) {
            return urlsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View myview=layoutInflater.inflate(R.layout.item_chatimageview,null);
            ImageView pic=(ImageView)myview.findViewById(R.id.pic);
            // Width and height both get the given size, so each thumbnail is square.
            pic.getLayoutParams().height=height;
            pic.getLayoutParams().width=height;
            ImageViewAware userprofileAware = new ImageViewAware(pic);
            imageLoader.displayImage(urlsList.get(i), userprofileAware);
            return myview;
        }
    }

}
