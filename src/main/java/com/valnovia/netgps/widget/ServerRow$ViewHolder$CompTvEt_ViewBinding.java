/*
 * Fills one label-and-field pair inside a server card with the text view and edit text found by id
 * under the given container, and nulls both on unbind.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class ServerRow$ViewHolder$CompTvEt_ViewBinding implements Unbinder {
  private ServerRow.ViewHolder.CompTvEt target;

  public ServerRow$ViewHolder$CompTvEt_ViewBinding(ServerRow.ViewHolder.CompTvEt target,
      View source) {
    this.target = target;

    target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
    // Both ids are searched only below source, so each of the three containers in the server card
    // yields its own pair.
    target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
  }

  @Override
  public void unbind() {
    ServerRow.ViewHolder.CompTvEt target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
    target.et = null;
  }
}
