/*
 * Shows the current longitude as a title plus a value. Binding a row registers its holder with the
 * default EventBus and blanks the value. Each LocationEvent carrying a longitude then updates the
 * value on the UI thread. Unbinding unregisters the holder and blanks the value again, so a
 * recycled holder only listens while it shows an item.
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
import com.valnovia.netgps.model.event.LocationEvent;
import com.valnovia.netgps.service.GpsTracker;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Lon extends BaseWidgetItem {
  @SuppressLint("ResourceType")
  @Override
  public int getType() {
    return 5;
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

  public class ViewHolder extends FastAdapter.ViewHolder<Lon> {
    @BindView(R.id.tvl)
    TextView tv1;

    @BindView(R.id.tv2)
    TextView tv2;

    public ViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    @Override
    public void unbindView(Lon item) {
      if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this);
      }
      tv2.setText(R.string.val_blank);
    }

    @Override
    public void bindView(final Lon item, List<Object> payloads) {
      // The isRegistered check matters because EventBus throws when an already registered
      // subscriber registers again, which would happen if bindView ran twice without an unbind.
      if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

      tv1.setText(R.string.lon_title);
      tv2.setText(R.string.val_blank);
    }

    @Subscribe
    public void onEventLocation(LocationEvent event) {
      final Bundle bundle = event.bundle;
      if (bundle.containsKey("m_loc_long")) {
        // Subscribers run on the posting thread by default, so the text change is posted to the
        // view's UI thread; events without the longitude key leave the value unchanged.
        tv2.post(new Runnable() {
          @Override
          public void run() {
            tv2.setText(GpsTracker.formatCoordinate(bundle.getDouble("m_loc_long"), 1));
          }
        });
      }
    }
  }


}
