/*
 * Gson model of the inbox reply, in which each conversation arrives wrapped in an object under the
 * key "conversation".
 */
package com.evrerio.scimo.Model.Responses.Messaging;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's inbox: the unread total and one entry per conversation.
 */
public class Inbox {
    @SerializedName("unread_count")
    private int unreadCount;
    private List<Entry> conversations;

    public int getUnreadCount() {
        return unreadCount;
    }

    public static class Entry {
        private Conversation conversation;
    }
}
