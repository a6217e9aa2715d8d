// Stand-in for the Braze (Appboy) SDK user, com.appboy.AppboyUser: keeps the email and custom
// attributes it is given.
package com.appboy;

import java.util.HashMap;
import java.util.Map;

public final class AppboyUser {

    private final Map<String, Object> customAttributes = new HashMap<>();
    private String email;

    AppboyUser() {
    }

    public synchronized boolean setEmail(String email) {
        this.email = email;
        return true;
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized boolean setCustomUserAttribute(String key, String value) {
        customAttributes.put(key, value);
        return true;
    }

    public synchronized boolean setCustomUserAttribute(String key, boolean value) {
        customAttributes.put(key, value);
        return true;
    }

    public synchronized Object getCustomUserAttribute(String key) {
        return customAttributes.get(key);
    }
}
