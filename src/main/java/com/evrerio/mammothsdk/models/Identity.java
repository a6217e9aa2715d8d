/*
 * Gson model for the identify reply; fields map by their Java names except one hyphenated key,
 * mapped through SerializedName.
 */
package com.evrerio.mammothsdk.models;

import com.google.gson.annotations.SerializedName;

public class Identity {

    private String scimoGlobalId;
    private String createdAt;
    private Configs configs;
    private String id;


    class WishboneClient {
        String myProfileShareScreenText;

    }

    class Configs {
        @SerializedName("wishbone-client")
        private WishboneClient wishbone_client;
    }
}
