// Stand-in for the ExoPlayer r1 GeobFrame: an ID3 general encapsulated object frame.
package com.google.android.exoplayer.metadata.id3;

public final class GeobFrame extends Id3Frame {

    public final String mimeType;
    public final String filename;
    public final String description;

    /**
     * ExoPlayer's frame also carries the object's data bytes.
     */
    public GeobFrame(String mimeType, String filename, String description) {
        super("GEOB");
        this.mimeType = mimeType;
        this.filename = filename;
        this.description = description;
    }
}
