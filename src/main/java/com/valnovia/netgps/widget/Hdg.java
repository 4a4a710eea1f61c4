/*
 * A grid widget that shows the compass heading and tints its value by sensor accuracy. A bound
 * holder is registered with EventBus and handles at most one CompassEvent every 250 ms. Each
 * accepted event is applied inside a Runnable posted to the view's thread. That Runnable first
 * sets the value color from "m_compass_acc": amber for medium accuracy, the layout's original
 * colors for high or any other accuracy, and the light primary text color when the key is absent.
 * It then shows "m_compass_hdg" to one decimal when that key is present.
 */
package com.valnovia.netgps.widget;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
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

public class Hdg extends BaseWidgetItem {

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
        // View type id 2, distinct from the other widgets' ids, so the adapter keeps their holders
        // apart.
        return 2;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_tv_tv;
    }

    /**
     * our ViewHolder
     */
    public class ViewHolder extends FastAdapter.ViewHolder<Hdg> {
        @BindView(R.id.tvl)
        TextView tv1;
        @BindView(R.id.tv2)
        TextView tv2;
        /**
         * Time of the last accepted event in wall-clock milliseconds. It is per holder, so each
         * bound heading view is throttled on its own.
         */
        private long lastUpdate = 0;
        /**
         * Stays null until the first bindView and is never replaced after that, so it always holds
         * the colors the layout gave tv2.
         */
        private ColorStateList defaultColors;
        @BindView(R.id.cv)
        CardView cv;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void unbindView(Hdg item) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            tv2.setText(R.string.val_blank);
        }

        @Override
        public void bindView(Hdg item, List<Object> list) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            tv1.setText(R.string.hdg_title);
            tv2.setText(R.string.val_blank);
            // Captured on the first bind so the layout's own colors can be restored when accuracy
            // is high or unknown.
            if (defaultColors == null) defaultColors = tv2.getTextColors();
        }

        @Subscribe
        public void onEventCompass(final CompassEvent event) {
            // rate limit via elapsed time
            if (System.currentTimeMillis() - this.lastUpdate < 250L) {
                return;
            }
            // The timestamp is updated before the post and applies to every accepted event,
            // whatever keys its bundle carries.
            this.lastUpdate = System.currentTimeMillis();
            tv1.post(new Runnable() {
                @Override
                public void run() {
                    final Bundle bundle = event.bundle;
                    /* show compass accuracy hint in the value's text color */
                    if (bundle.containsKey("m_compass_acc")) {
                        // The value is compared against SensorManager's accuracy constants.
                        // SENSOR_STATUS_ACCURACY_LOW, SENSOR_STATUS_UNRELIABLE and any other value
                        // fall to the default branch.
                        switch (bundle.getInt("m_compass_acc")) {
                            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                                tv2.setTextColor(ContextCompat.getColor(tv2.getContext(),
                                        R.color.md_amber_500));
                                break;
                            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                                tv2.setTextColor(defaultColors);
                                break;
                            default:
                                tv2.setTextColor(defaultColors);
                                break;
                        }
                    } else {
                        // With no accuracy reported, the text is set to the platform's light
                        // primary text color. The comparison first skips the setter when that
                        // color is already showing.
                        int textColorPrimary = ContextCompat.getColor(tv2
                                .getContext(), android.R
                                .color
                                .primary_text_light);
                        if (tv2.getCurrentTextColor() !=
                                textColorPrimary) {
                            tv2.setTextColor(textColorPrimary);
                        }

                    }
                    /* update value */
                    if (bundle.containsKey("m_compass_hdg")) {
                        // The heading is updated on its own, so an event carrying only accuracy
                        // changes the color but keeps the last heading shown.
                        tv2.setText(FloatFormat.formatFloat(bundle.getFloat
                                ("m_compass_hdg"), 1));
                    }
                }
            });
        }
    }
}
