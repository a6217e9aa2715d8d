package com.evrerio.scimo.Model.Requests.Analytics;

import android.app.Activity;
import android.app.Application;

import com.evrerio.scimo.Scimo;
import com.evrerio.scimo.util.AndroidUtils;

/**
 * Session record; the implicit super() still fills device, app and timestamp fields.
 */
public class SessionRequest extends AnalyticsRequest {
    private String os_version;
    private String carrier;
    private String connection;
    private String app_version;
    private String client_version;
    private String screen;

    public SessionRequest(Activity activity) {
        // A null activity leaves screen null.
        if (activity != null) {
            screen = activity.getLocalClassName();
        }

        Application application = Scimo.getApplicationContext();

        os_version = AndroidUtils.getOsVersion();
        carrier = AndroidUtils.getCarrier(application);
        app_version = AndroidUtils.getAppVersion(application);
        // Fixed SDK version string sent with every session.
        client_version = "1.3.1";
        connection = AndroidUtils.getConnection(application);
    }

    public String getClient_version() {
        return client_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getConnection() {
        return connection;
    }

    public String getScreen() {
        return screen;
    }
}
