/*
 * Holds a card owner's id, username, avatar and verified flag; the class is read-only and
 * Java-serializable.
 */
package com.evrerio.wishbone.entity.card;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Owner implements Serializable {
    private String id;
    private String username;
    private String avatar;
    private boolean verified;

    /**
     * Sets no field, so an owner that was never filled has null strings and verified false.
     */
    public Owner() {
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isVerified() {
        return verified;
    }
}
