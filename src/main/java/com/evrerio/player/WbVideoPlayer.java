/*
 * Builds an ExoPlayer with four renderer slots and prepares it in two steps. prepare asks the
 * RendererBuilder to build, dropping any earlier build first. The builder then calls onRenderers,
 * which prepares the player with the built renderers. The player reports its state changes to this
 * object, which forwards them to every Listener. Playback controls pass straight through to the
 * player, and setBackgrounded turns the video renderer off and back on around time spent in the
 * background.
 */
package com.evrerio.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer whose renderers come from a RendererBuilder, and passes its state changes to
 * the listeners. Renderer slot 0 is video and slot 1 is audio.
 */
public class WbVideoPlayer implements ExoPlayer.Listener, ExtractorSampleSource.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener, TextRenderer {

    /**
     * Builds the renderers for one piece of media and hands them back through onRenderers.
     */
    public interface RendererBuilder {
        void buildRenderers(WbVideoPlayer player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    /**
     * The player is built for this many renderer slots; TYPE_VIDEO is the slot index used for the
     * video track.
     */
    private static final int RENDERER_COUNT = 4;
    private static final int TYPE_VIDEO = 0;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player = new ExoPlayer(RENDERER_COUNT);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so listeners can be added while onPlayerStateChanged is iterating, without
     * locking.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private Id3MetadataListener metadataListener;
    private Surface surface;
    private boolean backgrounded;
    private int videoTrackToRestore;
    private boolean mute;

    public WbVideoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // Registered once here, so every state change of the player reaches onPlayerStateChanged.
        player.addListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        metadataListener = listener;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Builds the renderers again, dropping any build still running, and prepares the player with
     * them.
     */
    public void prepare() {
        // Cancelling first drops a build left over from an earlier prepare before a new one
        // starts.
        rendererBuilder.cancel();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called back by the RendererBuilder once building is done; the player is prepared only here,
     * never directly in prepare.
     */
    void onRenderers(TrackRenderer[] renderers, DefaultBandwidthMeter bandwidthMeter) {
        player.prepare(renderers);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void blockingClearSurface() {
        surface = null;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * type is a renderer slot index, such as TYPE_VIDEO.
     */
    public int getTrackCount(int type) {
        return player.getTrackCount(type);
    }

    public void setSelectedTrack(int type, int index) {
        player.setSelectedTrack(type, index);
    }

    /**
     * In the background the video track is turned off and audio keeps playing; coming back
     * selects the video track that was on before.
     */
    public void setBackgrounded(boolean backgrounded) {
        // A repeated call with the same value returns at once. Without this, a second background
        // call would overwrite videoTrackToRestore with TRACK_DISABLED.
        if (this.backgrounded == backgrounded) {
            return;
        }
        this.backgrounded = backgrounded;
        if (backgrounded) {
            // For example, with video track 2 selected, backgrounding saves 2 and disables video,
            // and coming back selects 2 again.
            videoTrackToRestore = player.getSelectedTrack(TYPE_VIDEO);
            player.setSelectedTrack(TYPE_VIDEO, ExoPlayer.TRACK_DISABLED);
        } else {
            player.setSelectedTrack(TYPE_VIDEO, videoTrackToRestore);
        }
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean ismute() {
        return mute;
    }

    /**
     * The builder is cancelled before the player is released, so an unfinished build is dropped
     * first.
     */
    public void release() {
        rendererBuilder.cancel();
        surface = null;
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Passes the player's playWhenReady flag and playback state unchanged to every listener,
        // in the order they were added.
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }
}
