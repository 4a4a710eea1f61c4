package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class SettingWidgetCog$ViewHolderTestRow_ViewBinding implements Unbinder {
  private SettingWidgetCog.ViewHolderTestRow target;

  public SettingWidgetCog$ViewHolderTestRow_ViewBinding(SettingWidgetCog.ViewHolderTestRow target, View source) {
    this.target = target;

    target.tv = butterknife.a.a.a(source, R.id.tv, "field 'tv'", TextView.class);
    target.rgCogMode = butterknife.a.a.a(source, R.id.rgCogMode, "field 'rgCogMode'", RadioGroup.class);
    target.rbGnss = butterknife.a.a.a(source, R.id.rbGnss, "field 'rbGnss'", RadioButton.class);
    target.rbHdt = butterknife.a.a.a(source, R.id.rbHdt, "field 'rbHdt'", RadioButton.class);
  }
}
