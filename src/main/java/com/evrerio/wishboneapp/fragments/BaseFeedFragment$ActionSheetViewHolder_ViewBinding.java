/*
 * Connects an ActionSheetViewHolder to its inflated action-sheet layout. Each required view is
 * looked up by id and stored in the holder's fields, and the five tappable items also get click
 * listeners that call the matching holder method. Those five views are kept in this object's own
 * fields so unbind can later detach their listeners. unbind may run only once; a second call
 * throws IllegalStateException.
 */
package com.evrerio.wishboneapp.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrerio.wishboneapp.R;

public class BaseFeedFragment$ActionSheetViewHolder_ViewBinding implements Unbinder {
  private BaseFeedFragment.ActionSheetViewHolder target;

  private View view7f080377;

  private View view7f080346;

  private View view7f080466;

  private View view7f080076;

  private View view7f0801b5;

  public BaseFeedFragment$ActionSheetViewHolder_ViewBinding(
      final BaseFeedFragment.ActionSheetViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id; the description string names the field and method for
    // that error message. The same view is then stored in the holder, kept here for unbind and
    // given its listener.
    view = Utils.findRequiredView(source, R.id.share, "field 'menuitem_share' and method 'share'");
    target.menuitem_share = view;
    view7f080377 = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // has processed the current one, so a quick double tap calls share only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    view = Utils.findRequiredView(source, R.id.reportthispost, "field 'menuitem_reportspam' and method 'repostThisPost'");
    target.menuitem_reportspam = view;
    view7f080346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.repostThisPost();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewprofile, "field 'menuitem_view_profile' and method 'viewProfile'");
    target.menuitem_view_profile = view;
    view7f080466 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.block, "field 'blockUser' and method 'blockUser'");
    target.blockUser = view;
    view7f080076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blockUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.followUser, "field 'followUser' and method 'followUnfollowUser'");
    target.followUser = view;
    view7f0801b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followUnfollowUser();
      }
    });
    // These three views are looked up and cast to the requested class but get no listener, so they
    // are not kept in this object.
    target.fprogressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'fprogressBar'", ProgressBar.class);
    target.followUnfollwIcon = Utils.findRequiredViewAsType(source, R.id.imageviewFollowUser, "field 'followUnfollwIcon'", ImageView.class);
    target.followUnfollwtext = Utils.findRequiredViewAsType(source, R.id.MpFollowUser, "field 'followUnfollwtext'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseFeedFragment.ActionSheetViewHolder target = this.target;
    // The target is cleared before anything else, which is what makes a second unbind call fail
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuitem_share = null;
    target.menuitem_reportspam = null;
    target.menuitem_view_profile = null;
    target.blockUser = null;
    target.followUser = null;
    target.fprogressBar = null;
    target.followUnfollwIcon = null;
    target.followUnfollwtext = null;

    // Listeners are detached through the saved views, because the holder's fields were already set
    // to null above.
    view7f080377.setOnClickListener(null);
    view7f080377 = null;
    view7f080346.setOnClickListener(null);
    view7f080346 = null;
    view7f080466.setOnClickListener(null);
    view7f080466 = null;
    view7f080076.setOnClickListener(null);
    view7f080076 = null;
    view7f0801b5.setOnClickListener(null);
    view7f0801b5 = null;
  }
}
