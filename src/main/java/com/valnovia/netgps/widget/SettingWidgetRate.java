/*
 * A settings row for the global output interval, offering fixed choices of 250, 500 and 1000 and a
 * manual entry field. Binding reads the stored interval, which defaults to 1000, and shows it. A
 * text watcher and a radio group listener then turn user edits into calls to saveRate, which
 * stores the value, commits and calls updateBroadcaster(). The constructor sets the inherited
 * ready flag, and together with the visible flag it decides whether a radio change is saved or
 * undone by reloading the stored value.
 */
package com.valnovia.netgps.widget;

import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class SettingWidgetRate extends StatefulWidget {

	public SettingWidgetRate(final RemoteService helper) {
		this.helper = helper;
		ready = true;
	}

	@Override
	public int getType() {
		return 202;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.row_sett_rate;
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder(final View view) {
		return new ViewHolderTestRow(view);
	}

	class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {

		@BindView(R.id.etOutputRate)
		EditText   etOutputRate;
		@BindView(R.id.tvHelp)
		TextView   tvHelp;
		@BindView(R.id.rbOutput250)
		RadioButton rb250msOutput;
		@BindView(R.id.rbOutput500)
		RadioButton rb500msOutput;
		@BindView(R.id.rbOutput1000)
		RadioButton rb1000msOutput;
		@BindView(R.id.rgOutputRate)
		RadioGroup  rgOutputRate;
		@BindView(R.id.rbManualOutput)
		RadioButton rbOutputManual;
		/**
		 * Kept so the next bindView can detach this exact watcher before attaching a new one; on
		 * the first bind it is still null.
		 */
		private TextWatcher rateWatcher;

		public ViewHolderTestRow(final View view) {
			super(view);
			ButterKnife.bind(this, view);
		}

		/**
		 * Every save writes the global key, commits and calls updateBroadcaster(). Without a helper
		 * nothing is stored.
		 */
		private void saveRate(int rate) {
			if (helper == null)
				return;
			try {
				helper.putInt("prefs_global_settings_output_interval", rate);
				helper.commit(true);
				helper.updateBroadcaster();
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Disabling also removes focus, so the field cannot be typed into while a fixed rate is
		 * chosen; manual mode turns all three back on.
		 */
		private void setInputEnabled(boolean enabled) {
			etOutputRate.setEnabled(enabled);
			etOutputRate.setFocusable(enabled);
			etOutputRate.setFocusableInTouchMode(enabled);
		}

		/**
		 * Example: a stored 750 matches no fixed button, so the manual button is checked and the
		 * field stays editable showing 750. A stored 500 checks the 500 button and locks the
		 * field.
		 */
		private void showRate(int rate) {
			etOutputRate.setText(String.valueOf(rate));
			switch (rate) {
				case 250:
					rgOutputRate.check(R.id.rbOutput250);
					setInputEnabled(false);
					break;
				case 500:
					rgOutputRate.check(R.id.rbOutput500);
					setInputEnabled(false);
					break;
				case 1000:
					rgOutputRate.check(R.id.rbOutput1000);
					setInputEnabled(false);
					break;
				default:
					rbOutputManual.setChecked(true);
					setInputEnabled(true);
					break;
			}
		}

		@Override
		public void unbindView(final StatefulWidget item) {
		}

		@Override
		public void bindView(final StatefulWidget item, final List<Object> payloads) {
			// The watcher of an earlier bind goes first, so showing the stored rate saves nothing.
			etOutputRate.removeTextChangedListener(rateWatcher);
			// set gui state based on preference / default
			try {
				showRate(helper.getInt("prefs_global_settings_output_interval", 1000));
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}

			// add text change listener
			etOutputRate.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etOutputRate.addTextChangedListener(rateWatcher = new TextWatcher() {
				@Override
				public void afterTextChanged(final Editable editable) {
					try {
						// Empty or non-numeric text throws NumberFormatException, which the catch
						// below swallows, so nothing is saved. Example: typing 100 saves 250, and
						// typing 5000000 saves 3600000.
						Integer rate = Integer.valueOf(editable.toString());
						// check min/max values
						if (rate < 250)
							rate = 250;
						else if (rate > 3600000)
							rate = 3600000;
						saveRate(rate);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				}

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				}
			});

			rgOutputRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final RadioGroup group, final int checkedId) {
					// Example: a change that arrives while ready is set and the row is hidden
					// reloads the stored rate, which checks that rate's button again, and nothing
					// is saved.
					if (ready && !visible) {
						// reset when not visible
						try {
							showRate(helper.getInt("prefs_global_settings_output_interval", 1000));
						}
						catch (RemoteException e) {
							e.printStackTrace();
						}
						return; // no action when not visible
					}

					switch (checkedId) {
						case R.id.rbOutput250:
							// Setting the text fires the text watcher, which saves the same value,
							// and the explicit call then writes it again.
							etOutputRate.setText(String.valueOf(250));
							saveRate(250);
							setInputEnabled(false);
							break;
						case R.id.rbOutput500:
							etOutputRate.setText(String.valueOf(500));
							saveRate(500);
							setInputEnabled(false);
							break;
						case R.id.rbOutput1000:
							etOutputRate.setText(String.valueOf(1000));
							saveRate(1000);
							setInputEnabled(false);
							break;
						// Switching to manual saves whatever number the field holds at that
						// moment; an empty or non-numeric field throws and nothing is saved.
						case R.id.rbManualOutput:
							setInputEnabled(true);
							Integer value = 0;
							try {
								value = Integer.valueOf(etOutputRate.getText().toString());
								saveRate(value);
							}
							catch (Exception e) {
								e.printStackTrace();
							}

							break;
					}
				}
			});

			tvHelp.setText(R.string.setting_section_help_outputrate);
		}
	}
}
