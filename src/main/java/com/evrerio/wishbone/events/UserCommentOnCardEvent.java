package com.evrerio.wishbone.events;

/**
 * fired when user comments on a card.
 */
public class UserCommentOnCardEvent extends BaseEvent{
}
