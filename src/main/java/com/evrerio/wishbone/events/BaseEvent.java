package com.evrerio.wishbone.events;

import android.util.Log;

/**
 * Base class for events; logs when an event is created.
 */
public abstract class BaseEvent {
    /**
     * Runs on every subclass construction, so creating any event writes one debug log line tagged
     * with the concrete class name.
     */
    public BaseEvent(){
        Log.d(getClass().getName(),"Event fired.");
    }
}
