/*
 * Connects the text view and the DOP radio group of a SettingWidgetDop row holder to its layout
 * and releases them. The constructor finds both in the source view. unbind nulls them and throws
 * if called a second time.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class SettingWidgetDop$ViewHolderTestRow_ViewBinding implements Unbinder {
  private SettingWidgetDop.ViewHolderTestRow target;

  public SettingWidgetDop$ViewHolderTestRow_ViewBinding(SettingWidgetDop.ViewHolderTestRow target,
      View source) {
    this.target = target;

    target.tv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
    // Throws IllegalStateException if the id is missing or the view is not a RadioGroup.
    target.rgDopMode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rgDopMode, "field 'rgDopMode'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    SettingWidgetDop.ViewHolderTestRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
    target.rgDopMode = null;
  }
}
