/*
 * Shows how many satellites are used in the position fix out of how many are reported, as text
 * like 7/12. The holder is registered on the default EventBus from bindView until unbindView. Each
 * SatelliteEvent with a satellite list is counted on the posting thread. Only the finished string
 * is posted to the UI thread.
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
import com.valnovia.netgps.model.event.SatelliteEvent;
import com.valnovia.netgps.service.GpsSatelliteInfo;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SatCount extends BaseWidgetItem {
  @SuppressLint("ResourceType")
  @Override
  public int getType() {
    return 10;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.widget_tv_tv;
  }

  @Override
  public int getSpanSize() {
    // Has no span of its own and uses the base class value.
    return super.getSpanSize();
  }

  @Override
  public RecyclerView.ViewHolder getViewHolder(View view) {
    return new ViewHolder(view);
  }

  public class ViewHolder extends FastAdapter.ViewHolder<SatCount> {
    @BindView(R.id.tvl)
    TextView tv1;

    @BindView(R.id.tv2)
    TextView tv2;

    /**
     * Reused by every event instead of allocating a new builder; only onSatelliteUpdate writes to
     * it.
     */
    StringBuilder summary = new StringBuilder();

    public ViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    @Override
    public void unbindView(SatCount item) {
      if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this);
      }
      tv2.setText(R.string.val_blank);
    }

    @Override
    public void bindView(final SatCount item, List<Object> payloads) {
      if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

      tv1.setText(R.string.sat_fix_view_title);
      tv2.setText(R.string.val_blank);
    }

    @Subscribe
    public void onSatelliteUpdate(SatelliteEvent event) {
      final Bundle bundle = event.bundle;
      if (bundle.containsKey("m_loc_sat")) {
        ArrayList<GpsSatelliteInfo> satellites = bundle.getParcelableArrayList("m_loc_sat");

        // Counts satellites flagged as used in the fix. With 12 satellites of which 7 are used,
        // the text becomes 7/12, and an empty list gives 0/0.
        int fixSatellites = 0;
        for (GpsSatelliteInfo s : satellites) {
          if (s.isUsedInFix()) {
            fixSatellites++;
          }
        }
        summary.setLength(0); // clear builder
        summary.append(fixSatellites);
        summary.append('/');
        summary.append(satellites.size());
        // Taking the String here, before posting, means a later event reusing the builder can't
        // change what this Runnable shows.
        final String text = summary.toString();
        tv2.post(new Runnable() {
          @Override
          public void run() {
            tv2.setText(text);
          }
        });
      }
    }

  }

}
