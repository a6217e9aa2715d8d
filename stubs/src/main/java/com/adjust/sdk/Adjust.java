// Stand-in for the Adjust attribution SDK (com.adjust.sdk.Adjust). Nothing is sent: tracked
// events are kept in memory in the order they came.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    private Adjust() {
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        // Only kept in memory in this stub; the Adjust SDK sends the event to its servers.
        trackedEvents.add(event);
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }
}
