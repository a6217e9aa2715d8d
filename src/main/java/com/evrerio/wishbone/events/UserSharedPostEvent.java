/*
 * Holds the card type, feed type and share location of one share action as public fields set once.
 */
package com.evrerio.wishbone.events;

/**
 * fired when user clicks on Share.
 */
public class UserSharedPostEvent{
    public String cardType;
    public String feedType;
    public String shareLocation;
    public UserSharedPostEvent(String cardType,String feedType,String shareLocation) {
    this.cardType=cardType;
        this.feedType=feedType;
        this.shareLocation=shareLocation;
    }
}
