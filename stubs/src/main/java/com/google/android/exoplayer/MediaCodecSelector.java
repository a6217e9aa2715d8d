// Stand-in for the ExoPlayer r1 MediaCodecSelector: the default codec choice handed to renderers.
package com.google.android.exoplayer;

public final class MediaCodecSelector {

    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();
}
