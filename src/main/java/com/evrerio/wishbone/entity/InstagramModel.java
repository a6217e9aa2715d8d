/*
 * Wraps a profile record under data. Only the id has accessors, so other code can read and write
 * just the id.
 */
package com.evrerio.wishbone.entity;

public class InstagramModel {

    private InstaData data;

    public InstaData getData() {
        return data;
    }

    public void setData(InstaData data) {
        this.data = data;
    }

    public static class InstaData {
        private String id;
        private String username;
        private String profile_picture;
        private String full_name;
        private String bio;
        private String website;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
