package com.evrerio.wishbone.events;

/**
 * event fired with the User's vote count distribution.
 */
public class UserVoteCountEvent {
    public String distributionName;

    /**
     * Stores the distribution name as given; this event does not extend BaseEvent.
     */
    public UserVoteCountEvent(String distributionName) {
        this.distributionName=distributionName;
    }
}
