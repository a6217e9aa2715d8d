/*
 * Holds one reaction choice of a card together with a vote count that can change. The class is
 * Java-serializable.
 */
package com.evrerio.wishbone.entity.card;

import java.io.Serializable;

/**
 * A choice on a card and its vote count. The type is "vote" for image choices, otherwise the
 * URL-encoded emoji of an opinion card.
 */
@SuppressWarnings("serial")
public class MediaReaction implements Serializable {
    /**
     * No serialVersionUID is declared, so adding or changing fields changes the computed one, and
     * copies serialized earlier can no longer be read back.
     */
    private long id;
    private String type;
    private long count;
    private long media;
    private long post;

    public MediaReaction(long id, String type, long count, long media, long post) {
        this.id = id;
        this.type = type;
        this.count = count;
        this.media = media;
        this.post = post;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public long getCount() {
        return count;
    }

    /**
     * The only field that can change, so a vote can be shown locally by raising the count; nothing
     * limits its range.
     */
    public void setCount(long count) {
        this.count = count;
    }
}
