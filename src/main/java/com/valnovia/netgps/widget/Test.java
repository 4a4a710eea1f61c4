/*
 * Defines the widget item whose card shows a fixed Heading label next to the latest compass
 * heading. Its ViewHolder subscribes itself to the default EventBus while bound and fills in the
 * value from each CompassEvent it receives.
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
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * test widget showing the compass heading, using the `widget_tv_tv` layout
 * <p>
 * its type id is 1
 */

public class Test extends BaseWidgetItem {
    /**
     * Only defers to the base class, so this widget spans 1 column.
     */
    @Override
    public int getSpanSize() {
        return super.getSpanSize();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(final View v) {
        return new ViewHolder(v);
    }

    @Override
    @SuppressLint("ResourceType")
    public int getType() {
        // Matches case 1 in WidgetFactory.createWidget.
        return 1;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_tv_tv;
    }

    public class ViewHolder extends FastAdapter.ViewHolder<Test> {
        @BindView(R.id.tvl) TextView tv1;
        @BindView(R.id.tv2) TextView tv2;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void unbindView(Test item) {
            // Leaving the bus on unbind stops events reaching a recycled holder, and resetting to
            // --- drops the old heading.
            if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
            tv2.setText("---");
        }

        @Override
        public void bindView(Test item, List<Object> payloads) {
            // The isRegistered guard is needed because EventBus throws when the same subscriber is
            // registered twice.
            if (!EventBus.getDefault().isRegistered(this)) {EventBus.getDefault().register(this); }
            tv1.setText("Heading");
            tv2.setText("---");
        }

        @Subscribe
        public void onEventCompass(CompassEvent event) {
            Bundle bundle = event.bundle;
            // Events without the m_compass_hdg key leave the text as it is; a heading of 123.5 is
            // shown as 123.5.
            if (bundle.containsKey("m_compass_hdg"))             tv2.setText(String.valueOf(bundle.getFloat("m_compass_hdg")));
        }
    }

}
