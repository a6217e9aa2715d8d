package com.evrerio.wishbone.events;

/**
 * fired when app comes to background.
 */
public class AppEnteredBackgroundEvent extends BaseEvent {
}
