/*
 * A settings row with a reset button. The constructor keeps the RemoteService and the
 * SettingsFragment in its own fields, not in the inherited helper. A click asks the service to
 * reset its local store and then calls refreshItems on the fragment.
 */
package com.valnovia.netgps.widget;

import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;
import com.valnovia.netgps.SettingsFragment;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class SettingWidgetReset extends StatefulWidget {

	private final RemoteService    service;
	private final SettingsFragment resetCallback;

	public SettingWidgetReset(final RemoteService service, final SettingsFragment resetCallback) {
		this.resetCallback = resetCallback;
		this.service = service;
	}

	@Override
	public int getType() {
		// The adapter uses this number as the row's view type, so it must not collide with another
		// item type's number.
		return 211;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.row_sett_reset;
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder(final View view) {
		return new ViewHolderTestRow(view);
	}

	class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {

		@BindView(R.id.bReset)
		Button bReset;
		@BindView(R.id.tv)
		TextView tv;

		public ViewHolderTestRow(final View view) {
			super(view);
			ButterKnife.bind(this, view);
			// Attached once per holder. The listener uses the service and fragment of the
			// SettingWidgetReset that created this holder, which leaves bindView and unbindView
			// with nothing to do.
			bReset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// reset the settings
					if (service != null) {
						try {
							// The settings are reset before refreshItems is called. Each step is
							// skipped when its reference is null, and a RemoteException from resetLocalStore
							// still lets the refresh run.
							service.resetLocalStore();
						}
						catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// refresh ui
					if (resetCallback != null) {
						resetCallback.refreshItems();
					}
				}
			});
		}

		@Override
		public void unbindView(final StatefulWidget item) {

		}

		@Override
		public void bindView(final StatefulWidget item, final List<Object> payloads) {

		}
	}
}
