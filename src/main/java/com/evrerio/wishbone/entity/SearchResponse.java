package com.evrerio.wishbone.entity;

/**
 * One page of the user search. is_following and verified are "1" or "0".
 */
public class SearchResponse {
    private Profile[] result;
    private String default_image;

    public Profile[] getResult() {
        return result;
    }

    public void setResult(Profile[] result) {
        this.result = result;
    }

    public String getDefault_image() {
        return default_image;
    }

    public static class Profile {
        private String uid;
        private String auth_token;
        private String username;
        private String name;
        private String image;
        private String verified;
        private String is_following;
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
