/*
 * Records one ad event with its provider, keys and ad type, timestamped in epoch milliseconds when
 * it is created; toString prints every field except the keys.
 */
package com.evrerio.wishbone.adsdk;

import java.util.List;

public class AdLog {
    private String event;
    private String provider;
    private long timestamp;
    private List<String> keys;
    private String type;

    public AdLog(String event, String provider, List<String> keys, String type) {
        this.event = event;
        this.provider = provider;
        this.keys = keys;
        this.type = type;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return String.format("Event: %s, Provider: %s, Timestamp: %d, Type: %s",
                event, provider, timestamp, type);
    }
}
