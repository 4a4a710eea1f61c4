/*
 * Looks up the text view of a client-list row by id, stores it in the row's holder, and releases
 * it again on unbind.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class ServerRow$ClientRow$ViewHolder_ViewBinding implements Unbinder {
  private ServerRow.ClientRow.ViewHolder target;

  public ServerRow$ClientRow$ViewHolder_ViewBinding(ServerRow.ClientRow.ViewHolder target,
      View source) {
    this.target = target;

    target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
  }

  @Override
  public void unbind() {
    ServerRow.ClientRow.ViewHolder target = this.target;
    // Clearing twice throws, because the target reference is dropped on the first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
  }
}
