/*
 * Binds the fragment's lip card from the source view and clears it on unbind. The lookup is
 * required, and a second unbind throws because the target is already null.
 */
package com.valnovia.netgps;

import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentServers_ViewBinding implements Unbinder {
    private FragmentServers target;

    public FragmentServers_ViewBinding(FragmentServers target, View source) {
        this.target = target;

        target.lip = Utils.findRequiredViewAsType(source, R.id.lip, "field 'lip'", CardView.class);
    }

    @Override
    public void unbind() {
        FragmentServers target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lip = null;
    }
}
