/*
 * Serializable holder for a card's distribution id, vote count, whitespace value, featured and
 * bonus flags, and keywords. @SuppressWarnings("serial") hides the warning for the missing
 * serialVersionUID, so the JVM derives the id from the class shape, and adding or renaming fields
 * makes earlier serialized copies unreadable. The primitive fields default to 0 and false.
 */
package com.evrerio.wishbone.entity.card;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Metadata implements Serializable {
    private int distributionId;
    private int votes;
    private int whitespace;
    private boolean featured;
    private boolean bonus;
    private String keywords;

    public Metadata() {
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public int getWhitespace() {
        return whitespace;
    }

    public void setWhitespace(int whitespace) {
        this.whitespace = whitespace;
    }

    public boolean isBonus() {
        return bonus;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getDistributionId() {
        return distributionId;
    }

    public void setDistributionId(int distributionId) {
        this.distributionId = distributionId;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
}
