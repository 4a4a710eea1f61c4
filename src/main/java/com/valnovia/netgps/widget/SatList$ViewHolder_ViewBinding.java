/*
 * Binds the satellite list card's holder to its card, title text and nested RecyclerView, looked
 * up by id when ButterKnife.bind runs in the holder's constructor. unbind drops all three
 * references, and a repeated unbind throws IllegalStateException.
 */
package com.valnovia.netgps.widget;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class SatList$ViewHolder_ViewBinding implements Unbinder {
  private SatList.ViewHolder target;

  public SatList$ViewHolder_ViewBinding(SatList.ViewHolder target, View source) {
    this.target = target;

    target.cv = Utils.findRequiredViewAsType(source, R.id.cv, "field 'cv'", CardView.class);
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tvl, "field 'tv1'", TextView.class);
    // The field rv is filled from the rvSatList id, not from an id named after the field.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rvSatList, "field 'rv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SatList.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cv = null;
    target.tv1 = null;
    target.rv = null;
  }
}
