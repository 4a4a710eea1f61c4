/*
 * Wires the two TextViews of an Accuracy.ViewHolder. ButterKnife.bind in that holder finds this
 * class by its name and calls the constructor. The constructor looks up R.id.tvl and R.id.tv2 in
 * the item view and fails if either is missing or is not a TextView. unbind nulls both fields and
 * may run only once; a second call throws.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

/** ViewBinding for the viewHolder **/
public class Accuracy$ViewHolder_ViewBinding
        implements Unbinder {
    private Accuracy.ViewHolder target;

    public Accuracy$ViewHolder_ViewBinding(Accuracy.ViewHolder target, View
            source) {
        this.target = target;

        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tvl, "field 'tv1'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    }

    @Override
    public void unbind() {
        Accuracy.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv1 = null;
        target.tv2 = null;
    }
}
