// Stand-in for the ExoPlayer r1 Id3Frame: one ID3 timed-metadata frame, named by its frame id.
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {

    public final String id;

    protected Id3Frame(String id) {
        this.id = id;
    }
}
