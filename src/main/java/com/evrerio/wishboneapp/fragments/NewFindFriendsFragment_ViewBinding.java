/*
 * Connects the fragment's annotated fields and handlers to the inflated layout: the constructor
 * looks up each required view by id, casts it into the matching field, and attaches click
 * listeners and a text watcher that call back into the fragment. unbind reverses this once,
 * nulling the fields and detaching each listener so the views no longer reference the fragment.
 */
package com.evrerio.wishboneapp.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrerio.wishbone.CustomUI.ConditionalViewPager;
import com.evrerio.wishbone.CustomUI.SlidingTabLayout;
import com.evrerio.wishboneapp.R;

public class NewFindFriendsFragment_ViewBinding implements Unbinder {
  /**
   * A null target marks the binding as already released.
   */
  private NewFindFriendsFragment target;

  /**
   * The views that received listeners are kept so unbind can detach from the same instances after
   * the fragment's fields have been nulled.
   */
  private View ivBackView;
  private View searchCloseView;
  private View cancelSearchBarView;
  private View searchEditTextView;
  private TextWatcher searchEditTextWatcher;

  public NewFindFriendsFragment_ViewBinding(final NewFindFriendsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBackButton' and method 'onBack'");
    target.ivBackButton = Utils.castView(view, R.id.iv_back, "field 'ivBackButton'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly on a previous one, so a rapid
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ConditionalViewPager.class);
    view = Utils.findRequiredView(source, R.id.searchClose, "field 'searchClose' and method 'onClickOfSearchBarClose'");
    target.searchClose = Utils.castView(view, R.id.searchClose, "field 'searchClose'", ImageView.class);
    searchCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOfSearchBarClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelSearchBar, "field 'cancelSearchBar' and method 'onClickOfCancelSearchBar'");
    target.cancelSearchBar = Utils.castView(view, R.id.cancelSearchBar, "field 'cancelSearchBar'", TextView.class);
    cancelSearchBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOfCancelSearchBar();
      }
    });
    view = Utils.findRequiredView(source, R.id.edt_search, "field 'searchEditText' and method 'onTextChanged'");
    target.searchEditText = Utils.castView(view, R.id.edt_search, "field 'searchEditText'", EditText.class);
    searchEditTextView = view;
    // Only afterTextChanged forwards to the fragment, matching the AFTER_TEXT_CHANGED callback
    // declared on its handler; the other two callbacks stay empty.
    searchEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(searchEditTextWatcher);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", SlidingTabLayout.class);
  }

  @Override
  public void unbind() {
    NewFindFriendsFragment target = this.target;
    // A second unbind throws instead of failing later on the already-nulled view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackButton = null;
    target.viewPager = null;
    target.searchClose = null;
    target.cancelSearchBar = null;
    target.searchEditText = null;
    target.tabs = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    searchCloseView.setOnClickListener(null);
    searchCloseView = null;
    cancelSearchBarView.setOnClickListener(null);
    cancelSearchBarView = null;
    ((TextView) searchEditTextView).removeTextChangedListener(searchEditTextWatcher);
    searchEditTextWatcher = null;
    searchEditTextView = null;
  }
}
