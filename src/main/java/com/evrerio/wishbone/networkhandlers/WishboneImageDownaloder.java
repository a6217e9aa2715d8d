/*
 * Extends the image loader's default connection so that a Map given as the download extra becomes
 * HTTP request headers, one header per entry.
 */
package com.evrerio.wishbone.networkhandlers;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Image downloader that sends the display options' downloader extras (such as "deviceWidth") as
 * request headers, so the image service can pick a size that fits the screen.
 */
public class WishboneImageDownaloder extends BaseImageDownloader {

    public WishboneImageDownaloder(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // Headers are added after the base class has built the connection but before it is
        // returned, and request properties only take effect if they are set before the connection
        // is opened.
        HttpURLConnection connection = super.createConnection(url, extra);
        // A null extra or one that is not a Map leaves the connection exactly as the base class
        // built it.
        if (extra instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) extra).entrySet()) {
                // Entries with a null key or value are skipped. Others are turned into strings, so
                // an extra of deviceWidth → 1080 becomes the header "deviceWidth: 1080".
                if (entry.getKey() != null && entry.getValue() != null) {
                    connection.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }
        return connection;
    }
}
