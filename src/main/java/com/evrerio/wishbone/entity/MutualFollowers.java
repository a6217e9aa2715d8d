/*
 * Wraps a success flag and a list of users followed in common, each with an id, username, display
 * name, picture url and verified flag, all held as strings.
 */
package com.evrerio.wishbone.entity;

import java.util.ArrayList;

/**
 * The users the current user and another follow in common; success is "1" when data is valid.
 */
public class MutualFollowers {
    /**
     * A string, so compare it with "1"; read data only after that check.
     */
    private String success;
    private ArrayList<Follower> data;

    public String getSuccess() {
        return success;
    }

    public ArrayList<Follower> getData() {
        return data;
    }

    public static class Follower {
        private String user_id;
        private String username;
        private String name;
        private String profile_picture_url;
        /**
         * A string rather than a boolean, like the other flags in these models.
         */
        private String verified;

        public String getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getName() {
            return name;
        }

        public String getProfile_picture_url() {
            return profile_picture_url;
        }

        public String getVerified() {
            return verified;
        }
    }
}
