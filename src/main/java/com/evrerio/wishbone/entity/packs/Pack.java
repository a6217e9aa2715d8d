/*
 * Identifies a pack by its numeric id alone: equality and hashing ignore name, dates and topic, so
 * packs with the same id count as one in sets and maps.
 */
package com.evrerio.wishbone.entity.packs;

/**
 * A distribution of cards under a topic, live between startDate and endDate (epoch seconds). Two
 * packs are equal when their ids are.
 */
public class Pack {
    private long id;
    private String name;
    private long startDate;
    private long endDate;
    private Topic topic;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public Topic getTopic() {
        return topic;
    }

    /**
     * The topic is the only field that can be replaced after parsing.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        return o instanceof Pack && ((Pack) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, so equal ids give equal
        // hashes, as equals requires; for example, id 7 hashes to 7.
        return (int) (id ^ (id >>> 32));
    }
}
