/*
 * Binds the five views of a FragmentServers.IpView holder to their ids under a source view, and
 * clears them again on unbind. Each lookup is required and typed, so a missing view or one of the
 * wrong class stops the binding.
 */
package com.valnovia.netgps;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentServers$IpView_ViewBinding implements Unbinder {
    private FragmentServers.IpView target;

    public FragmentServers$IpView_ViewBinding(FragmentServers.IpView target, View source) {
        this.target = target;

        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tvl, "field 'tv1'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
        target.tv3 = Utils.findRequiredViewAsType(source, R.id.tv3, "field 'tv3'", TextView.class);
        target.tv4 = Utils.findRequiredViewAsType(source, R.id.tv4, "field 'tv4'", TextView.class);
        target.tb = Utils.findRequiredViewAsType(source, R.id.tbmore, "field 'tb'", ToggleButton.class);
    }

    @Override
    public void unbind() {
        FragmentServers.IpView target = this.target;
        // A null target means unbind already ran, so a second call fails loudly instead of doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv1 = null;
        target.tv2 = null;
        target.tv3 = null;
        target.tv4 = null;
        target.tb = null;
    }
}
