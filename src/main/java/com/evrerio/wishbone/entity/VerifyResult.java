/*
 * Holds one follow result for each user asked about, pairing the user id with a follow flag and an
 * unfollow key that callers can update in place.
 */
package com.evrerio.wishbone.entity;

/**
 * Reply of the follower verify call: whether the current user follows each of the given users.
 */
public class VerifyResult {
    private FollowResult[] follow_result;

    public FollowResult[] getFollow_result() {
        return follow_result;
    }

    /**
     * is_following is 1 or 0; unfollow_key is "0" when not following.
     */
    public static class FollowResult {
        private String user_id;
        /**
         * An int here, unlike the "1"/"0" strings of the follow-list and search entries, so the
         * two cannot be compared directly.
         */
        private int is_following;
        private String unfollow_key;

        public String getUser_id() {
            return user_id;
        }

        public int getIs_following() {
            return is_following;
        }

        public void setIs_following(int is_following) {
            this.is_following = is_following;
        }

        public String getUnfollow_key() {
            return unfollow_key;
        }

        /**
         * Pair this with setIs_following, so that a not-following result carries "0".
         */
        public void setUnfollow_key(String unfollow_key) {
            this.unfollow_key = unfollow_key;
        }
    }
}
