/*
 * A grid widget, two columns wide, that shows the dilution-of-precision values from
 * LocationEvents. A bound holder is registered with EventBus. Each event carrying the "m_loc_dopa"
 * array is joined into one slash-separated string, with each value formatted to one decimal, and
 * that string is posted to the value TextView. When the array has exactly three entries, "/---" is
 * appended to fill a fourth slot.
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

public class Dop extends BaseWidgetItem {
    @Override
    public int getSpanSize() {
        // Spans 2 columns rather than the base class value.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    @SuppressLint("ResourceType")
    public int getType() {
        // View type id 9, which keeps this holder separate from the other widgets' holders in the
        // adapter.
        return 9;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_tv_tv;
    }

    /**
     * our ViewHolder
     */
    public class ViewHolder extends FastAdapter.ViewHolder<Dop> {
        @BindView(R.id.tvl)
        TextView tv1;
        @BindView(R.id.tv2)
        TextView tv2;

        /**
         * Reused for every event and emptied at the start of each one; the posted Runnable reads
         * it when it runs.
         */
        StringBuffer buffer = new StringBuffer();

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void unbindView(Dop item) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            tv2.setText(R.string.val_blank);
        }

        @Override
        public void bindView(Dop item, List<Object> list) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            tv1.setText(R.string.dop_title_long);
            tv2.setText(R.string.val_blank);
        }

        @Subscribe
        public void onEventLocation(LocationEvent event) {
            final Bundle bundle = event.bundle;
            if (bundle.containsKey("m_loc_dopa")) {
                buffer.setLength(0);
                double[] dops = bundle.getDoubleArray("m_loc_dopa");
                for (double dop : dops) {
                    buffer.append(FloatFormat.formatFloat((float) dop, 1));
                    buffer.append("/");
                }
                // Removes the trailing slash that the loop adds after the last value. For example,
                // three values a, b and c give "a/b/c/", which becomes "a/b/c" and then
                // "a/b/c/---".
                buffer.deleteCharAt(buffer.length() - 1);
                // A three-value array gets a placeholder fourth field, so the text keeps four
                // slash-separated parts; arrays of any other length are shown as they are.
                if (dops.length == 3) {
                    buffer.append("/---");
                }
                tv2.post(new Runnable() {
                    @Override
                    public void run() {
                        tv2.setText(buffer.toString());
                    }
                });
            }
        }
    }
}
