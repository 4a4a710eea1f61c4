/*
 * Connects the views of a SettingWidgetCog row holder to its layout and clears them again. The
 * constructor finds the text view, the radio group and both radio buttons in the source view and
 * stores them on the holder. unbind nulls those same fields and may run only once for each
 * binding.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class SettingWidgetCog$ViewHolderTestRow_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled in. unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private SettingWidgetCog.ViewHolderTestRow target;

  public SettingWidgetCog$ViewHolderTestRow_ViewBinding(SettingWidgetCog.ViewHolderTestRow target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing from source or the view there
    // has another type; the message names the field.
    target.tv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
    target.rgCogMode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rgCogMode, "field 'rgCogMode'", RadioGroup.class);
    target.rbGnss = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rbGnss, "field 'rbGnss'", RadioButton.class);
    target.rbHdt = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rbHdt, "field 'rbHdt'", RadioButton.class);
  }

  @Override
  public void unbind() {
    SettingWidgetCog.ViewHolderTestRow target = this.target;
    // A repeated unbind fails here and does not null the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
    target.rgCogMode = null;
    target.rbGnss = null;
    target.rbHdt = null;
  }
}
