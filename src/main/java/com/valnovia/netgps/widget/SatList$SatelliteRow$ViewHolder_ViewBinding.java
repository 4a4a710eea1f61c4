/*
 * Connects a satellite row holder to the views of its row layout. The constructor is reached via
 * ButterKnife.bind in the holder. It finds each of the eight views by id, casts it to TextView,
 * FrameLayout or ImageView, and assigns it to the matching holder field. unbind nulls the same
 * eight fields and clears the target, so a second unbind throws.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class SatList$SatelliteRow$ViewHolder_ViewBinding implements Unbinder {
  private SatList.SatelliteRow.ViewHolder target;

  public SatList$SatelliteRow$ViewHolder_ViewBinding(SatList.SatelliteRow.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the field's name when the id is missing or the view has
    // another type, so a layout edit that drops one of these ids breaks row creation.
    target.sv_id = Utils.findRequiredViewAsType(source, R.id.sv_id, "field 'sv_id'", TextView.class);
    target.signal = Utils.findRequiredViewAsType(source, R.id.signal, "field 'signal'", TextView.class);
    target.status_flags = Utils.findRequiredViewAsType(source, R.id.status_flags, "field 'status_flags'", TextView.class);
    target.elevation = Utils.findRequiredViewAsType(source, R.id.elevation, "field 'elevation'", TextView.class);
    target.azimuth = Utils.findRequiredViewAsType(source, R.id.azimuth, "field 'azimuth'", TextView.class);
    target.gnss_flag_layout = Utils.findRequiredViewAsType(source, R.id.gnss_flag_layout, "field 'gnss_flag_layout'", FrameLayout.class);
    target.gnss_flag_header = Utils.findRequiredViewAsType(source, R.id.gnss_flag_header, "field 'gnss_flag_header'", TextView.class);
    target.gnss_flag = Utils.findRequiredViewAsType(source, R.id.gnss_flag, "field 'gnss_flag'", ImageView.class);
  }

  @Override
  public void unbind() {
    SatList.SatelliteRow.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sv_id = null;
    target.signal = null;
    target.status_flags = null;
    target.elevation = null;
    target.azimuth = null;
    target.gnss_flag_layout = null;
    target.gnss_flag_header = null;
    target.gnss_flag = null;
  }
}
