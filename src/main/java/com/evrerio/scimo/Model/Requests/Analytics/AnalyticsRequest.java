package com.evrerio.scimo.Model.Requests.Analytics;

import android.app.Application;

import com.evrerio.scimo.Scimo;
import com.evrerio.scimo.util.AndroidUtils;

/**
 * Base request; capturing the context in the constructor means Scimo.start must already have run.
 */
public abstract class AnalyticsRequest {

    protected String device_id;
    protected long server_timestamp;
    protected long client_timestamp;
    protected String app_id;
    protected String ad_id;

    protected AnalyticsRequest() {
        Application application = Scimo.getApplicationContext();

        // Client time is kept in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        client_timestamp = System.currentTimeMillis()/1000;

        device_id = AndroidUtils.getDeviceId(application);
        app_id = AndroidUtils.getAppId(application);
        ad_id = AndroidUtils.getAdId(application);
    }

    public String getDevice_id() {
        return device_id;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public long getClient_timestamp() {
        return client_timestamp;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getAd_id() {
        return ad_id;
    }

    /**
     * Shifts the client time back 5 seconds; each call subtracts again.
     */
    public void subtractSessionEndDelay() {
        client_timestamp -= 5;
    }
}
