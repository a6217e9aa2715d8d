// Stand-in for the Braze (Appboy) SDK entry point com.appboy.Appboy. Nothing is sent anywhere:
// the custom events are kept in memory so they can be read back.
package com.appboy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Appboy {

    private static Appboy instance;

    private final List<String> customEvents = Collections.synchronizedList(new ArrayList<String>());
    private final AppboyUser currentUser = new AppboyUser();

    private Appboy() {
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public void logCustomEvent(String eventName) {
        // Only recorded in memory in this stub; the Braze SDK sends the event to its servers.
        customEvents.add(eventName);
    }

    public List<String> getCustomEvents() {
        return customEvents;
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }
}
