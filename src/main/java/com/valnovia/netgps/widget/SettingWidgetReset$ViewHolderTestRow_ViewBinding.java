/*
 * Binds the reset row's text and button views to the holder's fields by id, failing when either
 * view is missing from the layout. unbind() sets both fields and the target to null, and calling
 * it again throws IllegalStateException.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class SettingWidgetReset$ViewHolderTestRow_ViewBinding implements Unbinder {
	private SettingWidgetReset.ViewHolderTestRow target;

	public SettingWidgetReset$ViewHolderTestRow_ViewBinding(SettingWidgetReset.ViewHolderTestRow target, View source) {
		this.target = target;

		target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
		target.bReset = Utils.findRequiredViewAsType(source, R.id.bReset, "field 'bReset'", Button.class);
	}

	@Override
	public void unbind() {
		SettingWidgetReset.ViewHolderTestRow target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.tv = null;
		target.bReset = null;

		this.target = null;
	}
}
