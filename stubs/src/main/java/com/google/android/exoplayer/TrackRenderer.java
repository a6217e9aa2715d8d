// Stand-in for the ExoPlayer r1 TrackRenderer: the base of the renderers handed to the player.
// Renderers here decode nothing.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
