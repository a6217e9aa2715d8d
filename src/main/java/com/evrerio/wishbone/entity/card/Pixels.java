/*
 * Serializable tracking-pixel record holding an id, the sponsored post it belongs to, an event
 * name and the pixel URL.
 */
package com.evrerio.wishbone.entity.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Pixels implements Serializable {
    private int id;
    /**
     * Gson reads and writes this field under the key sponsoredPostId, and pixel_url below under
     * pixelUrl, so the JSON keys stay camelCase while the Java names do not.
     */
    @SerializedName("sponsoredPostId")
    private int sponsored_post_id;
    private String event;
    @SerializedName("pixelUrl")
    private String pixel_url;

    public Pixels() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSponsored_post_id() {
        return sponsored_post_id;
    }

    public void setSponsored_post_id(int sponsored_post_id) {
        this.sponsored_post_id = sponsored_post_id;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getPixel_url() {
        return pixel_url;
    }

    public void setPixel_url(String pixel_url) {
        this.pixel_url = pixel_url;
    }
}
