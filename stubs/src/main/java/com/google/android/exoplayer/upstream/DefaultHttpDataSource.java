// Stand-in for the ExoPlayer r1 DefaultHttpDataSource: an HTTP source with its user agent and
// request headers. Nothing is requested.
package com.google.android.exoplayer.upstream;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class DefaultHttpDataSource implements DataSource {

    private final Map<String, String> requestProperties = new HashMap<>();

    public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate) {
    }

    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }
}
