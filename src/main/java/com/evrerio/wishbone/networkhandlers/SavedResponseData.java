/*
 * Static holders shared across the app for the latest friend-feed, community, post, conversation,
 * image search and session data, plus vote and event timings and a country value. Nothing here
 * loads or resets them; other classes read and write the fields directly.
 */
package com.evrerio.wishbone.networkhandlers;

import com.evrerio.wishbone.entity.BingSearchResults;
import com.evrerio.wishbone.entity.ConversationEntity;
import com.evrerio.wishbone.entity.FollowUnFollowDetails;
import com.evrerio.wishbone.entity.PostResponse;
import com.evrerio.wishbone.entity.SearchImageModel;
import com.evrerio.wishbone.entity.WBSessionManager;

import java.util.ArrayList;

public class SavedResponseData {
    public static PostResponse friendFeedPostResponse;

    public static PostResponse communityPostResponse;
    public static WBSessionManager session;
    public static WBSessionManager.Configuration configureParams;
    public static PostResponse postResponse;
    public static ConversationEntity conversationEntity;
    public static SearchImageModel searchImageModel;

    public static long time_to_vote;
    public static long time_to_event;
    public static BingSearchResults results;
    /**
     * Starts as an empty list rather than null.
     */
    public static ArrayList<FollowUnFollowDetails> followUnFollowDetailses=new ArrayList<FollowUnFollowDetails>();
    public static String country=null;
}
