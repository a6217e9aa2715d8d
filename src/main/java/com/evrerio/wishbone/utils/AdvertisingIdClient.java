/*
 * Wraps the Play services advertising id lookup and reduces its result to a single id string. The
 * string is null whenever Play services returns nothing or reports limited ad tracking. Play
 * services exceptions pass through to the caller unchanged.
 */
package com.evrerio.wishbone.utils;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Reads the Google advertising id through Play services. The lookup blocks and must run off the
 * main thread. When the user has limited ad tracking, no id is handed out.
 */
public class AdvertisingIdClient {

    /**
     * Holds only the id. Nothing else from the Play services info is passed on.
     */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        /**
         * Null when ad tracking is limited.
         */
        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
        // A null result is treated the same as limited tracking, so callers only need to check
        // getId() for null.
        if (info == null || info.isLimitAdTrackingEnabled()) {
            return new Info(null);
        }
        return new Info(info.getId());
    }
}
