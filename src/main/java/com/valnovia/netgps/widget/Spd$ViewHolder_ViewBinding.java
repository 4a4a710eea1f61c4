/*
 * Binds the two text views of the speed row to the holder's fields: tv1 is found by R.id.tvl and
 * tv2 by R.id.tv2, and a missing view fails the lookup. unbind() nulls both fields and throws if
 * it is repeated.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class Spd$ViewHolder_ViewBinding implements Unbinder {
	private Spd.ViewHolder target;

	public Spd$ViewHolder_ViewBinding(Spd.ViewHolder target, View source) {
		this.target = target;

		target.tv1 = Utils.findRequiredViewAsType(source, R.id.tvl, "field 'tv1'", TextView.class);
		target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
	}

	@Override
	public void unbind() {
		Spd.ViewHolder target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.tv1 = null;
		target.tv2 = null;

		this.target = null;
	}
}
