/*
 * Finds the five views of BaseListFragment by id under the root view and stores them on its
 * fields, then clears them in unbind. Each lookup is required, so a layout missing any id fails at
 * construction. unbind nulls the target first and throws if called a second time.
 */
package com.evrerio.wishboneapp.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evrerio.wishboneapp.R;

public class BaseListFragment_ViewBinding implements Unbinder {
  private BaseListFragment target;

  public BaseListFragment_ViewBinding(BaseListFragment target, View source) {
    this.target = target;

    View view = source;
    target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(view, R.id.emptyView, "field 'emptyView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.emptyViewPanel = Utils.findRequiredViewAsType(view, R.id.emptyViewPnl, "field 'emptyViewPanel'", RelativeLayout.class);
    target.searchProgressBar = Utils.findRequiredViewAsType(view, R.id.searchprogressBar, "field 'searchProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BaseListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With emptyViewPanel nulled, showEmptyView and hideEmptyView in BaseListFragment do nothing
    // after unbind.
    target.recyclerView = null;
    target.emptyView = null;
    target.progressBar = null;
    target.emptyViewPanel = null;
    target.searchProgressBar = null;
  }
}
