package com.evrerio.wishbone.events;

/**
 * fired when user navigates to the comment screen.
 */
public class UserViewedCommentsEvent{
}
