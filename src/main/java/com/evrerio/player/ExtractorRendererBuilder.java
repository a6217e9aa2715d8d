package com.evrerio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Builds renderers that play a single URI through one ExtractorSampleSource shared by the video,
 * audio and text renderers.
 */
public class ExtractorRendererBuilder implements WbVideoPlayer.RendererBuilder {

    /**
     * Each allocator segment is 64 KiB (65536 bytes).
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * 256 segments of 64 KiB give a 16 MiB (16777216 byte) buffer cap for the sample source.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private final Context context;
    private final String userAgent;
    private final Uri uri;
    /**
     * When true, requests go over plain HTTP with a deviceWidth header; otherwise
     * DefaultUriDataSource picks the source from the URI.
     */
    private boolean isHttpDataSource;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, boolean isHttpDataSource) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.isHttpDataSource = isHttpDataSource;
    }

    @Override
    public void buildRenderers(WbVideoPlayer player) {
        // Segment size passed here must match BUFFER_SEGMENT_SIZE so the buffer limit below is
        // counted in whole segments.
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        // Build the video and audio renderers.
        Handler mainHandler = player.getMainHandler();
        // Width used when resources are unavailable.
        int displayWidth = 480;
        if(context.getResources() != null) {
            displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        // The same meter is passed to the player in onRenderers, so bandwidth it reports reaches
        // the player.
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);
        DataSource dataSource;
        if(isHttpDataSource) {
            dataSource = new DefaultHttpDataSource(userAgent, null);
            ((DefaultHttpDataSource) dataSource).setRequestProperty("deviceWidth", ""+displayWidth);
        } else {
            dataSource = new DefaultUriDataSource(context, defaultBandwidthMeter, userAgent);
        }

        // The buffer limit is BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE = 16777216 bytes.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, mainHandler, player, 0);
        // 5000 is the allowed joining time in ms; 50 is the dropped-frame count that triggers a
        // player event.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
                sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000, mainHandler, player, 50);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT, null, true, mainHandler, player,
                AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

        // Build the text renderer.
        Looper eventLooper = mainHandler.getLooper();
        // Text output is delivered on the main handler's looper.
        TextTrackRenderer captionsRenderer = new TextTrackRenderer(sampleSource, player, eventLooper);

        // Invoke the callback.
        TrackRenderer[] renderers = new TrackRenderer[4];
        // Slot order fixes each renderer's track index for the player.
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = captionsRenderer;
        // The fourth slot is never assigned and stays null.
        player.onRenderers(renderers, defaultBandwidthMeter);
    }

    /**
     * Building is synchronous, so there is nothing to cancel.
     */
    @Override
    public void cancel() {
        // Do nothing.
    }

}
