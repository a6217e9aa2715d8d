package com.evrerio.wishbone.events;

/**
 * fired when user logs in.
 */
public class UserLoggedInEvent {
}
