// Stand-in for the ExoPlayer r1 TextRenderer: the receiver of subtitle cues. No cues are made.
package com.google.android.exoplayer.text;

public interface TextRenderer {
}
