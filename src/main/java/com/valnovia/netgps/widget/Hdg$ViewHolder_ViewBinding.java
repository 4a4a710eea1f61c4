/*
 * Wires the CardView and the two TextViews of an Hdg.ViewHolder. ButterKnife.bind finds this class
 * by its name, and the constructor looks up R.id.cv, R.id.tvl and R.id.tv2 in the item view; a
 * missing view or the wrong type makes the lookup fail. unbind nulls all three fields and throws
 * if the bindings were already cleared.
 */
package com.valnovia.netgps.widget;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

/** ViewBinding for the viewHolder **/
public class Hdg$ViewHolder_ViewBinding
        implements Unbinder {
    private Hdg.ViewHolder target;

    public Hdg$ViewHolder_ViewBinding(Hdg.ViewHolder target, View source) {
        this.target = target;

        target.cv = Utils.findRequiredViewAsType(source, R.id.cv, "field 'cv'", CardView.class);
        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tvl, "field 'tv1'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    }

    @Override
    public void unbind() {
        Hdg.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cv = null;
        target.tv1 = null;
        target.tv2 = null;
    }
}
