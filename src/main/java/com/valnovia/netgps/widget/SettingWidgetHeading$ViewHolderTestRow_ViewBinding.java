/*
 * Connects the text view and the two heading check boxes of a SettingWidgetHeading row holder to
 * its layout and releases them. The constructor finds all three in the source view. unbind nulls
 * them and may run only once for each binding.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class SettingWidgetHeading$ViewHolderTestRow_ViewBinding implements Unbinder {
  /**
   * Holder being filled in. It is set to null on unbind, which is how a repeated unbind is caught.
   */
  private SettingWidgetHeading.ViewHolderTestRow target;

  public SettingWidgetHeading$ViewHolderTestRow_ViewBinding(
      SettingWidgetHeading.ViewHolderTestRow target, View source) {
    this.target = target;

    target.tv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
    // Throws IllegalStateException if the id is absent from source or the view is not a CheckBox.
    target.cbHdg = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cbHdg, "field 'cbHdg'", CheckBox.class);
    target.cbHdt = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cbHdt, "field 'cbHdt'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SettingWidgetHeading.ViewHolderTestRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
    target.cbHdg = null;
    target.cbHdt = null;
  }
}
