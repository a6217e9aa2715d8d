/*
 * Carries the followed user's id, an unfollow_key string and an isfollow flag for a single follow
 * change. The fields are independent, and the flag defaults to false.
 */
package com.evrerio.wishbone.entity;

public class FollowUnFollowDetails {
    private String followed_user_id,unfollow_key;
    private boolean isfollow;

    public String getFollowed_user_id() {
        return followed_user_id;
    }

    public void setFollowed_user_id(String followed_user_id) {
        this.followed_user_id = followed_user_id;
    }

    public String getUnfollow_key() {
        return unfollow_key;
    }

    public void setUnfollow_key(String unfollow_key) {
        this.unfollow_key = unfollow_key;
    }

    public boolean isfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }
}
