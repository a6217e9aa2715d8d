/*
 * Models the inbox as a list of wrappers, each holding one conversation with its id, md5, name,
 * read flag, subscription state and member list. Field names follow the keys of the parsed data,
 * so renaming a field changes what gets filled. After parsing, only the subscription and the uids
 * can be changed.
 */
package com.evrerio.wishbone.entity;

import java.util.ArrayList;

/**
 * The inbox as parsed from the messaging SDK's Inbox: one entry per conversation, each with its
 * members.
 */
public class ConversationEntity {
    /**
     * No default list is created, so this stays null unless the parsed data filled it.
     */
    private ArrayList<Conversations> conversations;

    public ArrayList<Conversations> getConversations() {
        return conversations;
    }

    /**
     * An extra level of nesting: each list entry holds its conversation under a single field.
     */
    public static class Conversations {
        private Conversation conversation;

        public Conversation getConversation() {
            return conversation;
        }
    }

    /**
     * subscription is 1 for subscribed, 0 for pending and -1 for left. uids is filled locally from
     * the members' ids.
     */
    public static class Conversation {
        private String conversation_id;
        /**
         * Used as the key under which member details fetched for an inbox row are stored.
         */
        private String conversation_md5;
        private String name;
        private int subscription;
        private boolean read;
        private ArrayList<ConversationUser> conversation_users;
        private String[] uids;

        public String getConversation_id() {
            return conversation_id;
        }

        public String getConversation_md5() {
            return conversation_md5;
        }

        public String getName() {
            return name;
        }

        public int getSubscription() {
            return subscription;
        }

        /**
         * Lets the local copy take a new subscription state without parsing the inbox again.
         */
        public void setSubscription(int subscription) {
            this.subscription = subscription;
        }

        public boolean isRead() {
            return read;
        }

        public ArrayList<ConversationUser> getConversation_users() {
            return conversation_users;
        }

        public String[] getUids() {
            return uids;
        }

        /**
         * Stays null until it is set here; the parsed data does not fill it.
         */
        public void setUids(String[] uids) {
            this.uids = uids;
        }
    }

    /**
     * One member of a conversation; its subscription is a separate value for that member, not the
     * conversation's.
     */
    public static class ConversationUser {
        private String user_id;
        private int subscription;
        private String last_message;

        public String getUser_id() {
            return user_id;
        }

        public int getSubscription() {
            return subscription;
        }

        public String getLast_message() {
            return last_message;
        }
    }
}
