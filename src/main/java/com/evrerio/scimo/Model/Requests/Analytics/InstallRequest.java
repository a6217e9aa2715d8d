package com.evrerio.scimo.Model.Requests.Analytics;

import com.evrerio.scimo.Model.App;

import java.util.List;

/**
 * Carries the app list given by the caller as is.
 */
public class InstallRequest extends AnalyticsRequest {
    private List<App> apps;

    public InstallRequest(List<App> apps) {
        super();

        this.apps = apps;
    }

    public List<App> getApps() {
        return apps;
    }
}
