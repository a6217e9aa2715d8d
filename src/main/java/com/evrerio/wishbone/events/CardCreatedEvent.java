package com.evrerio.wishbone.events;

/**
 * event fired when User has created a card successfully.
 */
public class CardCreatedEvent extends BaseEvent{
}
