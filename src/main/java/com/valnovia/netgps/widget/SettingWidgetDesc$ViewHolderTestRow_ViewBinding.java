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

    target.tv = butterknife.a.a.a(source, R.id.tv, "field 'tv'", TextView.class);
  }
}
