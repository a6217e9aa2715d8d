/*
 * Keeps the comment flag types in one static list shared across the app, each entry pairing a
 * numeric id with its description.
 */
package com.evrerio.wishbone.entity;

import java.util.ArrayList;

/**
 * The flag types a comment can be reported with, as listed by the moderation flag-type endpoint.
 */
public class CommentFlagModel {
    /**
     * No list is created here, so this is null until something assigns it, and every reader sees
     * that same list.
     */
    public static ArrayList<CommentFlagType> commentFlagTypes;

    public static class CommentFlagType {
        private int id;
        private String description;

        public int getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }
    }
}
