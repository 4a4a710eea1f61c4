/*
 * A grid widget that shows the "m_compass_hdt" heading value from CompassEvents. A bound holder
 * registers with EventBus and accepts at most one event every 250 ms. An accepted event that
 * carries the key gets its value formatted to one decimal and posted to the value TextView's
 * thread. On unbind the holder leaves EventBus and blanks the value, so a recycled view stays
 * silent and empty until it is bound again.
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
import com.valnovia.netgps.model.event.CompassEvent;
import com.valnovia.netgps.model.FloatFormat;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Hdt extends BaseWidgetItem {
    @Override
    public int getSpanSize() {
        return super.getSpanSize();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    @SuppressLint("ResourceType")
    public int getType() {
        // View type id 3, one of the distinct ids the widgets use to keep adapter holders apart.
        return 3;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_tv_tv;
    }

    /**
     * our ViewHolder
     */
    public class ViewHolder extends FastAdapter.ViewHolder<Hdt> {
        @BindView(R.id.tvl)
        TextView tv1;
        @BindView(R.id.tv2)
        TextView tv2;
        /**
         * Millisecond timestamp of the last accepted event. It is stored per holder and starts at
         * 0, so the first event after creation always passes.
         */
        private long lastUpdate = 0;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void unbindView(Hdt item) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            tv2.setText(R.string.val_blank);
        }

        @Override
        public void bindView(Hdt item, List<Object> list) {
            if (!EventBus.getDefault().isRegistered(this)) {
                // The check skips registration when the holder is already subscribed, which avoids
                // EventBus's double-registration exception.
                EventBus.getDefault().register(this);
            }
            tv1.setText(R.string.hdt_title);
            tv2.setText(R.string.val_blank);
        }

        @Subscribe
        public void onEventCompass(CompassEvent event) {
            // rate limit via elapsed time
            if (System.currentTimeMillis() - this.lastUpdate < 250L) {
                return;
            }
            // The throttle is applied before the key check, so an event without "m_compass_hdt"
            // still uses up the 250 ms window. For example, such an event at t = 0 causes an event
            // carrying the key at t = 100 to be dropped.
            this.lastUpdate = System.currentTimeMillis();
            final Bundle bundle = event.bundle;
            if (bundle.containsKey("m_compass_hdt")) {
                tv2.post(new Runnable() {
                    @Override
                    public void run() {
                        tv2.setText(FloatFormat.formatFloat(bundle.getFloat
                                ("m_compass_hdt"), 1));
                    }
                });
            }
        }
    }

}
