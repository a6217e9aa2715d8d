// Stand-in for the ExoPlayer r1 ExoPlaybackException: the error type players report.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
