package com.evrerio.wishbone.events;

/**
 * Event fired when user views a post.
 */
public class UserViewedPostEvent {
    public String feedType;
    public String cardType;

    /**
     * Takes cardType first and feed type second, the reverse of the field declaration order.
     */
    public UserViewedPostEvent(String cardType,String FeedType) {
        this.cardType=cardType;
        this.feedType=FeedType;
    }

}
