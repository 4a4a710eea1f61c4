/*
 * Wires the two TextViews of a Dop.ViewHolder. ButterKnife.bind finds this class by its name, and
 * the constructor looks up R.id.tvl and R.id.tv2 in the item view, failing if either is absent or
 * has the wrong type. unbind nulls both fields, and calling it a second time throws.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

/** ViewBinding for the viewHolder **/
public class Dop$ViewHolder_ViewBinding
        implements Unbinder {
    private Dop.ViewHolder target;

    public Dop$ViewHolder_ViewBinding(Dop.ViewHolder target, View
            source) {
        this.target = target;

        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tvl, "field 'tv1'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    }

    @Override
    public void unbind() {
        Dop.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv1 = null;
        target.tv2 = null;
    }
}
