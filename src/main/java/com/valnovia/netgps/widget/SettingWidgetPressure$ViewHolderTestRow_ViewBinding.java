/*
 * Binds the title text and the three option check boxes of the pressure setting row to the
 * holder's fields. Each view is found by its id in the row view and cast to its type, failing if
 * one is missing. unbind() sets all four fields and the target to null and throws if called a
 * second time.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class SettingWidgetPressure$ViewHolderTestRow_ViewBinding implements Unbinder {
	private SettingWidgetPressure.ViewHolderTestRow target;

	public SettingWidgetPressure$ViewHolderTestRow_ViewBinding(SettingWidgetPressure.ViewHolderTestRow target, View source) {
		this.target = target;

		target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
		target.cbMda = Utils.findRequiredViewAsType(source, R.id.cbMda, "field 'cbMda'", CheckBox.class);
		target.cbMmb = Utils.findRequiredViewAsType(source, R.id.cbMmb, "field 'cbMmb'", CheckBox.class);
		target.cbXdr = Utils.findRequiredViewAsType(source, R.id.cbXdr, "field 'cbXdr'", CheckBox.class);
	}

	@Override
	public void unbind() {
		SettingWidgetPressure.ViewHolderTestRow target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.tv = null;
		target.cbMda = null;
		target.cbMmb = null;
		target.cbXdr = null;

		this.target = null;
	}
}
