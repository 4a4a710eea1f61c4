/*
 * A grid widget that shows the current altitude. While a holder is bound, it is registered with
 * EventBus. For each LocationEvent that carries "m_loc_alt", it formats the value to one decimal
 * and posts the text change to the value TextView's thread. Unregistering and blanking the value
 * on unbind keep a recycled view from receiving events or showing an old altitude.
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

public class Alt extends BaseWidgetItem {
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
        // View type id 6, unique among the widgets shown (Accuracy 7, Dop 9, Hdg 2, Hdt 3).
        return 6;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_tv_tv;
    }

    /**
     * our ViewHolder
     */
    public class ViewHolder extends FastAdapter.ViewHolder<Alt> {
        @BindView(R.id.tvl)
        TextView tv1;
        @BindView(R.id.tv2)
        TextView tv2;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void unbindView(Alt item) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            tv2.setText(R.string.val_blank);
        }

        @Override
        public void bindView(Alt item, List<Object> list) {
            // Guards against EventBus's exception on double registration when the adapter binds a
            // holder that is already bound.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            tv1.setText(R.string.alt_title_long);
            tv2.setText(R.string.val_blank);
        }

        @Subscribe
        public void onEventLocation(LocationEvent event) {
            final Bundle bundle = event.bundle;
            if (bundle.containsKey("m_loc_alt")) {
                tv2.post(new Runnable() {
                    @Override
                    public void run() {
                        // Altitude is stored as a double, but FloatFormat takes a float, so the
                        // value is narrowed before it is formatted.
                        tv2.setText(FloatFormat.formatFloat((float)
                                bundle.getDouble("m_loc_alt"), 1));
                    }
                });
            }
        }
    }
}
