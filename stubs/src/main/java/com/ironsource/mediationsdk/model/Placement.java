// Stand-in for the IronSource ads SDK Placement: the ad placement a reward or click belongs to.
package com.ironsource.mediationsdk.model;

public final class Placement {

    /**
     * Unlike the SDK's class, it holds no reward name or amount.
     */
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return placementName;
    }
}
