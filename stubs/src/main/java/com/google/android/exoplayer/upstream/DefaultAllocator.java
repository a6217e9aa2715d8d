// Stand-in for the ExoPlayer r1 DefaultAllocator: the buffer pool of a sample source. Nothing is
// buffered here.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
