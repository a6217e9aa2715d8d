/*
 * Carries the opportunity id from getOpportunityId's response; with no setter, the converter fills
 * the field directly.
 */
package com.evrerio.wishbone.adsdk;

public class OpportunityIdWrapper {
    private String opportunityId;

    public String getOpportunityId() {
        return opportunityId;
    }
}
