package com.evrerio.wishbone.events;

/**
 * Event fired when user follows a topic or other user.
 */
public class UserFollowedEvent extends BaseEvent{
}
