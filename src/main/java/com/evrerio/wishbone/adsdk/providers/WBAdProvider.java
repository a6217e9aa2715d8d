/*
 * Base for ad networks driven by WBAd, used as start, load, show when ready, then destroy;
 * setCallback stores where subclasses report results.
 */
package com.evrerio.wishbone.adsdk.providers;

import android.app.Activity;

import com.evrerio.wishbone.adsdk.WBAdCallback;

import java.util.List;

public abstract class WBAdProvider
{
    WBAdCallback callback;

    public abstract void start(Activity activity, String topicName, List<String> keys);

    public abstract  void load();

    public abstract  void show();

    public abstract void destroy();

    public void setCallback(WBAdCallback callback)
    {
        this.callback = callback;
    }


}
