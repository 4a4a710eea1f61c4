/*
 * Binds the automation settings row: the label and three check boxes are looked up by id in the
 * row view and stored in the holder, and unbind sets each back to null.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class SettingWidgetAutomation$ViewHolderTestRow_ViewBinding implements Unbinder {
  private SettingWidgetAutomation.ViewHolderTestRow target;

  public SettingWidgetAutomation$ViewHolderTestRow_ViewBinding(
      SettingWidgetAutomation.ViewHolderTestRow target, View source) {
    this.target = target;

    target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
    // A missing id or a view of another type stops binding with an exception, since each lookup is
    // required.
    target.cbBoot = Utils.findRequiredViewAsType(source, R.id.cbBoot, "field 'cbBoot'", CheckBox.class);
    target.cbExtIntent = Utils.findRequiredViewAsType(source, R.id.cbExtIntent, "field 'cbExtIntent'", CheckBox.class);
    target.cbExtServer = Utils.findRequiredViewAsType(source, R.id.cbExtServer, "field 'cbExtServer'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SettingWidgetAutomation.ViewHolderTestRow target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
    target.cbBoot = null;
    target.cbExtIntent = null;
    target.cbExtServer = null;
  }
}
