// Stand-in for the ExoPlayer r1 DataSource: where a sample source reads its media from.
package com.google.android.exoplayer.upstream;

public interface DataSource {
}
