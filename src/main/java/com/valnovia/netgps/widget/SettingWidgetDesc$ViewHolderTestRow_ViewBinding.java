/*
 * Looks up the single text view of a SettingWidgetDesc row holder in its source view. unbind nulls
 * it again and throws IllegalStateException if the binding was already cleared.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class SettingWidgetDesc$ViewHolderTestRow_ViewBinding implements Unbinder {
  private SettingWidgetDesc.ViewHolderTestRow target;

  public SettingWidgetDesc$ViewHolderTestRow_ViewBinding(SettingWidgetDesc.ViewHolderTestRow target,
      View source) {
    this.target = target;

    // Throws IllegalStateException if source has no TextView with this id.
    target.tv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingWidgetDesc.ViewHolderTestRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
  }
}
