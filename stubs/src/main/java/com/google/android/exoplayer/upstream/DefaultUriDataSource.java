// Stand-in for the ExoPlayer r1 DefaultUriDataSource: a source that picks file, asset, content or
// HTTP reading from the uri scheme. Nothing is read.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter listener, String userAgent) {
    }
}
