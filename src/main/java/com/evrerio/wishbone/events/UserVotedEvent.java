/*
 * Records one vote's card type, feed type, topic name and distribution name; as a BaseEvent,
 * constructing it also writes a debug log line.
 */
package com.evrerio.wishbone.events;

/**
 * Event fired when user votes
 */
public class UserVotedEvent extends BaseEvent {
    public String distributionName;
    public String topicName;
    public String cardType;
    public String feedType;
    public UserVotedEvent(String cardType,String feedType,String topicName, String distributionName) {
        this.cardType=cardType;
        this.feedType=feedType;
        this.topicName=topicName;
        this.distributionName=distributionName;
    }
}
