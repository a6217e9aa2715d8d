// Stand-in for the ExoPlayer r1 DrmSessionManager; the app plays clear content and passes none.
package com.google.android.exoplayer.drm;

public interface DrmSessionManager {
}
