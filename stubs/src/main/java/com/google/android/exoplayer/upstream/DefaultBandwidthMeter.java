// Stand-in for the ExoPlayer r1 DefaultBandwidthMeter. Nothing is transferred, so nothing is
// measured.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter {

    public interface EventListener {
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
