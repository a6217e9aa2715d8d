/*
 * Counts follows, unfollows and votes by source for the current session in one lazily created
 * instance, and turns those counts into a map of labelled strings when the summary is sent.
 * Callers get the instance through getinstance(), raise counters with the increament methods, and
 * call sendSessionsummary() last. That call drops the instance, so the next getinstance() starts
 * again from zero.
 */
package com.evrerio.wishbone.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The class handles the user session summary details
 */

public class SessionSummary {
    /**
     * The shared instance: null until the first getinstance(), and null again after
     * sendSessionsummary().
     */
    private static SessionSummary sessionSummary;
    private int numberOfFollows=0;
    private int numberOfUnFollows=0;
    private int numberOfVotesinCommunity=0;
    private int numberOfVotesinDailydozen=0;
    private int numberOfVotesinDeeplink=0;
    private int numberOfVotesinNightlydozen =0;
    private int numberOfVotesinFriendsFeed=0;
    private int numberOfVotesinUserFeed=0;
    /**
     * totalVotes is counted on its own and not added up from the per-source fields, so for the
     * totals to agree each vote must call increamentTotalVotesBy1() as well as its per-source
     * method.
     */
    private int totalVotes=0;

    private SessionSummary(){

    }

    /**
     * The first call creates the instance; later calls return that same object until
     * sendSessionsummary() clears the reference.
     */
    public static SessionSummary getinstance(){
        if(sessionSummary == null){
            sessionSummary = new SessionSummary();
        }
        return sessionSummary;
    }

    public void increamentFollowsBy1(){
        this.numberOfFollows=this.numberOfFollows + 1;
    }
    public void increamentUnFollowsBy1(){
        this.numberOfUnFollows=this.numberOfUnFollows + 1;
    }
    public void increamentVotesinCommunityBy1(){
        this.numberOfVotesinCommunity=this.numberOfVotesinCommunity + 1;
    }
    public void increamentVotesinDailydozenby1(){
        this.numberOfVotesinDailydozen=this.numberOfVotesinDailydozen + 1;
    }
    public void increamentVotesinFriendsFeedBy1(){
        this.numberOfVotesinFriendsFeed=this.numberOfVotesinFriendsFeed +1;
    }

    public int getNumberOfVotesinDeeplink() {
        return numberOfVotesinDeeplink;
    }

    public void increamentVotesinDeeplinkBy1(){
        this.numberOfVotesinDeeplink=this.numberOfVotesinDeeplink + 1;
    }

    public int getNumberOfVotesinNightlydozen() {
        return numberOfVotesinNightlydozen;
    }

    public void increamentVotesinNightlydozenBy1(){
        this.numberOfVotesinNightlydozen=this.numberOfVotesinNightlydozen + 1;
    }

    public void increamentVotesinUserFeedBy1(){
        this.numberOfVotesinUserFeed=this.numberOfVotesinUserFeed + 1;
    }

    public void increamentTotalVotesBy1(){
        this.totalVotes =  this.totalVotes + 1;
    }

    public int getNumberOfFollows() {
        return numberOfFollows;
    }

    public int getNumberOfUnFollows() {
        return numberOfUnFollows;
    }

    public int getNumberOfVotesinCommunity() {
        return numberOfVotesinCommunity;
    }

    public int getNumberOfVotesinDailydozen() {
        return numberOfVotesinDailydozen;
    }

    public int getNumberOfVotesinFriendsFeed() {
        return numberOfVotesinFriendsFeed;
    }

    public int getNumberOfVotesinUserFeed() {
        return numberOfVotesinUserFeed;
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public void sendSessionsummary(){
        // Each count becomes a decimal string under a label ending in a colon; after two follows,
        // "Number of follows:" maps to "2". HashMap does not keep the order in which the entries
        // were put.
        Map<String, String> events = new HashMap<String, String>();
        events.put("Number of follows:", this.numberOfFollows +"");
        events.put("Number of unfollows:", this.numberOfUnFollows +"" );
        events.put("Number of votes in community:", this.numberOfVotesinCommunity +"" );
        events.put("Number of votes in daily dozen:", this.numberOfVotesinDailydozen +"" );
        events.put("Number of votes in nightly dozen:", this.numberOfVotesinNightlydozen +"" );
        events.put("Number of votes in friends feed:", this.numberOfVotesinFriendsFeed +"" );
        events.put("Number of votes in user feed:", this.numberOfVotesinUserFeed +"" );
        events.put("Number of votes in Deeplink:", this.numberOfVotesinDeeplink +"" );
        events.put("Total votes:", this.totalVotes +"" );
        // Only the static reference is cleared. A caller that still holds the old instance keeps
        // seeing its counts, while the next getinstance() returns a new instance with every
        // counter at zero.
        sessionSummary=null;

    }
}
