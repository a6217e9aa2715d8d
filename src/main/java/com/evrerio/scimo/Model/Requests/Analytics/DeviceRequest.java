package com.evrerio.scimo.Model.Requests.Analytics;

import com.evrerio.scimo.Scimo;
import com.evrerio.scimo.util.AndroidUtils;

/**
 * Device record; platform is always "android".
 */
public class DeviceRequest extends AnalyticsRequest {

    private String platform;
    private String sim_carrier;

    public DeviceRequest() {
        super();

        platform = "android";
        // Reads the carrier from the context stored by Scimo.start.
        sim_carrier = AndroidUtils.getCarrier(Scimo.getApplicationContext());
    }

    public String getPlatform() {
        return platform;
    }

    public String getSim_carrier() {
        return sim_carrier;
    }
}
