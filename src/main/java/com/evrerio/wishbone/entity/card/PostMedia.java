/*
 * Describes one media item of a post by type, url and an int position; the type and url can be
 * replaced after creation, the position cannot.
 */
package com.evrerio.wishbone.entity.card;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PostMedia implements Serializable {
    private String type;
    private String url;
    private int pos;

    /**
     * Leaves every field unset: type and url are null and pos is 0.
     */
    public PostMedia() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPos() {
        return pos;
    }
}
