/*
 * Shows how accurate the magnetic compass readings are, as a title plus a word such as high or
 * low. The holder listens on the default EventBus only between bindView and unbindView. Each
 * CompassEvent that passes a 250 ms throttle is handed to the UI thread. There the accuracy int in
 * its bundle is mapped to a string resource.
 */
package com.valnovia.netgps.widget;

import android.annotation.SuppressLint;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.model.event.CompassEvent;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MagAcc extends BaseWidgetItem {
  @SuppressLint("ResourceType")
  @Override
  public int getType() {
    return 13;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.widget_tv_tv;
  }

  @Override
  public int getSpanSize() {
    return 2;
  }

  @Override
  public RecyclerView.ViewHolder getViewHolder(View view) {
    return new ViewHolder(view);
  }

  public class ViewHolder extends FastAdapter.ViewHolder<MagAcc>  {
    @BindView(R.id.tvl)
    TextView tv1;

    @BindView(R.id.tv2)
    TextView tv2;
    /**
     * Time in ms of the last accepted event; starting at 0 lets the first event through.
     */
    private long lastUpdate = 0L;

    public ViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    @Override
    public void unbindView(MagAcc item) {
      if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this);
      }
      tv2.setText(R.string.val_blank);
    }

    @Override
    public void bindView(MagAcc item, List<Object> payloads) {
      if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

      tv1.setText(R.string.mag_acc_title_long);
      tv2.setText(R.string.val_blank);
    }

    @Subscribe
    public void onEventCompass(final CompassEvent event) {
      // Drops events arriving within 250 ms of the last accepted one. For example, after an event
      // accepted at 1000, one at 1200 is skipped and one at 1260 passes. The timestamp moves even
      // when the bundle turns out to lack the accuracy key.
      if ((System.currentTimeMillis() - lastUpdate) < 250L) return; // throttle
      lastUpdate = System.currentTimeMillis();

      tv2.post(new Runnable() {
        @Override
        public void run() {
          Bundle bundle = event.bundle;
          if (bundle.containsKey("m_compass_acc")) {
            switch (bundle.getInt("m_compass_acc")) {
              case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                tv2.setText(R.string.mag_acc_high);
                break;
              case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                tv2.setText(R.string.mag_acc_med);
                break;
              case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                tv2.setText(R.string.mag_acc_low);
                break;
              // Any value other than the three SensorManager levels above,
              // SENSOR_STATUS_UNRELIABLE included, shows the unreliable text.
              default:
                tv2.setText(R.string.mag_acc_unreliable);
                break;
            }
          }
        }
      });
    }
  }


}
