/*
 * Public-field holder for a sponsored item: its status and message, a Postdata with a label and
 * Image entries (link, votes, click URL), and the poster's name and image.
 */
package com.evrerio.wishbone.entity;

public class SponseredAds {
    public Postdata post_data;
    public String status;
    public String message;
    public UserDetail user_details;

    public static class Postdata {
        public Image[] image;
        public String label;
    }

    public static class Image {
        public String image_link;
        public String votes;
        public String click_url;
    }

    public static class UserDetail {
        public String fname;
        public String image;
    }
}
