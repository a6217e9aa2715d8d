/*
 * Adds a video layer to the image card. onCreateView moves the inherited sprite image into a frame
 * holding a WBVideoView, and the visibility and lifecycle callbacks decide when that video plays
 * or pauses. Playback starts through activate, which also registers this card with a parent
 * BaseFeedFragment. It then goes on only if this fragment and every ancestor report a true user
 * visible hint. Hiding, pausing and view teardown all pause it, and the player's loading states
 * drive the spinning rotate_button.
 */
package com.evrerio.wishboneapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer.ExoPlayer;
import com.google.gson.Gson;
import com.evrerio.wishbone.CustomUI.WBVideoView;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.PostMedia;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;

/**
 * Feed card whose two sides are one joined video. Voting, comments, sharing and the rest come from
 * ImageCardFragment; the video plays over the sprite image only while the card and every fragment
 * above it are visible, and the full screen button opens it in ExpandVideoPlayerActivity.
 */
public class VideoCardFragment extends ImageCardFragment implements WBVideoView.VideoReadyListener {

    private WBVideoView videoView;
    private Animation rotation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With no post the inherited layout is returned unchanged and videoView stays null, which
        // turns playVideo and pauseVideo into no-ops.
        if (post == null) {
            return view;
        }
        // The sprite image is wrapped in a frame that lays the video over it. The frame takes the
        // sprite's place, layout params and id, so the card's other views stay positioned as
        // before, and the vote targets above it still get the taps.
        ViewGroup cardParent = (ViewGroup) spritedImageView.getParent();
        int index = cardParent.indexOfChild(spritedImageView);
        ViewGroup.LayoutParams spriteParams = spritedImageView.getLayoutParams();
        // The sprite must leave its parent before it can go into the frame, because a view can
        // have only one parent; its index and params were read first for that reason.
        cardParent.removeViewAt(index);
        FrameLayout videoFrame = (FrameLayout) inflater
                .inflate(R.layout.fragment_video_card, cardParent, false);
        // Index 0 puts the sprite under the frame's other children, so the video draws on top of
        // it.
        videoFrame.addView(spritedImageView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoFrame.setId(spritedImageView.getId());
        // Without this both views would carry the same id, and a lookup by id could find the
        // sprite inside the frame rather than the frame.
        spritedImageView.setId(View.NO_ID);
        cardParent.addView(videoFrame, index, spriteParams);

        videoView = (WBVideoView) videoFrame.findViewById(R.id.cardVideoView);
        // Until the first frame arrives the video stays transparent and the sprite shows through.
        videoView.setOpaque(false);
        videoView.setVideoReadyListener(this);
        fullScreenVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpandedVideo();
            }
        });
        return view;
    }

    /**
     * Also registers this card with the parent feed, which plays or pauses it when the feed
     * itself is shown or hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            activate();
        } else {
            // Hiding pauses even before the view exists, since pauseVideo checks for a null
            // videoView.
            pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume also reaches cards kept off screen by the pager; their false hint keeps them from
        // starting.
        if (getUserVisibleHint()) {
            activate();
        }
    }

    @Override
    public void onPause() {
        // Pausing also stops the loading spin.
        pauseVideo();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        pauseVideo();
        // Nulled after the pause, so any later playVideo or pauseVideo call hits the null check
        // once the view is gone.
        videoView = null;
        super.onDestroyView();
    }

    private void activate() {
        if (getParentFragment() instanceof BaseFeedFragment) {
            ((BaseFeedFragment) getParentFragment()).setActiveFragment(this);
        }
        playVideo();
    }

    /**
     * Plays from where the last pause stopped, muted or not as HomeActivity.muteVideo says. Does
     * nothing before the view exists or while this card or a fragment holding it is hidden.
     */
    public void playVideo() {
        // isShownToUser stops playback in a hidden parent even when this card's own hint is true.
        if (videoView == null || post == null || !isShownToUser()) {
            return;
        }
        // Only the joined video media plays; a post without it, or with an empty URL, just keeps
        // the sprite image.
        PostMedia video = post.getMediaByType(PostCard.JOINED_VIDEO);
        if (video == null || TextUtils.isEmpty(video.getUrl())) {
            return;
        }
        videoView.play(true, video.getUrl());
        // The mute state comes from the shared static flag and is applied each time a card starts,
        // so every card follows the current setting.
        videoView.setMute(HomeActivity.muteVideo);
    }

    /**
     * Releases the player; the position is kept for the next playVideo.
     */
    public void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
        stopLoadingAnimation();
    }

    private boolean isShownToUser() {
        // Walks up the parent chain from this fragment. A visible card inside a feed whose hint is
        // false returns false at the feed step, and reaching a null parent with every hint true
        // means shown.
        for (Fragment fragment = this; fragment != null; fragment = fragment.getParentFragment()) {
            if (!fragment.getUserVisibleHint()) {
                return false;
            }
        }
        return true;
    }

    private void openExpandedVideo() {
        if (getActivity() == null || post == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ExpandVideoPlayerActivity.class);
        // The whole post travels to the player activity as Gson JSON.
        intent.putExtra(ExpandVideoPlayerActivity.EXTRA_CARD_INFO, new Gson().toJson(post));
        if (getParentFragment() instanceof BaseFeedFragment) {
            // The topic name is added only when the card sits directly inside a BaseFeedFragment.
            intent.putExtra(ExpandVideoPlayerActivity.EXTRA_FEED_TYPE,
                    ((BaseFeedFragment) getParentFragment()).getTopicName());
        }
        startActivity(intent);
    }

    /**
     * The card's rotate button spins while the video prepares or buffers.
     */
    @Override
    public void loadingStateChanged(int state, boolean playWhenReady) {
        if (rotate_button == null) {
            return;
        }
        // Any state other than STATE_READY, idle and ended included, shows the spinner.
        if (state == ExoPlayer.STATE_READY) {
            stopLoadingAnimation();
        } else {
            // The animation is loaded once and reused; the infinite repeat keeps it turning until
            // stopLoadingAnimation clears it.
            if (rotation == null) {
                rotation = AnimationUtils.loadAnimation(rotate_button.getContext(), R.anim.rotate);
                rotation.setRepeatCount(Animation.INFINITE);
            }
            rotate_button.setVisibility(View.VISIBLE);
            rotate_button.startAnimation(rotation);
        }
    }

    private void stopLoadingAnimation() {
        if (rotate_button != null) {
            rotate_button.clearAnimation();
            rotate_button.setVisibility(View.GONE);
        }
    }
}
