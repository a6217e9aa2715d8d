/*
 * Carries a user's identity, profile text, links, contact details, counts and verified flag, all
 * read-only. Two follow fields are the only state that can change. They start as false and null
 * and change only through their setters.
 */
package com.evrerio.wishbone.entity.profile;

/**
 * A user as returned by the user endpoints. following and unFollowId are not sent by the server;
 * they are filled in from the bulk follow lookup.
 */
public class UserProfile {
    private String id;
    private String username;
    private String fullname;
    private String avatar;
    private String bio;
    private String description;
    private String link;
    private String coverPicUrl;
    private String profileUrl;
    private String email;
    private String mobileNumber;
    private String gender;
    /**
     * Both counts come in with the profile and are not adjusted here when setFollowing changes the
     * follow state.
     */
    private int followerCount;
    private int followingCount;
    private boolean verified;
    private boolean following;
    private String unFollowId;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return fullname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBio() {
        return bio;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getGender() {
        return gender;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * Independent of setUnFollowId, so the follow flag and the unfollow id can disagree unless
     * both are set.
     */
    public void setFollowing(boolean following) {
        this.following = following;
    }

    public String getUnFollowId() {
        return unFollowId;
    }

    /**
     * A string here, while FollowingUserDetails holds followId as a long, so the value has to be
     * converted when it is copied across.
     */
    public void setUnFollowId(String unFollowId) {
        this.unFollowId = unFollowId;
    }
}
