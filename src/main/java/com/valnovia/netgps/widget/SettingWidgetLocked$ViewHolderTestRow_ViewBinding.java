/*
 * Binds the three views of a locked setting row to the holder's fields and clears them again. The
 * constructor looks each one up by id in the row view and casts it, failing when a view is absent;
 * unbind() nulls the fields and may run only once.
 */
package com.valnovia.netgps.widget;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class SettingWidgetLocked$ViewHolderTestRow_ViewBinding implements Unbinder {
	/**
	 * Held until unbind() and null afterwards, which is how a repeated unbind() is detected.
	 */
	private SettingWidgetLocked.ViewHolderTestRow target;

	public SettingWidgetLocked$ViewHolderTestRow_ViewBinding(SettingWidgetLocked.ViewHolderTestRow target, View source) {
		this.target = target;

		target.ll = Utils.findRequiredViewAsType(source, R.id.ll, "field 'll'", ConstraintLayout.class);
		target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
		target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
	}

	@Override
	public void unbind() {
		SettingWidgetLocked.ViewHolderTestRow target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.ll = null;
		target.tv = null;
		target.iv = null;

		this.target = null;
	}
}
