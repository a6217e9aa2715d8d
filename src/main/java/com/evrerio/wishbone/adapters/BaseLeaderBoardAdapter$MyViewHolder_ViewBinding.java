/*
 * Connects a leaderboard row's views to the fields of BaseLeaderBoardAdapter.MyViewHolder and
 * later releases them. The constructor looks up each view in the row by id and stores it on the
 * holder. unbind clears the same fields so the holder no longer keeps the views.
 */
package com.evrerio.wishbone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrerio.wishboneapp.R;

public class BaseLeaderBoardAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private BaseLeaderBoardAdapter.MyViewHolder target;

  public BaseLeaderBoardAdapter$MyViewHolder_ViewBinding(BaseLeaderBoardAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Each typed lookup throws an exception naming the field if the layout lacks that id or the
    // view has another type.
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profilePhoto, "field 'profileImage'", SimpleDraweeView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_profileName, "field 'tvUsername'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDescription'", TextView.class);
    target.tvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'tvFollow'", TextView.class);
    target.containerFollow = Utils.findRequiredView(source, R.id.pnlFollow, "field 'containerFollow'");
  }

  @Override
  public void unbind() {
    BaseLeaderBoardAdapter.MyViewHolder target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNumber = null;
    target.profileImage = null;
    target.tvUsername = null;
    target.tvDescription = null;
    target.tvFollow = null;
    target.containerFollow = null;
  }
}
