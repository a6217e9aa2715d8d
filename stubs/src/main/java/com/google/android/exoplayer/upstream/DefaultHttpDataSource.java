// Stand-in for the ExoPlayer r1 DefaultHttpDataSource: an HTTP source with its user agent and
// request headers. Nothing is requested, so the headers it is given are not kept.
package com.google.android.exoplayer.upstream;

import java.util.function.Predicate;

public final class DefaultHttpDataSource implements DataSource {

    /**
     * ExoPlayer's takes its own util.Predicate, not java.util.function's.
     */
    public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate) {
    }

    public void setRequestProperty(String name, String value) {
    }
}
