package com.evrerio.scimo.Model.Requests.Analytics;

/**
 * Value may be null, since it is an Integer.
 */
public class TrackRequest extends AnalyticsRequest {

    private String event;
    private Integer value;
    private String category;

    public TrackRequest(String event, Integer value, String category) {
        super();

        this.event = event;
        this.value = value;
        this.category = category;
    }

    public String getEvent() {
        return event;
    }

    public Integer getValue() {
        return value;
    }

    public String getCategory() {
        return category;
    }
}
