/*
 * Wires an ExpandVideoPlayerActivity to its layout. The constructor looks up seven required views
 * by id and stores them in the activity's fields. It also gives five of them click listeners, each
 * calling a different closeFullScreenView method on the activity. Those five views are also kept
 * here so unbind can remove their listeners. Binding must run after the activity's layout is set.
 * unbind may run only once, and afterwards the activity's bound fields are null.
 */
package com.evrerio.wishboneapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class ExpandVideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to mark the bindings as already
   * cleared.
   */
  private ExpandVideoPlayerActivity target;

  /**
   * Kept only so unbind can remove this view's listener; the other four click-view fields follow
   * the same pattern.
   */
  private View screenViewClickView;

  private View bottomBarClickView;

  private View actionbarClickView;

  private View labelClickView;

  private View informationClickView;

  public ExpandVideoPlayerActivity_ViewBinding(ExpandVideoPlayerActivity target) {
    // Searches the window's decor view, so any id in the activity's whole view hierarchy can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public ExpandVideoPlayerActivity_ViewBinding(final ExpandVideoPlayerActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws, quoting this description, when the id is absent, so a missing view
    // stops binding instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.imgScreenView, "field 'ScreenView' and method 'closeFullScreenView'");
    target.ScreenView = Utils.castView(view, R.id.imgScreenView, "field 'ScreenView'", ImageView.class);
    screenViewClickView = view;
    // The debouncing listener ignores further clicks until the main thread runs its queued reset,
    // so a quick double tap calls closeFullScreenView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeFullScreenView();
      }
    });
    // Found and cast in one step because this view has no click handler to attach.
    target.videoThumbNail = Utils.findRequiredViewAsType(source, R.id.videoThumbNail, "field 'videoThumbNail'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.PnlBottomBar, "field 'bottomBar' and method 'closeFullScreenView3'");
    target.bottomBar = view;
    bottomBarClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeFullScreenView3();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionbar, "field 'actionbar' and method 'closeFullScreenView4'");
    target.actionbar = view;
    actionbarClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeFullScreenView4();
      }
    });
    target.textlabel = Utils.findRequiredViewAsType(source, R.id.textLabel, "field 'textlabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.label, "field 'label' and method 'closeFullScreenView2'");
    target.label = Utils.castView(view, R.id.label, "field 'label'", RelativeLayout.class);
    labelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeFullScreenView2();
      }
    });
    view = Utils.findRequiredView(source, R.id.PnlInformation, "field 'information' and method 'closeFullScreenView1'");
    target.information = Utils.castView(view, R.id.PnlInformation, "field 'information'", RelativeLayout.class);
    informationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeFullScreenView1();
      }
    });
  }

  @Override
  public void unbind() {
    ExpandVideoPlayerActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ScreenView = null;
    target.videoThumbNail = null;
    target.bottomBar = null;
    target.actionbar = null;
    target.textlabel = null;
    target.label = null;
    target.information = null;

    // Removing each listener stops later clicks from calling activity methods after its view
    // fields have been nulled.
    screenViewClickView.setOnClickListener(null);
    screenViewClickView = null;
    bottomBarClickView.setOnClickListener(null);
    bottomBarClickView = null;
    actionbarClickView.setOnClickListener(null);
    actionbarClickView = null;
    labelClickView.setOnClickListener(null);
    labelClickView = null;
    informationClickView.setOnClickListener(null);
    informationClickView = null;
  }
}
