/*
 * Holds a uid and unfollow_key pair with setters that return this for chaining, and treats two
 * models as equal when their uids match.
 */
package com.evrerio.wishbone.entity;

public class UnfollowModel {

    String unfollow_key;
    String uid;

    public UnfollowModel() {

    }

    public UnfollowModel(String uid, String unfollow_key) {
        this.unfollow_key = unfollow_key;
        this.uid = uid;
    }

    public String getUnfollow_key() {
        return unfollow_key;
    }

    public UnfollowModel setUnfollow_key(String unfollow_key) {
        this.unfollow_key = unfollow_key;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public UnfollowModel setUid(String uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Only the other model's uid is checked for null, so a model with a null uid is not even
        // equal to itself.
        if (o instanceof UnfollowModel) {
            UnfollowModel unfollowModel = (UnfollowModel) o;
            if (unfollowModel.getUid() != null) {
                return unfollowModel.getUid().equals(getUid());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 90 and adds the uid's hash, so a null uid hashes to 90, and models equal by
        // uid share a hash.
        int hashCode = 90;
        hashCode += getUid() == null ? 0 : getUid().hashCode();
        return hashCode;
    }
}
