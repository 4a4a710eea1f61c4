/*
 * A settings row with three check boxes, each mirroring one global boolean preference held by the
 * RemoteService. On bind the boxes are first set from the stored values, which default to true,
 * and then get the shared listener. Each later toggle writes its own key, commits and calls
 * updateBroadcaster(). The inherited ready and visible flags gate this: when ready is set and the
 * row is not visible, a toggle is undone by reloading the stored values instead of being saved.
 */
package com.valnovia.netgps.widget;

import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class SettingWidgetPressure extends StatefulWidget {

	class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {
		@BindView(R.id.cbMmb)
		CheckBox cbMmb;
		@BindView(R.id.cbMda)
		CheckBox cbMda;
		@BindView(R.id.cbXdr)
		CheckBox cbXdr;
		@BindView(R.id.tv)
		TextView tv;

		/**
		 * One listener instance serves all three boxes and tells them apart by the id of the
		 * button that changed.
		 */
		CheckedChangeListener listener = new CheckedChangeListener();

		public ViewHolderTestRow(final View view) {
			super(view);
			ButterKnife.bind(this, view);
		}

		/**
		 * The three reads share one try block, so a RemoteException on an earlier read leaves the
		 * later boxes unchanged.
		 */
		private void restoreCheckStates() {
			try {
				// Global
				cbMda.setChecked(helper.getBoolean("prefs_global_settings_pressure_mda", true));
				cbMmb.setChecked(helper.getBoolean("prefs_global_settings_pressure_mmb", true));
				cbXdr.setChecked(helper.getBoolean("prefs_global_settings_pressure_xdr", true));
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
			// set gui state baseed on preference / default
			restoreCheckStates();

			cbMda.setOnCheckedChangeListener(listener);
			cbMmb.setOnCheckedChangeListener(listener);
			cbXdr.setOnCheckedChangeListener(listener);
		}

		class CheckedChangeListener implements CheckBox.OnCheckedChangeListener {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Example: while the row is not visible, a box turned on whose stored key is false
				// is switched back off, and nothing is written.
				if (ready && !visible) {
					restoreCheckStates();
					return; // no action when not visible
				}
				switch (buttonView.getId()) {
					case R.id.cbMda:
						try {
							// Global
							helper.putBoolean("prefs_global_settings_pressure_mda", isChecked);
							// Each branch stores the value, then calls commit(true) and
							// updateBroadcaster(). A RemoteException from putBoolean skips both later calls.
							helper.commit(true);
							helper.updateBroadcaster();
						}
						catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case R.id.cbMmb:
						try {
							// Global
							helper.putBoolean("prefs_global_settings_pressure_mmb", isChecked);
							helper.commit(true);
							helper.updateBroadcaster();
						}
						catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case R.id.cbXdr:
						try {
							// Global
							helper.putBoolean("prefs_global_settings_pressure_xdr", isChecked);
							helper.commit(true);
							helper.updateBroadcaster();
						}
						catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
				}
			}
		}
	}

	public SettingWidgetPressure(final RemoteService helper) {
		this.helper = helper;
		// Setting ready arms the visibility check in the listener.
		ready = true;
	}

	@Override
	public int getType() {
		return 204;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.row_sett_pressure;
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder(final View view) {
		return new ViewHolderTestRow(view);
	}
}
