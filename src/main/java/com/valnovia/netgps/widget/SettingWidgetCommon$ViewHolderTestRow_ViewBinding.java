package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class SettingWidgetCommon$ViewHolderTestRow_ViewBinding implements Unbinder {
  private SettingWidgetCommon.ViewHolderTestRow target;

  public SettingWidgetCommon$ViewHolderTestRow_ViewBinding(SettingWidgetCommon.ViewHolderTestRow target,
      View source) {
    this.target = target;

    target.cbRmc = butterknife.a.a.a(source, R.id.cbRmc, "field 'cbRmc'", CheckBox.class);
    target.cbGga = butterknife.a.a.a(source, R.id.cbGga, "field 'cbGga'", CheckBox.class);
    target.cbGsa = butterknife.a.a.a(source, R.id.cbGsa, "field 'cbGsa'", CheckBox.class);
    target.cbGsv = butterknife.a.a.a(source, R.id.cbGsv, "field 'cbGsv'", CheckBox.class);
  }
}
