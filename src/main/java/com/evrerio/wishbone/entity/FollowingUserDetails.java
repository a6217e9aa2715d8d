/*
 * Pairs a user id with a follow id, both 64-bit numbers that are read-only after parsing.
 */
package com.evrerio.wishbone.entity;

/**
 * One entry of the bulk follow lookup; a positive followId means the user is followed and is the
 * id used to unfollow.
 */
public class FollowingUserDetails {
    private long followingUserId;
    private long followId;

    public long getFollowingUserId() {
        return followingUserId;
    }

    public long getFollowId() {
        return followId;
    }
}
