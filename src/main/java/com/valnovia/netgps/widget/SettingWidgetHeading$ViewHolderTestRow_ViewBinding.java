package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class SettingWidgetHeading$ViewHolderTestRow_ViewBinding implements Unbinder {
  private SettingWidgetHeading.ViewHolderTestRow target;

  public SettingWidgetHeading$ViewHolderTestRow_ViewBinding(
      SettingWidgetHeading.ViewHolderTestRow target, View source) {
    this.target = target;

    target.tv = butterknife.a.a.a(source, R.id.tv, "field 'tv'", TextView.class);
    target.cbHdg = butterknife.a.a.a(source, R.id.cbHdg, "field 'cbHdg'", CheckBox.class);
    target.cbHdt = butterknife.a.a.a(source, R.id.cbHdt, "field 'cbHdt'", CheckBox.class);
  }
}
