/*
 * Connects the header text view's clicks to FeedFragment.onClickOfHeaderText through a debouncing
 * listener, on top of the base bindings. unbind removes that listener before releasing the base
 * bindings; a second call to unbind throws IllegalStateException.
 */
package com.evrerio.wishboneapp.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrerio.wishboneapp.R;

public class FeedFragment_ViewBinding extends BaseFeedFragment_ViewBinding {
private FeedFragment target;

private View textviewheaderView;

public FeedFragment_ViewBinding(final FeedFragment target, View source) {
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    textviewheaderView.setOnClickListener(null);
    textviewheaderView = null;

    super.unbind();
}
}
