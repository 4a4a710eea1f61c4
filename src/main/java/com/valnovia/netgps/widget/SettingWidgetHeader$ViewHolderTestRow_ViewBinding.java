/*
 * Looks up the single text view of a SettingWidgetHeader row holder in its source view. unbind
 * nulls it and throws IllegalStateException if the binding was already cleared.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class SettingWidgetHeader$ViewHolderTestRow_ViewBinding implements Unbinder {
  private SettingWidgetHeader.ViewHolderTestRow target;

  public SettingWidgetHeader$ViewHolderTestRow_ViewBinding(SettingWidgetHeader.ViewHolderTestRow target,
      View source) {
    this.target = target;

    // Throws IllegalStateException if source has no TextView with this id.
    target.tv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingWidgetHeader.ViewHolderTestRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
  }
}
