/*
 * Describes a sky-view widget item for a FastAdapter list and drives it from EventBus events. Its
 * holder registers with the default bus when bound and unregisters when unbound, so only bound
 * holders receive compass and satellite events. Each handler reads one key from the event's bundle
 * and posts the update to the sky view, so the view is changed on its own thread even when the
 * event arrives on another one.
 */
package com.valnovia.netgps.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.model.event.CompassEvent;
import com.valnovia.netgps.model.event.SatelliteEvent;
import com.valnovia.netgps.widget.gpstest.GpsSkyView;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SatView extends BaseWidgetItem {
    @Override
    public int getSpanSize() {
        return 4;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    @SuppressLint("ResourceType")
    public int getType() {
        return 12;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_satview;
    }

    public class ViewHolder extends FastAdapter.ViewHolder<SatView> {
        @BindView(R.id.skyview)
        GpsSkyView skyView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void unbindView(SatView satView) {
            if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        }

        @Override
        public void bindView(SatView satViewItem, List<Object> list) {
            // The isRegistered checks keep a repeated bind from registering twice and an unbind
            // from unregistering a holder that is not registered.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEventCompass(CompassEvent event) {
            if (skyView == null) return;
            final Bundle bundle = event.bundle;
            // Events without a heading key are ignored, so the sky view keeps its last heading.
            if (!bundle.containsKey("m_compass_hdt")) return;
            skyView.post(new Runnable() {
                @Override
                public void run() {
                    skyView.setHeading(bundle.getFloat("m_compass_hdt"), 0d);
                }
            });
        }

        @Subscribe
        public void onSatelliteUpdate(SatelliteEvent event) {
            if (skyView == null) return;
            final Bundle bundle = event.bundle;
            if (!bundle.containsKey("m_loc_sat")) return;
            // The list is read from the bundle before posting, and the runnable hands that same
            // list to the sky view.
            final ArrayList satellites = bundle.getParcelableArrayList("m_loc_sat");
            skyView.post(new Runnable() {
                @Override
                public void run() {
                    skyView.setSatellites(satellites);
                }
            });
        }
    }
}
