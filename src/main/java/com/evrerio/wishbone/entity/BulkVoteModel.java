/*
 * Public text fields naming one vote: emoji, media, image, feed type and post.
 */
package com.evrerio.wishbone.entity;

public class BulkVoteModel {
    public String emoji_id;
    public String media_id;
    public String image_id;
    public String feed_type;
    public String post_id;
}
