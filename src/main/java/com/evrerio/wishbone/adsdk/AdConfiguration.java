/*
 * Holds one ad provider entry from the configuration endpoint: a provider name, which can be
 * compared with the string constants below, and the list of keys for that provider.
 */
package com.evrerio.wishbone.adsdk;

import java.util.List;

public class AdConfiguration {
    /**
     * Lower-case provider identifiers that a configuration's provider string may equal.
     */
    public static final String CHARTBOOST = "chartboost";
    public static final String MOPUB = "mopub";
    public static final String APPLOVIN = "applovin";
    public static final String UNITY = "unity";
    public static final String HYPRMX = "hyprmx";
    public static final String VUNGLE = "vungle";
    public static final String SMARTAD = "smart";
    public static final String IRONSOURCE = "ironsource";
    public static final String ADCOLONY = "adcolony";
    public static final String TAPJOY = "tapjoy";

    private String provider;
    private List<String> keys;


    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
