/*
 * Connects a BaseFeedFragment's view fields and click handlers to views found under a given root,
 * and undoes that wiring in unbind. The constructor looks up each view by id, casting it where the
 * field needs a specific type, and stores it on the target fragment. For clickable views it also
 * attaches a debouncing listener that calls the matching fragment method. Each clickable view is
 * kept in a private field here, so unbind can detach its listener after the fragment's own fields
 * are cleared. unbind works once per binding; a second call throws.
 */
package com.evrerio.wishboneapp.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrerio.wishbone.CustomUI.VerticalViewPager;
import com.evrerio.wishboneapp.R;

public class BaseFeedFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private BaseFeedFragment target;

  /**
   * The clickable views are held separately from the fragment's fields because unbind nulls those
   * fields before it removes the listeners.
   */
  private View clickableContainerDirectMessage;

  private View clickableTextViewAbout;

  private View clickableTextViewShareWith;

  private View clickableTextViewContact;

  private View clickableTextViewFindFriends;

  private View clickableMenu;

  private View clickableIvBackButton;

  /**
   * Every lookup uses a findRequired method, so a layout missing any of these ids fails here
   * instead of leaving a null field. The quoted string only names the field and method for that
   * failure message.
   */
  public BaseFeedFragment_ViewBinding(final BaseFeedFragment target, View source) {
    this.target = target;

    // view starts as the root and is then reused for each clickable lookup. Later lookups pass
    // source instead, which is the same root.
    View view = source;
    target.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBarpacks, "field 'progressBar'", ProgressBar.class);
    target.viewPager = Utils.findRequiredViewAsType(view, R.id.verticalViewPager1, "field 'viewPager'", VerticalViewPager.class);
    target.mPacksListView = Utils.findRequiredViewAsType(view, R.id.section_list, "field 'mPacksListView'", RecyclerView.class);
    target.headerText = Utils.findRequiredViewAsType(view, R.id.textviewheader, "field 'headerText'", TextView.class);
    target.packsPanel = Utils.findRequiredViewAsType(view, R.id.packsPanel, "field 'packsPanel'", RelativeLayout.class);
    // containerDirectMessage is a plain View, so no castView step follows, unlike the text and
    // image views below.
    view = Utils.findRequiredView(source, R.id.container_direct_message, "field 'containerDirectMessage' and method 'openDirectMessage'");
    target.containerDirectMessage = view;
    clickableContainerDirectMessage = view;
    // The debouncing listener lets rapid repeat clicks through as a single doClick call, so
    // openDirectMessage is not run twice by one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDirectMessage();
      }
    });
    target.ivMsgIndicator = Utils.findRequiredViewAsType(source, R.id.msg_indicator, "field 'ivMsgIndicator'", TextView.class);
    target.menuLayout = Utils.findRequiredView(source, R.id.menuLayout, "field 'menuLayout'");
    target.backgroundView = Utils.findRequiredView(source, R.id.dullBackgroundView, "field 'backgroundView'");
    target.actionBar = Utils.findRequiredView(source, R.id.actionbar, "field 'actionBar'");
    view = Utils.findRequiredView(source, R.id.textView_about, "field 'textViewAbout' and method 'onClickViewAbout'");
    // castView checks that the found view is a TextView before assigning it. The uncast reference
    // is the one kept for listener removal.
    target.textViewAbout = Utils.castView(view, R.id.textView_about, "field 'textViewAbout'", TextView.class);
    clickableTextViewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_sharewith, "field 'textViewShareWith' and method 'onClickTextViewShareWith'");
    target.textViewShareWith = Utils.castView(view, R.id.textView_sharewith, "field 'textViewShareWith'", TextView.class);
    clickableTextViewShareWith = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTextViewShareWith();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_contact, "field 'textViewContact' and method 'onClickTextViewContact'");
    target.textViewContact = Utils.castView(view, R.id.textView_contact, "field 'textViewContact'", TextView.class);
    clickableTextViewContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTextViewContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_FindFriends, "field 'textViewFindFriends' and method 'onClickTextViewFindFriends'");
    target.textViewFindFriends = Utils.castView(view, R.id.textView_FindFriends, "field 'textViewFindFriends'", TextView.class);
    clickableTextViewFindFriends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTextViewFindFriends();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageView_menu, "field 'menu' and method 'showMenu'");
    target.menu = Utils.castView(view, R.id.imageView_menu, "field 'menu'", ImageView.class);
    clickableMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
    // The back button calls OnClickBack exactly as the fragment names it. Renaming it there means
    // changing it here too.
    view = Utils.findRequiredView(source, R.id.imageView_back, "field 'ivBackButton' and method 'OnClickBack'");
    target.ivBackButton = Utils.castView(view, R.id.imageView_back, "field 'ivBackButton'", ImageView.class);
    clickableIvBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickBack();
      }
    });
    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'ivAppIcon'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    BaseFeedFragment target = this.target;
    // A second unbind would otherwise null fields on a fragment that may already be bound again by
    // a newer binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above holds even if a later step throws.
    this.target = null;

    target.progressBar = null;
    target.viewPager = null;
    target.mPacksListView = null;
    target.headerText = null;
    target.packsPanel = null;
    target.containerDirectMessage = null;
    target.ivMsgIndicator = null;
    target.menuLayout = null;
    target.backgroundView = null;
    target.actionBar = null;
    target.textViewAbout = null;
    target.textViewShareWith = null;
    target.textViewContact = null;
    target.textViewFindFriends = null;
    target.menu = null;
    target.ivBackButton = null;
    target.ivAppIcon = null;
    target.swipeRefreshLayout = null;

    // Removing the listeners drops the anonymous classes' references to the fragment. This only
    // works because the views were kept in the clickable fields.
    clickableContainerDirectMessage.setOnClickListener(null);
    clickableContainerDirectMessage = null;
    clickableTextViewAbout.setOnClickListener(null);
    clickableTextViewAbout = null;
    clickableTextViewShareWith.setOnClickListener(null);
    clickableTextViewShareWith = null;
    clickableTextViewContact.setOnClickListener(null);
    clickableTextViewContact = null;
    clickableTextViewFindFriends.setOnClickListener(null);
    clickableTextViewFindFriends = null;
    clickableMenu.setOnClickListener(null);
    clickableMenu = null;
    clickableIvBackButton.setOnClickListener(null);
    clickableIvBackButton = null;
  }
}
