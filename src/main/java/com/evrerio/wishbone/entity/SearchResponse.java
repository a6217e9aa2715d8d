/*
 * Holds one search page of found users plus a default image for the page; found users reuse the
 * follow-list entry type.
 */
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

    /**
     * Replaces the whole result array; entries are not merged.
     */
    public void setResult(Profile[] result) {
        this.result = result;
    }

    public String getDefault_image() {
        return default_image;
    }

    /** A found user, with the same fields as an entry of a follow list. */
    public static class Profile extends FollowEntitiy.FollowInfo {
    }
}
