/*
 * Holds one page of follow-list entries plus one default image for the whole page. Each entry is a
 * user whose flags are kept as strings. The setters on an entry let a screen flip is_following and
 * store or clear the unfollow key after a follow or unfollow without fetching the page again.
 */
package com.evrerio.wishbone.entity;

/**
 * One page of a user's followers or following list; only the list that was asked for is set.
 * is_following and verified are "1" or "0".
 */
public class FollowEntitiy {
    private FollowInfo[] followers;
    private FollowInfo[] following;
    /**
     * One value for the whole page, not one per entry.
     */
    private String default_image;

    public FollowInfo[] getFollowers() {
        return followers;
    }

    public void setFollowers(FollowInfo[] followers) {
        this.followers = followers;
    }

    public FollowInfo[] getFollowing() {
        return following;
    }

    public void setFollowing(FollowInfo[] following) {
        this.following = following;
    }

    public String getDefault_image() {
        return default_image;
    }

    public static class FollowInfo {
        private String uid;
        private String auth_token;
        private String username;
        private String name;
        private String image;
        /**
         * verified and is_following are strings, so compare them with "1" rather than reading them
         * as booleans.
         */
        private String verified;
        private String is_following;
        /**
         * The key used to unfollow this user; it has its own setter, so it has to be updated along
         * with is_following.
         */
        private String unfollow_key;

        public String getUid() {
            return uid;
        }

        public String getAuth_token() {
            return auth_token;
        }

        public String getUsername() {
            return username;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getVerified() {
            return verified;
        }

        public String getIs_following() {
            return is_following;
        }

        public void setIs_following(String is_following) {
            this.is_following = is_following;
        }

        public String getUnfollow_key() {
            return unfollow_key;
        }

        public void setUnfollow_key(String unfollow_key) {
            this.unfollow_key = unfollow_key;
        }
    }
}
