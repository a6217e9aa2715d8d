// Stand-in for the ExoPlayer r1 ExtractorSampleSource: the media a set of renderers plays from.
// Nothing is loaded or extracted.
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

public final class ExtractorSampleSource {

    public interface EventListener {
    }

    /**
     * eventListener never hears of load errors here.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator, int requestedBufferSize,
            Handler eventHandler, EventListener eventListener, int eventSourceId) {
    }
}
