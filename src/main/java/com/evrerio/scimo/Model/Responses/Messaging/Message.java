/*
 * Gson model that serves both as the body of postMessage and as the reply of the message calls.
 * Fields the server fills, such as the author md5 and the creation time, have getters only.
 */
package com.evrerio.scimo.Model.Responses.Messaging;

import com.google.gson.annotations.SerializedName;

/**
 * A message as posted and as returned by the messaging service; the conversation goes in object_id.
 */
public class Message {
    /**
     * Stays 0 until the server assigns an id; getMessage and deleteMessage use this number in
     * their path.
     */
    private int id;
    private String message;
    @SerializedName("author_id")
    private String authorId;
    @SerializedName("author_md5")
    private String authorMd5;
    @SerializedName("object_id")
    private String objectId;
    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("created_at")
    private String createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorMd5() {
        return authorMd5;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
