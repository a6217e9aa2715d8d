package com.evrerio.wishbone.events;

/**
 * fired when app launches.
 */
public class AppLaunchEvent extends BaseEvent {
}
