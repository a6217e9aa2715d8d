// Stand-in for the ExoPlayer r1 player (com.google.android.exoplayer.ExoPlayer). It decodes
// nothing: it keeps the playback state, the play-when-ready flag, the selected tracks and a
// position clock that runs while playing, and tells its listeners about state changes.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public static final int TRACK_DISABLED = -1;

    /**
     * ExoPlayer's Listener also has onPlayWhenReadyCommitted and onPlayerError; this player never
     * reports an error.
     */
    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks;
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long clockStartMs;

    public ExoPlayer(int rendererCount) {
        selectedTracks = new int[rendererCount];
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Null entries are allowed; each renderer exposes the one stream it was built on as track 0.
     * The player turns ready on the next turn of the main looper.
     */
    public void prepare(TrackRenderer... renderers) {
        handler.removeCallbacksAndMessages(null);
        this.renderers = renderers.clone();
        setState(STATE_PREPARING);
        // ExoPlayer buffers until loaded and ends with the media; here READY follows PREPARING
        // directly and ENDED never comes, so the clock runs on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_READY);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyListeners();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        clockStartMs = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        if (playWhenReady && state == STATE_READY) {
            return positionMs + SystemClock.elapsedRealtime() - clockStartMs;
        }
        return positionMs;
    }

    public int getTrackCount(int rendererIndex) {
        // ExoPlayer counts the source's tracks; here any non-null renderer has one.
        return rendererIndex < renderers.length && renderers[rendererIndex] != null ? 1 : 0;
    }

    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        renderers = new TrackRenderer[0];
        state = STATE_IDLE;
    }

    private void setState(int state) {
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
        this.state = state;
        notifyListeners();
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
