/*
 * Holds a public array of BingSearchResults.Result entries.
 */
package com.evrerio.wishbone.entity;

public class SearchImageModel {
    public BingSearchResults.Result[] results;
}
