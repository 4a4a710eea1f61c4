/*
 * Binds the row's text view and its mode radio group to the holder's fields by id, failing if
 * either is missing from the layout. unbind() nulls both fields and the target and throws
 * IllegalStateException on a second call.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class SettingWidgetRmcMagVar$ViewHolderTestRow_ViewBinding implements Unbinder {
	private SettingWidgetRmcMagVar.ViewHolderTestRow target;

	public SettingWidgetRmcMagVar$ViewHolderTestRow_ViewBinding(SettingWidgetRmcMagVar.ViewHolderTestRow target, View source) {
		this.target = target;

		target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
		target.rgMagVarMode = Utils.findRequiredViewAsType(source, R.id.rgMagVarMode, "field 'rgMagVarMode'", RadioGroup.class);
	}

	@Override
	public void unbind() {
		SettingWidgetRmcMagVar.ViewHolderTestRow target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.tv = null;
		target.rgMagVarMode = null;

		this.target = null;
	}
}
