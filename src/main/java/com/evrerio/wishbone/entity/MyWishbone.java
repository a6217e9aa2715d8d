package com.evrerio.wishbone.entity;

/**
 * Profile screen response model; the screen's parseResponse reads no fields from it.
 */
public class MyWishbone {
}
