/*
 * A two-field reply holding the unfollow key and a user id, both strings with no setters.
 */
package com.evrerio.wishbone.entity;

/**
 * Reply to the follower lookup when the actor follows the target; key is the unfollow key.
 */
public class FollowStatus {
    private String key;
    private String userId;

    public String getKey() {
        return key;
    }

    public String getUserId() {
        return userId;
    }
}
