// Stand-in for the ExoPlayer r1 MediaCodecTrackRenderer: the base of the audio and video
// renderers, and the decoder-setup failure type the app inspects in player errors.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    public static class DecoderInitializationException extends Exception {

        public final String decoderName;
        public final boolean secureDecoderRequired;

        public DecoderInitializationException(String decoderName, boolean secureDecoderRequired, Throwable cause) {
            super("Decoder init failed: " + decoderName, cause);
            this.decoderName = decoderName;
            this.secureDecoderRequired = secureDecoderRequired;
        }
    }
}
