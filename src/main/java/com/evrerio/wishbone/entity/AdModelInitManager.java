/*
 * Holds six string flags and exposes each one as a boolean through its getter. Callers can fill
 * the fields with raw text values and later ask whether a given flag is on. Setters store the text
 * unchanged, and the conversion to a boolean happens only when a getter reads it.
 */
package com.evrerio.wishbone.entity;

public class AdModelInitManager {
    private String applovin,vungle,mopub,chartboost,adcolony,playhaven;

    /**
     * A null field reads as false. Otherwise only the exact, case-sensitive text "true" gives
     * true, so "TRUE" or " true" read as false. The five getters below follow the same rule.
     */
    public boolean getApplovin() {
        if (applovin == null)
            return false;
        else
            return applovin.equals("true");
    }

    public void setApplovin(String applovin) {
        this.applovin = applovin;
    }

    public boolean getVungle() {
        if (vungle == null)
            return false;
        else
            return vungle.equals("true");
    }

    public void setVungle(String vungle) {
        this.vungle = vungle;
    }

    public boolean getMopub() {
        if (mopub == null)
            return false;
        else
            return mopub.equals("true");
    }

    public void setMopub(String mopub) {
        this.mopub = mopub;
    }

    public boolean getChartboost() {
        if (chartboost == null)
            return false;
        else
            return chartboost.equals("true");
    }

    public void setChartboost(String chartboost) {
        this.chartboost = chartboost;
    }

    public boolean getAdcolony() {
        if (adcolony == null)
            return false;
        else
            return adcolony.equals("true");
    }

    public void setAdcolony(String adcolony) {
        this.adcolony = adcolony;
    }

    public boolean getPlayhaven() {
        if (playhaven == null)
            return false;
        else
            return playhaven.equals("true");
    }

    public void setPlayhaven(String playhaven) {
        this.playhaven = playhaven;
    }
}
