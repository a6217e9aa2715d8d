// Stand-in for the Braze (Appboy) SDK user, com.appboy.AppboyUser: takes the email and custom
// attributes it is given; nothing is sent or kept.
package com.appboy;

public final class AppboyUser {

    AppboyUser() {
    }

    public boolean setEmail(String email) {
        // Always true; Braze returns false for an invalid email.
        return true;
    }

    public boolean setCustomUserAttribute(String key, String value) {
        return true;
    }

    public boolean setCustomUserAttribute(String key, boolean value) {
        return true;
    }
}
