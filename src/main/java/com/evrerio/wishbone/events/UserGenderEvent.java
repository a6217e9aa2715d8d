package com.evrerio.wishbone.events;

/**
 * event fired when User's gender is extracted from profile.
 */
public class UserGenderEvent {
    public String gender;
    /**
     * Gender is stored as the raw string passed in; this event is not a BaseEvent and logs
     * nothing.
     */
    public UserGenderEvent(String gender){
        this.gender=gender;
    }
}
