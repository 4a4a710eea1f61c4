/*
 * Binds the server card's holder to its layout: each of eight fields is found by id in the item
 * view and cast to its declared type, and all are set back to null when the binding is cleared.
 */
package com.valnovia.netgps.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class ServerRow$ViewHolder_ViewBinding implements Unbinder {
  private ServerRow.ViewHolder target;

  public ServerRow$ViewHolder_ViewBinding(ServerRow.ViewHolder target, View source) {
    this.target = target;

    // The field tv1 is filled from the view with id tvl, and the containers cte1 to cte3 become
    // the roots in which the label-and-field pairs are bound afterwards.
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tvl, "field 'tv1'", TextView.class);
    target.llcte1 = Utils.findRequiredViewAsType(source, R.id.cte1, "field 'llcte1'", LinearLayout.class);
    target.llcte2 = Utils.findRequiredViewAsType(source, R.id.cte2, "field 'llcte2'", LinearLayout.class);
    target.llcte3 = Utils.findRequiredViewAsType(source, R.id.cte3, "field 'llcte3'", LinearLayout.class);
    target.sw = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'sw'", Switch.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rvClients, "field 'rv'", RecyclerView.class);
    target.tb = Utils.findRequiredViewAsType(source, R.id.tbmore, "field 'tb'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    ServerRow.ViewHolder target = this.target;
    // Unbinding twice throws once the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv1 = null;
    target.llcte1 = null;
    target.llcte2 = null;
    target.llcte3 = null;
    target.sw = null;
    target.tv2 = null;
    target.rv = null;
    target.tb = null;
  }
}
