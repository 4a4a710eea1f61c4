/*
 * Binds a Test.ViewHolder's tv1 and tv2 to the TextViews with ids R.id.tvl and R.id.tv2, failing
 * at construction if either is missing or of another type, and clears both on unbind.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valnovia.netgps.R;

public class Test$ViewHolder_ViewBinding implements Unbinder {
  private Test.ViewHolder target;

  public Test$ViewHolder_ViewBinding(Test.ViewHolder target, View source) {
    this.target = target;

    target.tv1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvl, "field 'tv1'", TextView.class);
    target.tv2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
  }

  @Override
  public void unbind() {
    Test.ViewHolder target = this.target;
    if (target == null) return;
    // Clearing target first makes any later unbind call return early.
    this.target = null;

    target.tv1 = null;
    target.tv2 = null;
  }

}
