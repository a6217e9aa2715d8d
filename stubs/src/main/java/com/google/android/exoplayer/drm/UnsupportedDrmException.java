// Stand-in for the ExoPlayer r1 UnsupportedDrmException: the error for DRM the device lacks.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {
}
