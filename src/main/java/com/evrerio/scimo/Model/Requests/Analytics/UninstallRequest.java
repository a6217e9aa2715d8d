package com.evrerio.scimo.Model.Requests.Analytics;

import com.evrerio.scimo.Model.App;

/**
 * Reports a single app.
 */
public class UninstallRequest extends AnalyticsRequest {
    private App app;

    public UninstallRequest(App app) {
        super();

        this.app = app;
    }

    public App getApp() {
        return app;
    }
}
