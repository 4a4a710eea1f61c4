/*
 * Connects the text view and radio group of a SettingWidgetCompatMode row holder to its layout and
 * releases them. The constructor looks both up in the source view. unbind nulls them and may run
 * only once, because it clears target first.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class SettingWidgetCompatMode$ViewHolderTestRow_ViewBinding implements Unbinder {
  private SettingWidgetCompatMode.ViewHolderTestRow target;

  public SettingWidgetCompatMode$ViewHolderTestRow_ViewBinding(
      SettingWidgetCompatMode.ViewHolderTestRow target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing from source or the view has another type.
    target.tv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
    target.rgCompatMode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rgCompatMode, "field 'rgCompatMode'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    SettingWidgetCompatMode.ViewHolderTestRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
    target.rgCompatMode = null;
  }
}
