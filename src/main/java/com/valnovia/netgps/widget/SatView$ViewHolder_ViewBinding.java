/*
 * Connects a SatView.ViewHolder to its layout by looking up the sky view by id and storing it in
 * the holder, and clears that field again on unbind.
 */
package com.valnovia.netgps.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;
import com.valnovia.netgps.widget.gpstest.GpsSkyView;

public class SatView$ViewHolder_ViewBinding implements Unbinder {
  private SatView.ViewHolder target;

  public SatView$ViewHolder_ViewBinding(SatView.ViewHolder target, View source) {
    this.target = target;

    target.skyView = Utils.findRequiredViewAsType(source, R.id.skyview, "field 'skyView'", GpsSkyView.class);
  }

  @Override
  public void unbind() {
    SatView.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skyView = null;
  }
}
