/*
 * A read-only, Java-serializable record of one sponsored placement; every value comes from
 * outside, and this class sets none of them.
 */
package com.evrerio.wishbone.entity.card;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One sponsored placement: the ad id (-1 when there is no native ad to track or click), the post
 * it shows, the call-to-action text and the tracking pixels.
 */
@SuppressWarnings("serial")
public class SponsoredCardDetail implements Serializable {
    /**
     * Check for -1 before using this id to track or open an ad.
     */
    private int id;
    private int postId;
    private String ctaText;
    /**
     * The getter returns this list itself, not a copy, so changes made through it change this
     * object.
     */
    private ArrayList<Pixels> pixels;

    public SponsoredCardDetail() {
    }

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }

    public String getCtaText() {
        return ctaText;
    }

    public ArrayList<Pixels> getPixels() {
        return pixels;
    }
}
