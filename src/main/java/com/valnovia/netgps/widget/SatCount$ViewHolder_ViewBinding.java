/*
 * Connects a SatCount row holder to its views. The constructor is reached via ButterKnife.bind in
 * the holder's constructor, finds both text views by id and stores them in the holder; unbind
 * nulls them again.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class SatCount$ViewHolder_ViewBinding implements Unbinder {
  private SatCount.ViewHolder target;

  public SatCount$ViewHolder_ViewBinding(SatCount.ViewHolder target, View source) {
    this.target = target;

    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tvl, "field 'tv1'", TextView.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
  }

  @Override
  public void unbind() {
    SatCount.ViewHolder target = this.target;
    // Clearing the target first means a repeated unbind finds null and throws
    // IllegalStateException rather than touching the holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv1 = null;
    target.tv2 = null;
  }
}
