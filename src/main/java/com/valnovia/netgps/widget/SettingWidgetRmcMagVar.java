/*
 * A settings row that picks one of three modes for a global integer preference through a radio
 * group. Binding checks the button that matches the stored mode. It then attaches a listener that
 * maps the checked button back to 0, 1 or 2 and saves it with a commit and an updateBroadcaster()
 * call. The constructor sets the inherited ready flag, so a change made while the row is not
 * visible is undone by restoring the stored mode instead of being saved.
 */
package com.valnovia.netgps.widget;

import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class SettingWidgetRmcMagVar extends StatefulWidget {

	public SettingWidgetRmcMagVar(final RemoteService helper) {
		this.helper = helper;
		ready = true;
	}

	@Override
	public int getType() {
		return 208;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.row_sett_rmc_mag_var;
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder(final View view) {
		return new ViewHolderTestRow(view);
	}

	class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {

		@BindView(R.id.rgMagVarMode)
		RadioGroup rgMagVarMode;
		@BindView(R.id.tv)
		TextView   tv;

		public ViewHolderTestRow(final View view) {
			super(view);
			ButterKnife.bind(this, view);
		}

		/**
		 * Stores the mode and commits. Without a helper nothing is stored.
		 */
		private void saveMode(final int mode) {
			if (helper == null)
				return;
			try {
				helper.putInt("prefs_global_settings_magvar_mode", mode);
				helper.commit(true);
				helper.updateBroadcaster();
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		private void restoreMode() {
			// Without a helper the group keeps whatever button it had.
			if (helper == null)
				return;
			try {
				final int mode = helper.getInt("prefs_global_settings_magvar_mode", 0);
				// Mode 0 and any value outside 0 to 2 check rbAuto. Example: a stored 5 shows as
				// the first choice and the stored value is not rewritten.
				switch (mode) {
					default:
					case 0:
						rgMagVarMode.check(R.id.rbAuto);
						break;
					case 1:
						rgMagVarMode.check(R.id.rbGnss);
						break;
					case 2:
						rgMagVarMode.check(R.id.rbCalc);
						break;
				}
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void unbindView(final StatefulWidget item) {
		}

		@Override
		public void bindView(final StatefulWidget item, final List<Object> payloads) {
			// restore radio button state
			restoreMode();

			rgMagVarMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final RadioGroup group, final int checkedId) {
					if (ready && !visible) {
						restoreMode();
						return; // no action when not visible
					}
					// save settings
					switch (checkedId) {
						case R.id.rbAuto:
							saveMode(0);
							break;
						case R.id.rbGnss:
							saveMode(1);
							break;
						case R.id.rbCalc:
							saveMode(2);
							break;
						// An id outside the three buttons, such as -1 after the group is cleared,
						// saves nothing.
						default:
							break;
					}
				}
			});
		}
	}
}
