/*
 * Plays one post card's video full screen over a blurred dark background. onCreate parses the card
 * from an intent extra with Gson and shows its label and sprite thumbnail. onResume builds and
 * starts a WbVideoPlayer for the card's joined_video media, and onPause releases it, keeping the
 * position in playerPosition so the next preparePlayer seeks back to it. Player state callbacks
 * switch between a rotating loading icon over the thumbnail and the video view with a mute toggle.
 * The mute choice is shared with other screens through the static HomeActivity.muteVideo, and
 * every close control calls onBackPressed.
 */
package com.evrerio.wishboneapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.commit451.nativestackblur.NativeStackBlur;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;
import com.google.gson.Gson;
import com.evrerio.player.ExtractorRendererBuilder;
import com.evrerio.player.WbVideoPlayer;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;

public class ExpandVideoPlayerActivity extends Activity implements TextureView.SurfaceTextureListener, AudioCapabilitiesReceiver.Listener,
        WbVideoPlayer.Listener, View.OnClickListener {

    /**
     * Intent extra holding the card as a JSON string; if it is absent, or parses to null, the
     * activity finishes in onCreate.
     */
    public static final String EXTRA_CARD_INFO = "cardinfo";
    public static final String EXTRA_FEED_TYPE = "feedtype";
    /**
     * Any result for this request code finishes the activity in onActivityResult.
     */
    private static final int REQUESTCODE_CLOSE = 1001;
    private String feedType;
    @BindView(R.id.label)
    RelativeLayout label;
    @BindView(R.id.PnlInformation)
    RelativeLayout information;
    @BindView(R.id.PnlBottomBar)
    View bottomBar;
    @BindView(R.id.actionbar)
    View actionbar;
    @Nullable
    @BindView(R.id.imgScreenView)
    ImageView ScreenView;
    @BindView(R.id.textLabel)
    TextView textlabel;
    @BindView(R.id.videoThumbNail)
    SimpleDraweeView videoThumbNail;
    private WbVideoPlayer player;
    /**
     * True when the player needs prepare() before it can play. It is set for a newly built player
     * and after onError, and cleared once preparePlayer calls prepare().
     */
    private boolean playerNeedsPrepare;
    /**
     * Position saved by releasePlayer and restored by seekTo when preparePlayer builds the next
     * player, so pause and resume continue from the same point.
     */
    private long playerPosition;
    private PostCard pData;
    private TextureView mvideoView;
    private ImageView mDownMuteUnMuteButton;
    /**
     * Local copy of the mute state, set from HomeActivity.muteVideo in preparePlayer and flipped
     * by the mute button; it starts as true.
     */
    private boolean isVideoMuted = true;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private boolean isMusicPlaying = false;
    private ImageView rotate_button;
    /**
     * Loaded on the first showVideoIcon call and reused after that; stopAnimation cancels it.
     */
    private Animation rotation;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.activity_expanvideo);
        ButterKnife.bind(this);
        BaseFeedFragment.restoreLastCard = false;
        mvideoView = (TextureView) findViewById(R.id.videoview);
        mvideoView.setSurfaceTextureListener(this);
        // The receiver reports changes in audio output capabilities through
        // onAudioCapabilitiesChanged; onDestroy unregisters it.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        audioCapabilitiesReceiver.register();
        mDownMuteUnMuteButton = (ImageView) findViewById(R.id.download_mute_button);
        rotate_button = (ImageView) findViewById(R.id.rotate_button);

        String pdata = getIntent().getStringExtra(EXTRA_CARD_INFO);
        feedType = getIntent().getStringExtra(EXTRA_FEED_TYPE);
        if (pdata == null) {
            finish();
            return;
        }
        // Gson returns null for some inputs, such as an empty string, hence the second finish
        // check.
        pData = new Gson().fromJson(pdata, PostCard.class);
        if (pData == null) {
            finish();
            return;
        }
        // Only the first label is shown, and only when the array and that entry are both
        // non-empty.
        if (pData.getLabel() != null && pData.getLabel().length > 0 && !TextUtils.isEmpty(pData.getLabel()[0])) {
            textlabel.setText(pData.getLabel()[0]);
        }

        // An OutOfMemoryError anywhere in this block is caught and ignored, so the activity still
        // opens without the thumbnail or the blurred background.
        try {

             if (pData != null && pData.getMediaByType("sprited_image") != null) {
                videoThumbNail.setImageURI(pData.getMediaByType("sprited_image").getUrl());
            }

            // A 200x200 bitmap is filled with nearly opaque black (alpha 250 of 255), blurred with
            // radius 200 and set as the root background. At 2 bytes per pixel in ARGB_4444 it
            // takes about 80 KB.
            Bitmap mBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
            mBitmap.eraseColor(Color.argb(250, 0, 0, 0));
            mBitmap = NativeStackBlur.process(mBitmap, 200);
            RelativeLayout mRel = (RelativeLayout) findViewById(R.id.rootExpandVideo);
            mRel.setBackground(new BitmapDrawable(getResources(), mBitmap));
        } catch (OutOfMemoryError e) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_CLOSE) {
            finish();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // The surface may become available after preparePlayer has run, and then it is attached
        // here. If no player exists yet, preparePlayer attaches the texture when it builds one.
        if (player != null) {
            player.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

        if (player != null) {
            player.blockingClearSurface();
        }
        // Returning true lets TextureView release the SurfaceTexture; the clear call before it
        // detaches the player first.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * This close control and the four below all go through onBackPressed.
     */
    @OnClick(R.id.btnClose)
    void closeFullScreenView() {
        onBackPressed();
    }

    @OnClick(R.id.BottomButton)
    void closeFullScreenView1() {
        onBackPressed();
    }

    @OnClick(R.id.TopButton)
    void closeFullScreenView2() {
        onBackPressed();
    }

    @SuppressLint("NewApi")
    @OnClick(R.id.btnCloseBottom)
    void closeFullScreenView3() {
        onBackPressed();
    }

    @OnClick(R.id.actionButton)
    void closeFullScreenView4() {
        onBackPressed();
    }

    /**
     * Saves the position before release so the next player can resume there. A call while player
     * is null does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // The player is rebuilt to pick up the new capabilities, keeping its play-when-ready and
        // backgrounded settings; the position carries over through playerPosition.
        if (player == null) {
            return;
        }
        boolean backgrounded = player.getBackgrounded();
        boolean playWhenReady = player.getPlayWhenReady();
        releasePlayer();
        preparePlayer(playWhenReady);
        player.setBackgrounded(backgrounded);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Being offline only brings a warning; playback setup still goes ahead.
        checkInternet();
        preparePlayer(true);
    }

    private void checkInternet() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showToast(this, getString(R.string.please_connect_to_network_), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopVideo releases the player on every pause, so each resume builds a new one.
        stopVideo();
    }

    @Override
    public void onStateChanged(boolean backgrounded, int playbackState) {
        // An ended video is rewound to the start.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            if (player != null)
                player.seekTo(0);
        }
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                break;
            case ExoPlayer.STATE_PREPARING:
                showVideoIcon();
                break;
            case ExoPlayer.STATE_BUFFERING:
                showVideoIcon();
                break;
            case ExoPlayer.STATE_ENDED:
                break;
            case ExoPlayer.STATE_READY:
                // When renderer type 1 reports exactly three tracks, the last one (index 2) is
                // selected; with any other count the default track stays.
                if (player != null && player.getTrackCount(1) == 3) {
                    player.setSelectedTrack(1, player.getTrackCount(1) - 1);
                }
                // READY is the only state that brings the video view forward; until then the
                // thumbnail stays in front.
                hideThumbNail();
                stopAnimation();
                break;
        }
    }

    private void stopAnimation() {
        if (rotate_button != null) {
            if (rotation != null)
                rotation.cancel();
            rotate_button.clearAnimation();
            rotate_button.setVisibility(View.GONE);
        }

        if (mDownMuteUnMuteButton != null) {
            // The icon follows the player's own mute state. The click listener is set again here
            // because showVideoIcon removes it while loading.
            if (player.ismute()) {
                mDownMuteUnMuteButton.setImageResource(R.drawable.volume_mute);
                mDownMuteUnMuteButton.setVisibility(View.VISIBLE);
            } else {
                mDownMuteUnMuteButton.setImageResource(R.drawable.volume_unmute);
                mDownMuteUnMuteButton.setVisibility(View.VISIBLE);
            }
            mDownMuteUnMuteButton.setOnClickListener(this);
        }
    }

    /**
     * Used for the preparing and buffering states: the button shows the download icon with clicks
     * disabled, and the rotate button spins without end until stopAnimation.
     */
    private void showVideoIcon() {
        mDownMuteUnMuteButton.setImageResource(R.drawable.download_video);
        mDownMuteUnMuteButton.setVisibility(View.VISIBLE);
        mDownMuteUnMuteButton.setOnClickListener(null);
        if (rotation == null) {
            rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            rotation.setRepeatCount(Animation.INFINITE);
        }
        rotate_button.setVisibility(View.VISIBLE);
        rotate_button.setAnimation(rotation);
        rotation.start();
    }

    /**
     * Brings the thumbnail back to the front and releases the player; onResume builds a new one.
     */
    private void stopVideo() {
        Log.d("PAI","Stopping ");
        videoThumbNail.setVisibility(View.VISIBLE);
        mvideoView.setVisibility(View.GONE);
        releasePlayer();
    }

    private void hideThumbNail() {
        mvideoView.setVisibility(View.VISIBLE);
        videoThumbNail.setVisibility(View.GONE);
    }

    private WbVideoPlayer.RendererBuilder getRendererBuilder(String url) {
        String userAgent = Util.getUserAgent(this, "Wishbone");
        return new ExtractorRendererBuilder(this, userAgent, Uri.parse(url), true);
    }

    @Override
    public void onDestroy() {
        // When onCreate finished early the receiver is still registered and no player was built,
        // and both calls here handle that case.
        if (audioCapabilitiesReceiver != null) {
            audioCapabilitiesReceiver.unregister();
        }
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Does nothing unless the card has a joined_video URL. A new player starts at playerPosition
     * and is marked for prepare; an existing player is prepared again only after an error.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (pData != null && pData.getMediaByType("joined_video") != null && pData.getMediaByType("joined_video").getUrl() != null) {
            if (player == null) {
                player = new WbVideoPlayer(getRendererBuilder(pData.getMediaByType("joined_video").getUrl()));
                player.addListener(this);
                player.seekTo(playerPosition);
                playerNeedsPrepare = true;
            }
            if (playerNeedsPrepare) {
                player.prepare();
                playerNeedsPrepare = false;
            }
            // The surface is attached here only if the texture already exists; otherwise
            // onSurfaceTextureAvailable attaches it later.
            if (mvideoView.getSurfaceTexture() != null) {
                Surface surface = new Surface(mvideoView.getSurfaceTexture());
                player.setSurface(surface);
            }
            // Mute follows the static HomeActivity.muteVideo, so a choice made on another screen
            // carries over.
            if (HomeActivity.muteVideo) {
                if (player != null) {
                    player.setMute(true);
                    isVideoMuted = true;
                }
            } else {
                if (player != null) {
                    player.setMute(false);
                    isVideoMuted = false;
                }
            }
            player.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        // Only 90 and 270 degrees rotate the view; any other value leaves its rotation as it was.
        if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
            mvideoView.setRotation(unappliedRotationDegrees);
        }
    }

    @Override
    public void onError(Exception e) {
        // An error sends an event, warns if the device is offline and flags the player for
        // prepare; the next preparePlayer call, such as the one in onResume, prepares it again.
        Utility.sendFlurryEvents("Failed loading video");
        checkInternet();
        playerNeedsPrepare = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_mute_button) {
            if (player == null)
                return;
            // Toggling also writes the shared HomeActivity.muteVideo, so the choice carries to
            // other screens. Unmuting also checks for playing music and asks it to pause.
            if (isVideoMuted) {
                HomeActivity.muteVideo = false;
                mDownMuteUnMuteButton.setImageResource(R.drawable.volume_unmute);
                Utility.sendFlurryEvents("Unmute");
                player.setMute(false);
                isVideoMuted = false;
                isMusicPlaying = isMusicActive();
                handleMusic();
                mDownMuteUnMuteButton.setImageResource(R.drawable.volume_unmute);
            } else {
                HomeActivity.muteVideo = true;
                mDownMuteUnMuteButton.setImageResource(R.drawable.volume_mute);
                Utility.sendFlurryEvents("Mute");
                player.setMute(true);
                isVideoMuted = true;
            }
        }
    }

    /**
     * Reports whether any music is playing, as seen by the system AudioManager.
     */
    public boolean isMusicActive() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return am.isMusicActive();
    }

    public void handleMusic() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The pause broadcast goes out only when music is active and the video is unmuted; it uses
        // the music-service command intent with the command "pause".
        if (am.isMusicActive() && !isVideoMuted) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            sendBroadcast(i);
        }
    }

}
