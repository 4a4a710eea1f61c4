/*
 * A list item that shows a title and the latest speed from location events. Its holder registers
 * itself on the default EventBus when bound and unregisters when unbound, so only bound holders
 * receive LocationEvent posts. Each event that carries the speed key updates the second text view.
 */
package com.valnovia.netgps.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.model.FloatFormat;
import com.valnovia.netgps.model.event.LocationEvent;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Spd extends BaseWidgetItem {
	public class ViewHolder extends FastAdapter.ViewHolder<Spd> {
		@BindView(R.id.tvl)
		TextView tv1;
		@BindView(R.id.tv2)
		TextView tv2;

		public ViewHolder(final View view) {
			super(view);
			ButterKnife.bind(this, view);
		}

		@Override
		public void unbindView(final Spd item) {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
			tv2.setText(R.string.val_blank);
		}

		@Override
		public void bindView(final Spd item, final List<Object> payloads) {
			// The check avoids a second register of the same holder, which EventBus rejects with
			// an exception.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			tv1.setText(R.string.spd_title);
			tv2.setText(R.string.val_blank);
		}

		@Subscribe
		public void onEventLocation(final LocationEvent event) {
			final Bundle bundle = event.bundle;
			// An event without the speed key leaves the last shown value in place.
			if (bundle.containsKey("m_loc_spd")) {
				// A Subscribe method with no thread mode runs on the posting thread, so the text
				// update is posted to the view's thread.
				tv2.post(new Runnable() {
					@Override
					public void run() {
						tv2.setText(FloatFormat.formatFloat(bundle.getFloat("m_loc_spd"), 1));
					}
				});
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder(final View view) {
		return new ViewHolder(view);
	}

	@Override
	@SuppressLint("ResourceType")
	public int getType() {
		return 8;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.widget_tv_tv;
	}

	@Override
	public int getSpanSize() {
		return super.getSpanSize();
	}
}
