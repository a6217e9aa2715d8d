// Stand-in for the ExoPlayer r1 MediaCodecUtil: only the codec-query failure type the app checks.
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
    }
}
