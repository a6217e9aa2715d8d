package com.evrerio.wishbone.events;

/**
 * fired when a user clicks a users profile picture.
 */
public class UserClickedProfileEvent {
    public String feedType;

    /**
     * Holds the feed type string as given; this class does not extend BaseEvent, so nothing is
     * logged.
     */
    public UserClickedProfileEvent(String feedType) {
        this.feedType=feedType;
    }
}
