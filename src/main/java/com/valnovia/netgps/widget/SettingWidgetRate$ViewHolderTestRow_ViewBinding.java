/*
 * Binds the output rate row's radio group, its four radio buttons, the rate text field and the
 * help text to the holder's fields. The constructor finds each view by id and casts it, failing
 * when one is absent. unbind() clears all seven fields and the target, and a second call throws
 * IllegalStateException.
 */
package com.valnovia.netgps.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnovia.netgps.R;

public class SettingWidgetRate$ViewHolderTestRow_ViewBinding implements Unbinder {
	private SettingWidgetRate.ViewHolderTestRow target;

	public SettingWidgetRate$ViewHolderTestRow_ViewBinding(SettingWidgetRate.ViewHolderTestRow target, View source) {
		this.target = target;

		target.rgOutputRate = Utils.findRequiredViewAsType(source, R.id.rgOutputRate, "field 'rgOutputRate'", RadioGroup.class);
		// Field names and ids differ in word order: rb250msOutput is looked up by R.id.rbOutput250
		// and rbOutputManual by R.id.rbManualOutput. Both sides must change together with the
		// holder's @BindView ids.
		target.rb250msOutput = Utils.findRequiredViewAsType(source, R.id.rbOutput250, "field 'rb250msOutput'", RadioButton.class);
		target.rb500msOutput = Utils.findRequiredViewAsType(source, R.id.rbOutput500, "field 'rb500msOutput'", RadioButton.class);
		target.rb1000msOutput = Utils.findRequiredViewAsType(source, R.id.rbOutput1000, "field 'rb1000msOutput'", RadioButton.class);
		target.rbOutputManual = Utils.findRequiredViewAsType(source, R.id.rbManualOutput, "field 'rbOutputManual'", RadioButton.class);
		target.etOutputRate = Utils.findRequiredViewAsType(source, R.id.etOutputRate, "field 'etOutputRate'", EditText.class);

		target.tvHelp = Utils.findRequiredViewAsType(source, R.id.tvHelp, "field 'tvHelp'", TextView.class);
	}

	@Override
	public void unbind() {
		SettingWidgetRate.ViewHolderTestRow target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target.rgOutputRate = null;
		target.rb250msOutput = null;
		target.rb500msOutput = null;
		target.rb1000msOutput = null;
		target.rbOutputManual = null;
		target.etOutputRate = null;
		target.tvHelp = null;
		this.target = null;
	}
}
