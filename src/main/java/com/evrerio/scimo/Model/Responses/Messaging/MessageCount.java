/*
 * Gson model of one item in the list that getMessageCounts returns.
 */
package com.evrerio.scimo.Model.Responses.Messaging;

/**
 * Message total of one conversation, keyed by the md5 sent in the bulk request.
 */
public class MessageCount {
    private String md5;
    private int count;

    public String getMd5() {
        return md5;
    }

    public int getCount() {
        return count;
    }
}
