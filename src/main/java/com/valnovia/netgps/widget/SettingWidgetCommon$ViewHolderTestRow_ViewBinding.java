/*
 * Connects the four check boxes of a SettingWidgetCommon row holder to its layout and releases
 * them. The constructor finds each box by id in the source view and assigns it to the holder.
 * unbind nulls the same four fields and can be called only once for each binding.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class SettingWidgetCommon$ViewHolderTestRow_ViewBinding implements Unbinder {
  /**
   * Holder being filled in. It is cleared to null on unbind, which marks the binding as released.
   */
  private SettingWidgetCommon.ViewHolderTestRow target;

  public SettingWidgetCommon$ViewHolderTestRow_ViewBinding(SettingWidgetCommon.ViewHolderTestRow target,
      View source) {
    this.target = target;

    // Throws IllegalStateException when the id is absent from source or the view there is not a
    // CheckBox.
    target.cbRmc = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cbRmc, "field 'cbRmc'", CheckBox.class);
    target.cbGga = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cbGga, "field 'cbGga'", CheckBox.class);
    target.cbGsa = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cbGsa, "field 'cbGsa'", CheckBox.class);
    target.cbGsv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cbGsv, "field 'cbGsv'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SettingWidgetCommon.ViewHolderTestRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbRmc = null;
    target.cbGga = null;
    target.cbGsa = null;
    target.cbGsv = null;
  }
}
