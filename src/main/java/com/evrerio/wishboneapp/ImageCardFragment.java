/*
 * Shows one two-sided voting card from a post inside a feed pager, and handles the vote, share,
 * profile, menu and comment taps on it. onCreateView fills the owner details and merges each
 * reaction's count with the locally stored count. It colours the leading side and loads the
 * sprited image. It then re-shows an earlier local vote after a short delay. A tap on either side
 * goes through vote(), which raises that side's count, records the vote for non-sponsored cards,
 * shows the check mark, bars and comment count, and later tells the parent fragment through
 * OnVoteCompleteListener. setPostData must run before the view is built, and several helpers
 * expect the parent fragment to be a BaseFeedFragment.
 */
package com.evrerio.wishboneapp;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.evrerio.wishbone.CustomUI.RippleView;
import com.evrerio.wishbone.entity.card.MediaReaction;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.PostMedia;
import com.evrerio.wishbone.entity.card.SponsoredCard;
import com.evrerio.wishbone.events.UserAgeEvent;
import com.evrerio.wishbone.events.UserClickedProfileEvent;
import com.evrerio.wishbone.events.UserGenderEvent;
import com.evrerio.wishbone.events.UserSharedPostEvent;
import com.evrerio.wishbone.events.UserViewedCommentsEvent;
import com.evrerio.wishbone.events.UserViewedPostEvent;
import com.evrerio.wishbone.events.UserVotedEvent;
import com.evrerio.wishbone.networkhandlers.Callback;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PermanentPreferences;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;
import com.evrerio.wishboneapp.dataManagers.CommentsManager;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.dataManagers.VoteManager;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;
import com.evrerio.wishboneapp.fragments.DozenFeedFragment;
import com.evrerio.wishboneapp.fragments.FeedFragment;
import com.evrerio.wishboneapp.fragments.FriendsFeedFragment;
import com.evrerio.wishboneapp.fragments.SingleFeedFragment;
import com.evrerio.wishboneapp.fragments.UsersFeedFragment;

import java.net.URLDecoder;
import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;

public class ImageCardFragment extends Fragment {

    private static final String LOG_TAG = ImageCardFragment.class.getName();
    /**
     * The fields below are filled by ButterKnife.bind in onCreateView and are null before that
     * call.
     */
    @BindView(R.id.imgavatar)
    SimpleDraweeView avatarImageView;
    @BindView(R.id.spritedImageView)
    SimpleDraweeView spritedImageView;
    @BindView(R.id.imgFullScreen)
    ImageView fullScreenVideoView;
    @BindView(R.id.txtuser)
    TextView userName;
    @BindView(R.id.txtvotes)
    TextView voteCount;
    @BindView(R.id.ripple1)
    RippleView rippleViewLeft;
    @BindView(R.id.ripple2)
    RippleView rippleViewRight;
    @BindView(R.id.verified)
    View verified;
    @BindView(R.id.overlay)
    View overlay;
    @BindView(R.id.animatebarFirst)
    View percentBarLeft;
    @BindView(R.id.animatebarSecond)
    View percentBarRight;
    @BindView(R.id.textpercentFirst)
    TextView percentLeft;
    @BindView(R.id.textpercentSecond)
    TextView percentRight;
    @BindView(R.id.emojiPanel)
    View emojiPanel;
    @BindView(R.id.imageTickFirst)
    View leftCheck;
    @BindView(R.id.imageTickSecond)
    View rightCheck;
    @BindView(R.id.commentsViewback)
    View commentsViewBackground;
    @BindView(R.id.commentsView)
    TextView commentsView;
    @BindView(R.id.emojiLeft)
    TextView leftEmoji;
    @BindView(R.id.emojiRight)
    TextView rightEmoji;
    @BindView(R.id.labelPanel)
    View labelPanel;
    @BindView(R.id.multiPurposeMenuLayout)
    ImageView multiPurposeMenu;
    @BindView(R.id.textLabel)
    TextView cardLabel;
    @BindView(R.id.userInformation)
    LinearLayout userInfo;
    @BindView(R.id.shareCard)
    ImageView shareCard;
    @BindView(R.id.PnlSponsored)
    RelativeLayout pnlSponsored;
    @BindView(R.id.PnlInformation)
    RelativeLayout pnlInformation;
    @BindView(R.id.txtsponsored)
    TextView txtsponsored;
    @BindView(R.id.textSponsoredAction)
    TextView sponsoredAction;
    @BindView(R.id.imageLeftInnerCircle)
    View leftInnerCircle;
    @BindView(R.id.imageRightInnerCircle)
    View rightInnerCircle;
    @BindView(R.id.rotate_button)
    ImageView rotate_button;
    @BindView(R.id.cardIndicator)
    TextView cardIndicator;

    View rootView;
    /**
     * Set only through setPostData and not saved in the fragment's arguments or state, so a
     * fragment rebuilt without that call has none and onCreateView sends the app back to
     * SplashActivity.
     */
    PostCard post;
    /**
     * Becomes true in showCheckMark, after a tap or after an earlier local vote is restored;
     * vote() ignores taps once it is set, and showComments uses it to select the comment
     * background.
     */
    boolean voted;
    /**
     * Sum of all reaction counts; it is the denominator for every percentage. With zero votes each
     * ratio is NaN, which Math.round turns into 0, so both sides show 0% and count as a tie.
     */
    int totalVotes = 0;
    /**
     * Last count returned by CommentsManager, passed on when the comment screen opens; stays 0
     * until a fetch completes.
     */
    int mCommentCount = 0;
    /**
     * Assigned from the parent fragment in autoScroll just before the delayed callback is posted.
     */
    private OnVoteCompleteListener onVoteCompleteListener;
    /**
     * Loaded lazily on the first animated check mark and reused for later votes on this card.
     */
    private Animation animationGs, growAnimationCircle;
    /**
     * Shown in cardIndicator only for non-sponsored cards and only when not empty.
     */
    private String indicatorText;

    /**
     * Must be called before the fragment's view is created, because onCreateView reads the post
     * right away.
     */
    public void setPostData(PostCard post) {
        this.post = post;
    }

    public void setCardIndicatorText(String s) {
        indicatorText = s;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Builds the whole card from the post. The steps run in a fixed order: counts are merged and
     * totalVotes is summed before isLeftSideHighestVoted picks the colours. The delayed restore
     * then reads those same counts for the bars.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reset on every view build so only the delayed restore below can mark the card as voted
        // before the user taps.
        voted = false;
        rootView = inflater.inflate(R.layout.fragment_card, container, false);
        ButterKnife.bind(this, rootView);

        if (post == null) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            // Clears the task so the app starts again from the splash screen; the early return
            // skips every step that reads the post.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
            return rootView;
        }
        // The viewed event is posted only when the post has a type; getTopicName expects a
        // BaseFeedFragment parent here.
        if (!TextUtils.isEmpty(post.getType())) {
            EventBus.getDefault()
                    .post(new UserViewedPostEvent(post.getType(), getTopicName()));
        }
        // Starts unselected; showComments selects it once a vote exists.
        commentsViewBackground.setSelected(false);
        enableComments();
        enableShareCard();
        // Only the first label entry is shown, and only when it is not empty; otherwise the
        // layout's default text stays.
        if (post.getLabel() != null && post.getLabel().length > 0 && !TextUtils
                .isEmpty(post.getLabel()[0])) {
            cardLabel.setText(post.getLabel()[0]);
        }

        if (post.getOwner() != null && !TextUtils.isEmpty(post.getOwner().getUsername())) {
            userName.setText(post.getOwner().getUsername());
        }

        String imageUrl;
        if (post.getOwner() != null && !TextUtils.isEmpty(post.getOwner().getAvatar())) {
            // Requests an avatar sized to 40dp in pixels for both width and height; without an
            // avatar the default URL string resource is used instead.
            final int imageSize = Utility.dpToPixel(40, getResources());
            imageUrl = Utility.getProfileImageUrl(post.getOwner().getAvatar(), imageSize, imageSize);
        } else {
            imageUrl = WishboneApplicaiton.getContxt().getString(R.string.default_url);
        }
        avatarImageView.setImageURI(Uri.parse(imageUrl));

        if (post.getOwner() != null && post.getOwner().isVerified())
            verified.setVisibility(View.VISIBLE);
        else {
            verified.setVisibility(View.GONE);
        }
        // Reset before summing because the view can be rebuilt for the same fragment. A local
        // count of -1 means none is stored, so the server count is kept; for example server 10 and
        // local 12 gives 12. The chosen count is written back into the reaction so later
        // percentage maths uses the same numbers.
        totalVotes = 0;
        if (post.getMediaReaction() != null) {
            for (MediaReaction p : post.getMediaReaction()) {
                long localCount = VoteManager.getInstance().getVoteCountLocally(p.getId());
                long count = localCount == -1 ? p.getCount() : localCount;
                p.setCount(count);
                totalVotes += count;
            }

            // The vote total text is only set when the post has reactions.
            voteCount.setText((NumberFormat.getInstance().format(totalVotes) + " votes"));
        }
        // The side with the larger rounded percentage gets the red circle, bar and ripple, and the
        // other side gets white. A tie goes to the left.
        if (isLeftSideHighestVoted()) {
            leftInnerCircle.setBackgroundResource(R.drawable.ic_oval_red);
            rightInnerCircle.setBackgroundResource(R.drawable.ic_oval_white);
            percentBarLeft.setBackgroundResource(R.drawable.red_bar);
            percentBarRight.setBackgroundResource(R.drawable.white_bar);
            rippleViewLeft.setRippleColor(R.color.main_ripple);
            rippleViewRight.setRippleColor(android.R.color.white);
        } else {
            rightInnerCircle.setBackgroundResource(R.drawable.ic_oval_red);
            leftInnerCircle.setBackgroundResource(R.drawable.ic_oval_white);
            percentBarRight.setBackgroundResource(R.drawable.red_bar);
            percentBarLeft.setBackgroundResource(R.drawable.white_bar);
            rippleViewRight.setRippleColor(R.color.main_ripple);
            rippleViewLeft.setRippleColor(android.R.color.white);
        }

        // Restore an earlier local vote shortly after the view is built
        new Handler().postDelayed(
                () -> {
                    if (post.getMediaReaction() != null && post.getMediaReaction().size() > 1) {
                        VoteManager.getInstance().didVoteLocally(post.getMediaReaction(),
                                (didVote, voteId) -> {
                                    if (didVote) {
                                        // The stored vote id is matched against the first two
                                        // reactions only; the bars are drawn without animation and
                                        // the auto-advance is not triggered for a restored vote.
                                        if (post.getMediaReaction().get(0).getId() == voteId) {
                                            showCheckMark(true, false);
                                        } else if (post.getMediaReaction().get(1).getId()
                                                == voteId) {
                                            showCheckMark(false, false);
                                        }
                                        showBars(false);
                                        getCommentCount();
                                        showFullscreenButton();
                                    }
                                });
                    }
                }, 100);

        // The image is loaded only when the post has media of type sprited_image; the listener
        // fires once Fresco has set the final image.
        PostMedia postMedia = post.getMediaByType("sprited_image");
        if (postMedia != null) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo,
                                Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            // The content-ready timing is reported at most once per process: only
                            // for the first card of the parent pager, and only until
                            // reportContentReadyEvent sets the shared flag. A card the pager has
                            // already removed has no parent any more.
                            if (isAdded() && ((BaseFeedFragment) ImageCardFragment.this.getParentFragment())
                                    .getCurrentItem() == 0 && !WishboneConstants.EventConstants
                                    .IS_FEED_SCREEN_EVENT_SEND) {
                                reportContentReadyEvent();
                            }
                        }
                    })
                    .setUri(Uri.parse(postMedia.getUrl()))
                    .build();
            spritedImageView.setController(controller);

        }
        // Every reaction whose type is present and is not "vote" is treated as an emoji. The first
        // fills the left emoji, and any later one goes to the right, so a third would overwrite
        // the second. The type is URL-decoded before display, and the label panel is swapped for
        // the emoji panel.
        if (post.getMediaReaction() != null) {
            for (MediaReaction mediaReaction : post.getMediaReaction()) {

                if (mediaReaction.getType() != null && !"vote"
                        .equalsIgnoreCase(mediaReaction.getType())) {

                    labelPanel.setVisibility(View.GONE);
                    emojiPanel.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(leftEmoji.getText())) {
                        leftEmoji.setText(URLDecoder.decode(mediaReaction.getType()));
                    } else {
                        rightEmoji.setText(URLDecoder.decode(mediaReaction.getType()));
                    }
                }
            }
        }
        // Sponsored cards hide the owner panel and show the sponsored panel with the
        // call-to-action text from the card detail.
        if (post instanceof SponsoredCard) {
            pnlInformation.setVisibility(View.GONE);
            pnlSponsored.setVisibility(View.VISIBLE);
            txtsponsored.setVisibility(View.VISIBLE);
            sponsoredAction.setText(((SponsoredCard) post).getSponsoredCardDetail().getCtaText());
        }

        WishboneApplicaiton.getRefWatcher().watch(this);

        // The position indicator is never shown on sponsored cards.
        if (!((post instanceof SponsoredCard)) && indicatorText != null && !indicatorText
                .isEmpty()) {
            cardIndicator.setVisibility(View.VISIBLE);
            cardIndicator.setText(indicatorText);
        } else {
            cardIndicator.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Each time this card becomes the visible page, a sponsored card records another view; other
     * cards do nothing here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (post instanceof SponsoredCard) {
                ((SponsoredCard) post).viewedSponsoredCard();
            }
        }
    }

    /**
     * Share stays visible when no configuration has been loaded; it is hidden only when the
     * configuration says no.
     */
    private void enableShareCard() {
        if (SavedResponseData.configureParams != null) {
            if (!SavedResponseData.configureParams.isAndroidShowShareOnAllCards()) {
                shareCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Comments are hidden when the global switch is off, including when no configuration is
     * loaded. Otherwise the parent fragment type picks a per-feed switch. A parent of any other
     * type leaves the comment button visible.
     */
    private void enableComments() {
        if (!isCommentEnable()) {
            commentsViewBackground.setVisibility(View.GONE);
            return;
        } else {
            if (getParentFragment() instanceof DozenFeedFragment) {
                // The nightly check runs only when the daily rule did not hide the button.
                if (!isDailyCommentEnable() && isDailyDozen()) {
                    commentsViewBackground.setVisibility(View.GONE);
                } else {
                    if (!isNightlyCommentEnable() && isNightlyDozen()) {
                        commentsViewBackground.setVisibility(View.GONE);
                    }
                }
            } else if (getParentFragment() instanceof FeedFragment) {
                if (!isCommunityCommentEnable()) {
                    commentsViewBackground.setVisibility(View.GONE);
                }
            } else if (getParentFragment() instanceof FriendsFeedFragment) {
                if (!isFriendFeedCommentEnable()) {
                    commentsViewBackground.setVisibility(View.GONE);
                }
            } else if (getParentFragment() instanceof UsersFeedFragment) {
                // The own-profile versus other-profile switch needs an owner id; a post without
                // one keeps the button visible.
                if (post != null && post.getOwner() != null && !TextUtils
                        .isEmpty(post.getOwner().getId())) {
                    if (post.getOwner().getId().equals(Utility.getUID())) {
                        if (!isMyProfileCommentEnable()) {
                            commentsViewBackground.setVisibility(View.GONE);
                        }
                    } else {
                        if (!isUserProfileCommentEnable()) {
                            commentsViewBackground.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (getParentFragment() instanceof SingleFeedFragment) {
                if (!isCommentsEnableOnSingleCard()) {
                    commentsViewBackground.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Like the other configuration checks, this returns false while no configuration is loaded.
     */
    private boolean isCommentsEnableOnSingleCard() {
        return SavedResponseData.configureParams == null ? false
                : SavedResponseData.configureParams.isSingleCardCommentsEnabled();
    }


    /**
     * Compares the parent's topic name with the pack manager's daily dozen name; getTopicName
     * needs a BaseFeedFragment parent.
     */
    private boolean isDailyDozen() {
        if (getTopicName().equals(PacksManager.getInstance().TOPIC_NAME_DAILYDOZEN)) {
            return true;
        }
        return false;
    }

    private boolean isNightlyDozen() {
        if (getTopicName().equals(PacksManager.getInstance().TOPIC_NAME_NIGHTLYDOZEN)) {
            return true;
        }
        return false;
    }


    /**
     * The shared flag is set before anything else, so no other card reports even if no start time
     * is stored. The elapsed time is now minus the stored app_open_time in milliseconds: stored
     * 1000 and now 3500 sends 2500. A stored value that is not a decimal number makes
     * Long.parseLong throw. The callbacks ignore the result.
     */
    private void reportContentReadyEvent() {
        WishboneConstants.EventConstants.IS_FEED_SCREEN_EVENT_SEND = true;
        String startTime = PermanentPreferences.getValueForKey("app_open_time");
        if (startTime != null && !TextUtils.isEmpty(startTime)) {
            new WebServiceManager()
                    .logTimerEvent(WebServiceRequestIDs.API_REQUESTID_SEND_TIME_EVENT, "content_ready",
                            System.currentTimeMillis() - Long.parseLong(startTime),
                            new Callback() {
                                @Override
                                public void onSuccess(int i, Object result) {

                                }

                                @Override
                                public void onFailure(int i, VolleyError error) {

                                }
                            });
        }

    }

    /**
     * Reachable only through the sponsored panel, which is visible only for sponsored cards, so
     * the casts hold there. The click is recorded first. A missing ad id preference becomes an
     * empty query value, and a detail id of -1 opens no page.
     */
    @OnClick(R.id.textSponsoredAction)
    public void sponsoredAction() {
        ((SponsoredCard) post).clickedSponsoredCard();
        String adId = PermanentPreferences.getValueForKey("google_ad_id") != null ? PermanentPreferences
                .getValueForKey("google_ad_id") : "";
        int id = ((SponsoredCard) post).getSponsoredCardDetail().getId();
        if (id != -1) {
            String url =
                    WishboneConstants.NetworkURLs.BASE_URL_IO + "/ad/sponsored/" + id + "/click?gaid=" + adId;
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivityForResult(intent, 1435);
        }
    }

    /**
     * Both the ripple and the inner circle on each side, and the emoji on that side, route to
     * vote; the left targets pass true.
     */
    @OnClick(R.id.ripple1)
    public void leftTargetTouched() {
        vote(true);
    }

    @OnClick(R.id.imageLeftInnerCircle)
    public void leftTargetTouched2() {
        vote(true);
    }

    @OnClick(R.id.ripple2)
    public void rightTargetTouched() {
        vote(false);
    }

    @OnClick(R.id.imageRightInnerCircle)
    public void rightTargetTouched2() {
        vote(false);
    }

    @OnClick(R.id.emojiLeft)
    public void leftEmojiTouched() {
        vote(true);
    }

    @OnClick(R.id.emojiRight)
    public void rightEmojiTouched() {
        vote(false);
    }

    /**
     * Sharing and its event happen only under a BaseFeedFragment parent.
     */
    @OnClick(R.id.shareCard)
    public void ShareCard() {
        if (getParentFragment() instanceof BaseFeedFragment) {
            ((BaseFeedFragment) getParentFragment()).shareCard(post, "direct share");
            EventBus.getDefault().post(
                    new UserSharedPostEvent(post.getType(), getTopicName(), "share button"));

        }
    }

    @OnClick(R.id.userInformation)
    public void openUserProfile() {
        // A post without an owner id opens no profile and posts no event.
        if (post == null || post.getOwner() == null || post.getOwner().getId() == null) {
            return;
        }
        if (getParentFragment() instanceof BaseFeedFragment) {
            ((BaseFeedFragment) getParentFragment()).openUserProfile(post.getOwner().getId());
            EventBus.getDefault().post(new UserClickedProfileEvent(getTopicName()));

        }
    }

    @OnClick(R.id.multiPurposeMenuLayout)
    public void openMultiPurposeMenu() {
        // The menu needs an owner id, like the profile tap, even though only the post is passed
        // on.
        if (post == null || post.getOwner() == null || post.getOwner().getId() == null) {
            return;
        }
        if (getParentFragment() instanceof BaseFeedFragment) {
            ((BaseFeedFragment) getParentFragment()).openMultiMenu(post);
        }
    }


    @OnClick(R.id.commentsViewback)
    public void OpenCommentFragment() {
        // Passes the latest fetched comment count and the current vote total so the comment screen
        // can show them.
        if (getParentFragment() instanceof BaseFeedFragment) {
            ((BaseFeedFragment) getParentFragment()).openCommentFragment(post, mCommentCount,
                    totalVotes);
            EventBus.getDefault().post(new UserViewedCommentsEvent());
        }
    }


    /**
     * Ignored once a vote exists or when the post has fewer than two reactions. The steps are:
     * special-question events, then total plus one, then the chosen reaction's count plus one and
     * the stored vote for non-sponsored cards. After that come the recolouring, check mark, bars,
     * comment count, full-screen button, delayed advance and vote event. For example, 3 left and 2
     * right with a right tap gives 3 and 3 of 6, which is a 50/50 tie, so the left stays red.
     */
    private void vote(boolean didClickLeft) {
        if (!voted) {
            if (post.getMediaReaction() != null && post.getMediaReaction().size() > 1) {
                checkForSpecialQuestions(didClickLeft);
                voteCount.setText(NumberFormat.getInstance().format(++totalVotes) + " votes");
                if (!didClickLeft) {
                    MediaReaction image2Data = post.getMediaReaction().get(1);
                    image2Data.setCount(image2Data.getCount() + 1);
                    if (!(post instanceof SponsoredCard)) {
                        VoteManager.getInstance()
                                .addVote(getDistributionId(), getTopicId(), image2Data.getId(),
                                        post.getId());
                    }
                } else {
                    MediaReaction image1Data = post.getMediaReaction().get(0);
                    image1Data.setCount(image1Data.getCount() + 1);
                    if (!(post instanceof SponsoredCard)) {
                        VoteManager.getInstance()
                                .addVote(getDistributionId(), getTopicId(), image1Data.getId(),
                                        post.getId());
                    }
                }
                // Colours are picked again because the new count can change which side leads.
                if (isLeftSideHighestVoted()) {
                    leftInnerCircle.setBackgroundResource(R.drawable.ic_oval_red);
                    rippleViewLeft.setRippleColor(R.color.main_ripple);
                    percentBarLeft.setBackgroundResource(R.drawable.red_bar);
                    percentBarRight.setBackgroundResource(R.drawable.white_bar);
                    rippleViewRight.setRippleColor(android.R.color.white);


                    rightInnerCircle.setBackgroundResource(R.drawable.ic_oval_white);
                } else {
                    rightInnerCircle.setBackgroundResource(R.drawable.ic_oval_red);
                    percentBarRight.setBackgroundResource(R.drawable.red_bar);
                    rippleViewRight.setRippleColor(R.color.main_ripple);
                    percentBarLeft.setBackgroundResource(R.drawable.white_bar);
                    leftInnerCircle.setBackgroundResource(R.drawable.ic_oval_white);
                    rippleViewLeft.setRippleColor(android.R.color.white);
                }

                // showCheckMark sets voted, which blocks any further taps on this card.
                showCheckMark(didClickLeft, true);
                showBars(true);
                getCommentCount();
                showFullscreenButton();
                autoScroll();
                EventBus.getDefault().post(
                        new UserVotedEvent(post.getType(), getTopicName(), getTopicName(),
                                getDistributionName()));
            }
        }

    }

    /**
     * Casts the parent without a check, so this expects a BaseFeedFragment parent.
     */
    private String getDistributionName() {
        return ((BaseFeedFragment) getParentFragment()).getDistributionName();
    }

    /**
     * Returns -1 when the parent is not a BaseFeedFragment or has no loaded pack.
     */
    private long getDistributionId() {
        long distId = -1;
        if (getParentFragment() instanceof BaseFeedFragment) {
            if (((BaseFeedFragment) getParentFragment()).loadedPack != null) {
                distId = ((BaseFeedFragment) getParentFragment()).loadedPack.getId();
            }
        }
        return distId;
    }


    /**
     * The friends feed and users feed use fixed topic ids. Any other BaseFeedFragment takes the
     * loaded pack's topic id, and -1 is returned when no pack or topic exists.
     */
    private long getTopicId() {
        long topicId = -1;
        if (getParentFragment() instanceof FriendsFeedFragment) {
            topicId = 3;
        } else {
            if (getParentFragment() instanceof UsersFeedFragment) {
                topicId = 30;
            } else {
                if (getParentFragment() instanceof BaseFeedFragment) {
                    if (((BaseFeedFragment) getParentFragment()).loadedPack != null && ((BaseFeedFragment) getParentFragment())
                            .loadedPack.getTopic() != null) {
                        topicId = ((BaseFeedFragment) getParentFragment()).loadedPack.getTopic()
                                .getId();
                    }
                }
            }
        }
        return topicId;
    }

    /**
     * Only ever shows the button, for video cards; it never hides it.
     */
    private void showFullscreenButton() {
        if (post == null) {
            return;
        }
        if (post.isVideoCard()) {
            fullScreenVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For two fixed post ids, the chosen side becomes a profile event: left maps to the first
     * answer string and right to the second. All other posts post nothing here.
     */
    private void checkForSpecialQuestions(boolean didClickLeft) {
        if (post.getId() == 42719400) {
            String gender = "";
            if (didClickLeft) {
                gender = "male";
            } else {
                gender = "female";
            }
            EventBus.getDefault().post(new UserGenderEvent(gender));
        } else if (post.getId() == 42722386) {
            String string = "";
            if (didClickLeft) {
                string = "Before 2000";
            } else {
                string = "After 2000";
            }
            EventBus.getDefault().post(new UserAgeEvent(string));

        }
    }

    /**
     * Counts above 99 are capped in the text, so 150 shows as "99+"; the background is selected
     * only after a vote.
     */
    private void showComments(int commentCount) {
        if (voted) {
            commentsViewBackground.setSelected(true);
        }
        if (commentCount > 99) {
            commentsView.setText("99+");
        } else {
            commentsView.setText(commentCount + "");
        }
    }

    /**
     * The base delay is 560 ms, and a server-sent swipe value is added to it. For example, "440"
     * gives 1000 ms, and a value that is not an integer makes Integer.parseInt throw. The pager
     * position is read now, so the callback names the voted card even if the pager moves
     * meanwhile. The parent must implement OnVoteCompleteListener or the cast fails.
     */
    private void autoScroll() {
        int timeToWaitToDeliverAnimationCompletionCallbackToActivity = 560;
        if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null
                && SavedResponseData.session.getParams().getAndroidCardSwipe() != null) {
            timeToWaitToDeliverAnimationCompletionCallbackToActivity += Integer
                    .parseInt(SavedResponseData.session.getParams().getAndroidCardSwipe());
        }
        if (getParentFragment() instanceof BaseFeedFragment) {
            onVoteCompleteListener = (OnVoteCompleteListener) getParentFragment();
            int currCardPos = ((BaseFeedFragment) getParentFragment()).getCurrentItem();
            new Handler().postDelayed(() -> {
                if (onVoteCompleteListener != null) {
                    onVoteCompleteListener.onVoteComplete(currCardPos);
                }
            }, timeToWaitToDeliverAnimationCompletionCallbackToActivity);

        }
    }

    /**
     * Implemented by the parent feed fragment, which receives the pager position of the card that
     * was just voted on.
     */
    public interface OnVoteCompleteListener {

        void onVoteComplete(int cardPos);
    }


    /**
     * Sponsored cards always show 50/50. Other cards round each side on its own, so the two can
     * sum to more than 100: counts 1 and 7 of 8 give 12.5 and 87.5, which round to 13 and 88.
     */
    private void showBars(boolean animate) {
        if (post.getMediaReaction() != null) {
            if (post.getMediaReaction().size() > 1) {
                int image1Percent = 50;
                int image2Percent = 50;
                if (!(post instanceof SponsoredCard)) {
                    MediaReaction image1Data = post.getMediaReaction().get(0);
                    MediaReaction image2Data = post.getMediaReaction().get(1);
                    image1Percent = Math.round(
                            (((float) image1Data.getCount() / (float) totalVotes)) * 100);

                    image2Percent = Math.round(
                            (((float) image2Data.getCount() / (float) totalVotes)) * 100);
                }

                animateBar(image1Percent, percentLeft, percentBarLeft, animate);
                animateBar(image2Percent, percentRight, percentBarRight, animate);

            }
        }
    }

    /**
     * Returns true when there are fewer than two reactions. Percentages are taken against
     * totalVotes, so this must run after totalVotes is current.
     */
    boolean isLeftSideHighestVoted() {
        if (post.getMediaReaction() == null || post.getMediaReaction().size() < 2) {
            return true;
        }
        int image1Percent;
        int image2Percent;
        MediaReaction image1Data = post.getMediaReaction().get(0);
        MediaReaction image2Data = post.getMediaReaction().get(1);
        // Compare the rounded percentages; a tie counts for the left side
        image1Percent = Math.round(
                (((float) image1Data.getCount() / (float) totalVotes)) * 100);

        image2Percent = Math.round(
                (((float) image2Data.getCount() / (float) totalVotes)) * 100);

        if (image1Percent == image2Percent) {
            return true;
        } else if (image1Percent > image2Percent) {
            return true;
        }
        return false;
    }

    /**
     * Sets voted even when called for a restored vote. A fresh vote plays the ripple, the
     * grow-shrink check mark and the circle growth. A restored vote just shows the inner circle
     * without animation. The overlay is shown in both cases.
     */
    private void showCheckMark(boolean didClickLeft, boolean growAnimation) {
        voted = true;
        View innerCircle = null;
        View checkVoteView = null;
        RippleView rippleView = null;
        if (didClickLeft) {
            checkVoteView = leftCheck;
            innerCircle = leftInnerCircle;
            rippleView = rippleViewLeft;


        } else {

            checkVoteView = rightCheck;
            innerCircle = rightInnerCircle;
            rippleView = rippleViewRight;
        }
        checkVoteView.setVisibility(View.VISIBLE);

        overlay.setVisibility(View.VISIBLE);
        if (growAnimation) {
            if (animationGs == null) {
                animationGs = AnimationUtils
                        .loadAnimation(getActivity(), R.anim.vote_growshrink_checkmark);
            }

            if (growAnimationCircle == null) {
                growAnimationCircle = AnimationUtils.
                        loadAnimation(getActivity(), R.anim.vote_growbackground_circle);
            }
            rippleView.ripple();
            checkVoteView.startAnimation(animationGs);
            innerCircle.startAnimation(growAnimationCircle);
        } else {

            innerCircle.setVisibility(View.VISIBLE);
        }
    }


    protected void animateBar(int percent, TextView textpercent, View animateview,
            boolean animate) {
        // Does nothing once the fragment is detached, since resources and animations need the
        // activity.
        if (getActivity() == null) {
            return;
        }
        final TextView percentView = textpercent;
        final View bottomBar = animateview;

        // The bar's full height is the parent's measured height minus 30dp. For example, a 530px
        // parent with 30dp equal to 90px gives 440px, so 50% becomes 220px. The percent label's
        // bottom margin is set to the same height so the label sits on top of the bar.
        int maxExpectedHeight =
                ((ViewGroup) bottomBar.getParent()).getMeasuredHeight() - Utility
                        .dpToPixel(30, getResources());
        final float maxHeight = maxExpectedHeight;
        final int bottomheight = (int) ((percent / 100F) * maxHeight);

        percentView.setVisibility(View.VISIBLE);
        percentView
                .setText(String.valueOf(percent) + "%");
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) percentView
                .getLayoutParams();
        lp.bottomMargin = bottomheight;

        bottomBar.setVisibility(View.VISIBLE);
        // The label grows, then its listener starts the shrink animation when the grow animation
        // ends.
        if (animate) {
            Animation grow = AnimationUtils
                    .loadAnimation(getActivity(), R.anim.growanimation);
            grow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    percentView.startAnimation(AnimationUtils
                            .loadAnimation(getActivity(), R.anim.shrinkanimation));
                }
            });
            percentView.startAnimation(grow);

            final float ANIMATION_DURATION = 700f;
            bottomBar.setVisibility(View.VISIBLE);

            final ValueAnimator animation;
            // Animates toward the target height over 700 ms, with overshoot only when the target
            // is above zero. The update listener copies each animated value into the layout params
            // and requests a layout, which is what resizes the bar.
            animation = ObjectAnimator.ofInt(bottomBar, "height",
                    bottomheight);
            if (bottomheight > 0) {
                animation.setInterpolator(new OvershootInterpolator(2F));
            }
            animation.setDuration((long) ANIMATION_DURATION);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bottomBar.getLayoutParams().height = (int) valueAnimator
                            .getAnimatedValue();
                    bottomBar.requestLayout();
                }
            });
            animation.start();
        } else {
            // The restore path sets the final height at once.
            bottomBar.getLayoutParams().height = bottomheight;
            bottomBar.requestLayout();
        }
    }

    /**
     * The count arrives through a callback; it is stored for the comment screen and then shown.
     */
    private void getCommentCount() {

        CommentsManager.getInstance().getCommentsCount(post.getId(), new CommentsManager.onCommentCountFetchListener() {
            @Override
            public void onCommentCountFetched(int commentCount) {
                mCommentCount = commentCount;
                showComments(mCommentCount);
            }
        });
    }


    /**
     * Casts the parent without a check, so every caller expects a BaseFeedFragment parent.
     */
    private String getTopicName() {
        return ((BaseFeedFragment) getParentFragment()).getTopicName();
    }


    /**
     * Each configuration check below returns false while no configuration has been loaded.
     */
    private boolean isCommentEnable() {
        return SavedResponseData.configureParams == null ? false
                : SavedResponseData.configureParams.isCommentsEnabled();
    }

    private boolean isCommunityCommentEnable() {
        return SavedResponseData.configureParams == null ? false
                : SavedResponseData.configureParams.isCommunityFeedCommentsEnabled();
    }

    private boolean isDailyCommentEnable() {
        return SavedResponseData.configureParams == null ? false
                : SavedResponseData.configureParams.isDailyDozenCommentsEnabled();
    }

    private boolean isFriendFeedCommentEnable() {
        return SavedResponseData.configureParams == null ? false
                : SavedResponseData.configureParams.isFriendFeedCommentsEnabled();
    }

    private boolean isNightlyCommentEnable() {
        return SavedResponseData.configureParams == null ? false
                : SavedResponseData.configureParams.isNighlyDozenCommentsEnabled();
    }

    private boolean isMyProfileCommentEnable() {
        return SavedResponseData.configureParams == null ? false
                : SavedResponseData.configureParams.isMyProfileCommentsEnabled();
    }

    private boolean isUserProfileCommentEnable() {
        return SavedResponseData.configureParams == null ? false
                : SavedResponseData.configureParams.isUserProfileCommentsEnabled();
    }
}
