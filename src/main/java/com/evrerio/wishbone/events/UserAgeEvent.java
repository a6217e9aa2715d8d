package com.evrerio.wishbone.events;

/**
 * event fired when User's age is extracted from profile.
 */
public class UserAgeEvent {
    public String age;

    /**
     * Age is kept as a String exactly as passed; no parsing or range check happens here.
     */
    public UserAgeEvent(String age) {
        this.age = age;
    }
}
