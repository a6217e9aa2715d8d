/*
 * Looks up every view of a card layout by id, stores each one in the fragment's fields, and
 * attaches click listeners to eleven of them that call back into the fragment. Every lookup is
 * required: if an id is missing or a view has the wrong type, Utils throws, and the message uses
 * the description string to name the field and method. The binding keeps its own references to the
 * clickable views, so unbind can still detach their listeners after the fragment's fields are
 * cleared. The constructor runs once, against an inflated view tree. unbind runs at most once, and
 * a second call throws.
 */
package com.evrerio.wishboneapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrerio.wishbone.CustomUI.RippleView;

/**
 * Binds the card's views and vote, share, profile, menu, comment and sponsored-action clicks; also
 * used for VideoCardFragment, which has no binding of its own.
 */
public class ImageCardFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views and click calls. Holding null means unbind has already
   * run.
   */
  private ImageCardFragment target;

  /**
   * This and the other ...ClickView fields are the binding's own references to the views that got
   * listeners, apart from the fragment's fields. Each is set in the constructor and stays non-null
   * until unbind clears it.
   */
  private View rippleViewLeftClickView;

  private View rippleViewRightClickView;

  private View commentsViewBackgroundClickView;

  private View leftEmojiClickView;

  private View rightEmojiClickView;

  private View multiPurposeMenuClickView;

  private View userInfoClickView;

  private View shareCardClickView;

  private View sponsoredActionClickView;

  private View leftInnerCircleClickView;

  private View rightInnerCircleClickView;

  /**
   * source must be the root that contains every listed id, since each lookup searches its subtree
   * and none of them is optional.
   */
  public ImageCardFragment_ViewBinding(final ImageCardFragment target, View source) {
    this.target = target;

    // Scratch holder reused for each clickable view: the view is found once, then cast into the
    // fragment field, kept as its ...ClickView, and given its listener.
    View view;
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.imgavatar, "field 'avatarImageView'", SimpleDraweeView.class);
    target.spritedImageView = Utils.findRequiredViewAsType(source, R.id.spritedImageView, "field 'spritedImageView'", SimpleDraweeView.class);
    target.fullScreenVideoView = Utils.findRequiredViewAsType(source, R.id.imgFullScreen, "field 'fullScreenVideoView'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.txtuser, "field 'userName'", TextView.class);
    target.voteCount = Utils.findRequiredViewAsType(source, R.id.txtvotes, "field 'voteCount'", TextView.class);
    // The description names both the field and the handler, so a failed lookup reports both.
    view = Utils.findRequiredView(source, R.id.ripple1, "field 'rippleViewLeft' and method 'leftTargetTouched'");
    // castView checks the view's type before assigning, so a non-RippleView at ripple1 throws here
    // instead of failing later in the fragment.
    target.rippleViewLeft = Utils.castView(view, R.id.ripple1, "field 'rippleViewLeft'", RippleView.class);
    rippleViewLeftClickView = view;
    // Butter Knife's DebouncingOnClickListener ignores further clicks until the first one has been
    // dispatched, so a fast double tap calls leftTargetTouched once. The anonymous listener
    // captures target, which keeps the fragment reachable for as long as the view holds the
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftTargetTouched();
      }
    });
    view = Utils.findRequiredView(source, R.id.ripple2, "field 'rippleViewRight' and method 'rightTargetTouched'");
    target.rippleViewRight = Utils.castView(view, R.id.ripple2, "field 'rippleViewRight'", RippleView.class);
    rippleViewRightClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightTargetTouched();
      }
    });
    // These fields take the found view as a plain View with no type check, so any view class at
    // these ids is accepted.
    target.verified = Utils.findRequiredView(source, R.id.verified, "field 'verified'");
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.percentBarLeft = Utils.findRequiredView(source, R.id.animatebarFirst, "field 'percentBarLeft'");
    target.percentBarRight = Utils.findRequiredView(source, R.id.animatebarSecond, "field 'percentBarRight'");
    target.percentLeft = Utils.findRequiredViewAsType(source, R.id.textpercentFirst, "field 'percentLeft'", TextView.class);
    target.percentRight = Utils.findRequiredViewAsType(source, R.id.textpercentSecond, "field 'percentRight'", TextView.class);
    target.emojiPanel = Utils.findRequiredView(source, R.id.emojiPanel, "field 'emojiPanel'");
    target.leftCheck = Utils.findRequiredView(source, R.id.imageTickFirst, "field 'leftCheck'");
    target.rightCheck = Utils.findRequiredView(source, R.id.imageTickSecond, "field 'rightCheck'");
    // Bound without a cast, so the fragment sees this comments background only as a View.
    view = Utils.findRequiredView(source, R.id.commentsViewback, "field 'commentsViewBackground' and method 'OpenCommentFragment'");
    target.commentsViewBackground = view;
    commentsViewBackgroundClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OpenCommentFragment();
      }
    });
    target.commentsView = Utils.findRequiredViewAsType(source, R.id.commentsView, "field 'commentsView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.emojiLeft, "field 'leftEmoji' and method 'leftEmojiTouched'");
    target.leftEmoji = Utils.castView(view, R.id.emojiLeft, "field 'leftEmoji'", TextView.class);
    leftEmojiClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftEmojiTouched();
      }
    });
    view = Utils.findRequiredView(source, R.id.emojiRight, "field 'rightEmoji' and method 'rightEmojiTouched'");
    target.rightEmoji = Utils.castView(view, R.id.emojiRight, "field 'rightEmoji'", TextView.class);
    rightEmojiClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightEmojiTouched();
      }
    });
    target.labelPanel = Utils.findRequiredView(source, R.id.labelPanel, "field 'labelPanel'");
    view = Utils.findRequiredView(source, R.id.multiPurposeMenuLayout, "field 'multiPurposeMenu' and method 'openMultiPurposeMenu'");
    target.multiPurposeMenu = Utils.castView(view, R.id.multiPurposeMenuLayout, "field 'multiPurposeMenu'", ImageView.class);
    multiPurposeMenuClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMultiPurposeMenu();
      }
    });
    target.cardLabel = Utils.findRequiredViewAsType(source, R.id.textLabel, "field 'cardLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.userInformation, "field 'userInfo' and method 'openUserProfile'");
    target.userInfo = Utils.castView(view, R.id.userInformation, "field 'userInfo'", LinearLayout.class);
    userInfoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openUserProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.shareCard, "field 'shareCard' and method 'ShareCard'");
    target.shareCard = Utils.castView(view, R.id.shareCard, "field 'shareCard'", ImageView.class);
    shareCardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ShareCard();
      }
    });
    target.pnlSponsored = Utils.findRequiredViewAsType(source, R.id.PnlSponsored, "field 'pnlSponsored'", RelativeLayout.class);
    target.pnlInformation = Utils.findRequiredViewAsType(source, R.id.PnlInformation, "field 'pnlInformation'", RelativeLayout.class);
    target.txtsponsored = Utils.findRequiredViewAsType(source, R.id.txtsponsored, "field 'txtsponsored'", TextView.class);
    view = Utils.findRequiredView(source, R.id.textSponsoredAction, "field 'sponsoredAction' and method 'sponsoredAction'");
    target.sponsoredAction = Utils.castView(view, R.id.textSponsoredAction, "field 'sponsoredAction'", TextView.class);
    sponsoredActionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sponsoredAction();
      }
    });
    // The inner circles call leftTargetTouched2 and rightTargetTouched2, not the ripple handlers,
    // so a tap on the circle and a tap on the ripple around it can behave differently.
    view = Utils.findRequiredView(source, R.id.imageLeftInnerCircle, "field 'leftInnerCircle' and method 'leftTargetTouched2'");
    target.leftInnerCircle = view;
    leftInnerCircleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftTargetTouched2();
      }
    });
    // Mirrors the left inner circle. Its listener is removed separately in unbind.
    view = Utils.findRequiredView(source, R.id.imageRightInnerCircle, "field 'rightInnerCircle' and method 'rightTargetTouched2'");
    target.rightInnerCircle = view;
    rightInnerCircleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightTargetTouched2();
      }
    });
    // The last two lookups have no listener and so have no ...ClickView field.
    target.rotate_button = Utils.findRequiredViewAsType(source, R.id.rotate_button, "field 'rotate_button'", ImageView.class);
    target.cardIndicator = Utils.findRequiredViewAsType(source, R.id.cardIndicator, "field 'cardIndicator'", TextView.class);
  }

  /**
   * Copies target to a local and nulls the field before any clearing, so a repeated call fails at
   * once with IllegalStateException instead of clearing again.
   */
  @Override
  public void unbind() {
    ImageCardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all 33 fragment view fields so the fragment keeps no views after its layout is gone.
    // Any fragment code that runs later must expect these fields to be null.
    target.avatarImageView = null;
    target.spritedImageView = null;
    target.fullScreenVideoView = null;
    target.userName = null;
    target.voteCount = null;
    target.rippleViewLeft = null;
    target.rippleViewRight = null;
    target.verified = null;
    target.overlay = null;
    target.percentBarLeft = null;
    target.percentBarRight = null;
    target.percentLeft = null;
    target.percentRight = null;
    target.emojiPanel = null;
    target.leftCheck = null;
    target.rightCheck = null;
    target.commentsViewBackground = null;
    target.commentsView = null;
    target.leftEmoji = null;
    target.rightEmoji = null;
    target.labelPanel = null;
    target.multiPurposeMenu = null;
    target.cardLabel = null;
    target.userInfo = null;
    target.shareCard = null;
    target.pnlSponsored = null;
    target.pnlInformation = null;
    target.txtsponsored = null;
    target.sponsoredAction = null;
    target.leftInnerCircle = null;
    target.rightInnerCircle = null;
    target.rotate_button = null;
    target.cardIndicator = null;

    // Listeners are removed through the binding's own references because the fragment fields are
    // already null by this point. Removing them also drops each listener's captured reference to
    // the fragment.
    rippleViewLeftClickView.setOnClickListener(null);
    rippleViewLeftClickView = null;
    rippleViewRightClickView.setOnClickListener(null);
    rippleViewRightClickView = null;
    commentsViewBackgroundClickView.setOnClickListener(null);
    commentsViewBackgroundClickView = null;
    leftEmojiClickView.setOnClickListener(null);
    leftEmojiClickView = null;
    rightEmojiClickView.setOnClickListener(null);
    rightEmojiClickView = null;
    multiPurposeMenuClickView.setOnClickListener(null);
    multiPurposeMenuClickView = null;
    userInfoClickView.setOnClickListener(null);
    userInfoClickView = null;
    shareCardClickView.setOnClickListener(null);
    shareCardClickView = null;
    sponsoredActionClickView.setOnClickListener(null);
    sponsoredActionClickView = null;
    leftInnerCircleClickView.setOnClickListener(null);
    leftInnerCircleClickView = null;
    rightInnerCircleClickView.setOnClickListener(null);
    rightInnerCircleClickView = null;
  }
}
