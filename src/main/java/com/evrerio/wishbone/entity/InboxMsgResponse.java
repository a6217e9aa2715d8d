package com.evrerio.wishbone.entity;

/**
 * Held by the inbox list adapter; no fields are read from it.
 */
public class InboxMsgResponse {
}
