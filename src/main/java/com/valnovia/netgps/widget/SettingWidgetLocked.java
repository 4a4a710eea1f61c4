/*
 * A settings list row that shows a title next to a lock icon and reacts to taps through the
 * RemoteService. The constructor stores the binder in the inherited helper field and keeps the
 * title. getViewHolder hands the adapter a holder that binds the layout's views. Its bindView
 * fills those views from the item and attaches the click handler, which unbindView removes again.
 */
package com.valnovia.netgps.widget;

import android.os.RemoteException;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class SettingWidgetLocked extends StatefulWidget {

	private final String title;

	class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {
		@BindView(R.id.ll)
		ConstraintLayout ll;
		@BindView(R.id.iv)
		ImageView        iv;
		@BindView(R.id.tv)
		TextView         tv;

		public ViewHolderTestRow(final View view) {
			super(view);
			ButterKnife.bind(this, view);
		}

		@Override
		public void unbindView(final StatefulWidget item) {
			ll.setOnClickListener(null);
		}

		@Override
		public void bindView(final StatefulWidget item, final List<Object> payloads) {
			// A new listener is set on each bind and replaces the previous one, so a recycled row
			// keeps no listener from an earlier item.
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// With no binder a tap is only logged.
					if (helper == null) {
						Log.d("SettingWidgetLocked", "service NULL");
						return;
					}
					try {
						helper.getMode();
					}
					catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			});
			// The item is cast to SettingWidgetLocked to read its title; an item of another type
			// here would throw ClassCastException.
			tv.setText(((SettingWidgetLocked) item).title);
			iv.setImageResource(R.drawable.ic_lock_black_24dp);
		}
	}

	/**
	 * Shows a lock item with the passed title.
	 *
	 * @param helper   the RemoteService binder
	 * @param settitle the title
	 */
	public SettingWidgetLocked(final RemoteService helper, final String settitle) {
		this.helper = helper;
		title = settitle;
	}

	@Override
	public int getType() {
		return 201;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.row_sett_locked;
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder(final View view) {
		return new ViewHolderTestRow(view);
	}
}
