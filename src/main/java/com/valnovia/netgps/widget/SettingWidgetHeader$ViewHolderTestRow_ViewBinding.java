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

    target.tv = butterknife.a.a.a(source, R.id.tv, "field 'tv'", TextView.class);
  }
}
