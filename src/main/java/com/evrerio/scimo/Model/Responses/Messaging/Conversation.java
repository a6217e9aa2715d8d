/*
 * Gson model of one conversation. SerializedName maps the snake_case JSON names to the fields, and
 * each member's subscription and last message sit in ConversationUser.
 */
package com.evrerio.scimo.Model.Responses.Messaging;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A conversation with its members. Inbox readers re-parse it through Gson, so every field is kept
 * even where this class has no getter.
 */
public class Conversation {
    @SerializedName("conversation_id")
    private String conversationId;
    /**
     * The digest that messaging calls such as getConversation and updateConversation put in their
     * path.
     */
    @SerializedName("conversation_md5")
    private String conversationMd5;
    private String name;
    /**
     * When these are absent from the JSON, Gson leaves them at 0 and false.
     */
    private int subscription;
    private boolean read;
    @SerializedName("conversation_users")
    private List<ConversationUser> conversationUsers;

    public String getConversationId() {
        return conversationId;
    }

    public String getName() {
        return name;
    }

    /**
     * Filled only by Gson and has no getters, so its values can be read only by serializing it
     * again.
     */
    public static class ConversationUser {
        @SerializedName("user_id")
        private String userId;
        private int subscription;
        @SerializedName("last_message")
        private String lastMessage;
    }
}
