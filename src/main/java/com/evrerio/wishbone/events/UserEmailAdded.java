/*
 * Carries the added email address, fixed at construction, to whatever listens for this event.
 */
package com.evrerio.wishbone.events;

/**
 * event fired when the user adds an email address.
 */
public class UserEmailAdded {
    private String email;

    public UserEmailAdded(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
