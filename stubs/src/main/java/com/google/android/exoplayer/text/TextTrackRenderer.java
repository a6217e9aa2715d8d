// Stand-in for the ExoPlayer r1 TextTrackRenderer. No subtitles are parsed; the renderer only
// stands in the player's text slot.
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public final class TextTrackRenderer extends TrackRenderer {

    public TextTrackRenderer(ExtractorSampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
    }
}
