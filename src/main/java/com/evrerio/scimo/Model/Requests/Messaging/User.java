package com.evrerio.scimo.Model.Requests.Messaging;

import com.google.gson.annotations.SerializedName;

/**
 * Serialized with user_id as the key.
 */
public class User {
    @SerializedName("user_id")
    private String userId;
    /**
     * Defaults to 0 until set.
     */
    private int subscription;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }
}
