/*
 * Plays one video URL on a TextureView through WbVideoPlayer and reports loading states to a
 * VideoReadyListener. play builds and prepares a player on demand and attaches a Surface if the
 * texture already exists; otherwise onSurfaceTextureAvailable attaches it later. pause releases
 * the player but keeps its position, so a later play of the same URL resumes there while a new URL
 * starts at 0. An audio capabilities change rebuilds the player through the same pause and play
 * pair.
 */
package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;
import com.evrerio.player.ExtractorRendererBuilder;
import com.evrerio.player.WbVideoPlayer;

public class WBVideoView extends TextureView 
implements 
TextureView.SurfaceTextureListener, 
WbVideoPlayer.Listener, 
AudioCapabilitiesReceiver.Listener
{
	/**
	 * Receives buffering and preparing with true and ready with false; ended and idle states are
	 * not forwarded.
	 */
	public static interface VideoReadyListener{
		public void loadingStateChanged(int state, boolean playWhenReady);
	}
	
	private static String LOG_TAG = "WBVideoView";
	
	private WbVideoPlayer player;
	private VideoReadyListener listener;
	private String videoUrl = "";
	private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

	private boolean playerNeedsPrepare;
	private long playerPosition;

	public WBVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}
	
	/**
	 * Must be set before playback starts, because onStateChanged calls the listener without a null
	 * check.
	 */
	public void setVideoReadyListener(VideoReadyListener listener){
		this.listener = listener;
	}
	
	public void play(boolean playWhenReady,String url){
		// A different URL restarts from 0, while the same URL keeps the position saved by pause; a
		// null URL is stored and nothing else happens.
		if (url != null && !url.equals(videoUrl))
			playerPosition = 0;
		videoUrl = url;
		if (videoUrl == null) {
			return;
	      }

	      
	    // Each newly built player seeks to the saved position before it is prepared.
	    if (player == null) {
	        player = new WbVideoPlayer(getRendererBuilder(url));
	        player.addListener(this);
	        player.seekTo(playerPosition);
	        playerNeedsPrepare = true;
	    } 
	    
	    if (playerNeedsPrepare) {
	        player.prepare();
	        playerNeedsPrepare = false;
	    } 
	    
	    // When no texture exists yet, onSurfaceTextureAvailable attaches the surface later.
	    if (getSurfaceTexture() != null){
	    	Surface surface = new Surface(getSurfaceTexture());
	    	player.setSurface(surface);
	    }
	    player.setPlayWhenReady(playWhenReady);
	}
	
	public void pause(){
		if (player != null) {
			
		    // The saved position lets the next play rebuild the released player and seek back to
		    // where it stopped.
		    playerPosition = player.getCurrentPosition();
	        player.release();
	        
	        player = null;
	    }
	}
	
	private WbVideoPlayer.RendererBuilder getRendererBuilder(String url) {
	    String userAgent = Util.getUserAgent(getContext(), "WBExoPlayer");
	    return new ExtractorRendererBuilder(getContext(), userAgent, Uri.parse(url), true);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if (player != null)
			player.setSurface(new Surface(surface));
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Detaches the player from the surface, waiting for that to finish, before the texture is
		// released.
		if (player != null)
			player.blockingClearSurface();
		// Returning true lets TextureView release the SurfaceTexture.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}

	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
		 // After playback ends the position returns to 0, so a replay starts from the beginning.
		 if (playbackState == ExoPlayer.STATE_ENDED && player != null) 
			 player.seekTo(0);
		 
		 String text = videoUrl + ": playWhenReady=" + playWhenReady + ", playbackState=";
		 switch(playbackState) {
		      case ExoPlayer.STATE_BUFFERING:
		        text += "buffering";
		        listener.loadingStateChanged(ExoPlayer.STATE_BUFFERING, true);
		        break;
		      case ExoPlayer.STATE_ENDED:
		        text += "ended";
		        break;
		      case ExoPlayer.STATE_IDLE:
		        text += "idle";
		        break;
		      case ExoPlayer.STATE_PREPARING:
		        text += "preparing";
		        listener.loadingStateChanged(ExoPlayer.STATE_PREPARING, true);
		        break;
		      case ExoPlayer.STATE_READY:
		        text += "ready";
		        
		        if (player != null) {
		        	// renderer type 1 is audio
		        	int numberOfAudioTracks = player.getTrackCount(1);
		        	// With exactly three audio tracks the last one, index 2, is selected; other
		        	// counts keep the default.
		        	if (numberOfAudioTracks == 3)
		        		player.setSelectedTrack(1, numberOfAudioTracks -1);
		        }
		        listener.loadingStateChanged(ExoPlayer.STATE_READY, false);

		        break;
		      default:
		        text += "unknown";
		        break;
		    }
		    Log.d(LOG_TAG, text);
	}

	@Override
	public void onError(Exception e) {
		
	}

	@Override
	public void onVideoSizeChanged(int width, int height,
			int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		
	}
	
	@Override
	public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
 		// State is read from the old player before pause nulls it, then applied to the player that
 		// play builds; the unchanged URL keeps the saved position.
 		if (player == null) 
		    return;
		 
		 boolean backgrounded = player.getBackgrounded();
		 boolean playWhenReady = player.getPlayWhenReady();
		 pause();
		 play(playWhenReady, videoUrl);
		 player.setBackgrounded(backgrounded);

	}
	
	public boolean ismute(){
		if (player == null) 
			return false;
		 
		if(player.ismute())
			return true;
		
		return false;
	}
	
	/**
	 * With no player the request is dropped, not stored for a later one.
	 */
	public void setMute(boolean mute){
		if (player == null) 
			return;
		player.setMute(mute);
	}

}
