/*
 * Binds DozenFeedFragment's header text view: the constructor looks up the required view and
 * attaches a debounced click listener that calls onClickOfHeaderText, and unbind detaches it
 * before the base bindings are cleared.
 */
package com.evrerio.wishboneapp.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrerio.wishboneapp.R;

public class DozenFeedFragment_ViewBinding extends BaseFeedFragment_ViewBinding {
  private DozenFeedFragment target;

  private View textviewheaderView;

  public DozenFeedFragment_ViewBinding(final DozenFeedFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.textviewheader, "method 'onClickOfHeaderText'");
    textviewheaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOfHeaderText();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    textviewheaderView.setOnClickListener(null);
    textviewheaderView = null;

    super.unbind();
  }
}
