/*
 * Settings row with two check boxes, each tied to its own boolean stored through the widget's
 * RemoteService: prefs_global_settings_heading_hdg and prefs_global_settings_heading_hdt. Binding
 * loads both values and then gives both boxes one shared listener. That listener either reloads
 * both values, while the widget is ready but not visible, or saves only the box that changed,
 * picked by its view id. The helper, ready and visible fields are inherited from StatefulWidget
 * and read by the inner holder and listener.
 */
package com.valnovia.netgps.widget;

import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class SettingWidgetHeading extends StatefulWidget {

    public SettingWidgetHeading(RemoteService helper) {
        this.helper = helper;
        // ready is set at once, so the visibility check in the listener applies from the first
        // bind.
        ready = true;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return new ViewHolderTestRow(v);
    }

    @Override
    public int getType() {
        // View type id, distinct from those of the other setting rows.
        return 205;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_sett_heading;
    }

    class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {

        @BindView(value = R.id.tv)
        TextView tv;

        @BindView(value = R.id.cbHdg)
        CheckBox cbHdg;
        @BindView(value = R.id.cbHdt)
        CheckBox cbHdt;

        /**
         * One listener instance serves both boxes and tells them apart by view id. Any other id
         * saves nothing.
         */
        HeadingCheckListener checkListener = new HeadingCheckListener();

        public ViewHolderTestRow(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }


        @Override
        public void bindView(StatefulWidget item, List<Object> payloads) {
            // On a fresh holder the boxes are set before any listener is attached, so loading does
            // not save anything back.
            loadHeadingPrefs();
            cbHdg.setOnCheckedChangeListener(checkListener);
            cbHdt.setOnCheckedChangeListener(checkListener);
        }

        @Override
        public void unbindView(StatefulWidget item) {
        }

        /**
         * A missing key reads as true, so each box starts checked. If the hdg read throws, hdt is
         * not read and keeps its previous state.
         */
        private void loadHeadingPrefs() {
            try {
                cbHdg.setChecked(helper.getBoolean("prefs_global_settings_heading_hdg", true));
                cbHdt.setChecked(helper.getBoolean("prefs_global_settings_heading_hdt", true));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        /**
         * Inner class of the holder, so it reaches loadHeadingPrefs and the widget's helper and
         * flags.
         */
        class HeadingCheckListener implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // not editable at the moment: show the stored values again
                if (ready && !visible) {
                    // Reloading puts the changed box back to its stored state. The resulting
                    // callback reloads once more, changes nothing, and so stops.
                    loadHeadingPrefs();
                    return;
                }
                // Each case saves only the box that changed, then calls commit(true) and
                // updateBroadcaster(). A RemoteException ends that case and is only printed.
                switch (buttonView.getId()) {
                    case R.id.cbHdg:
                        try {
                            // Only this box's key is written. The other box's stored value is left
                            // as it was.
                            helper.putBoolean("prefs_global_settings_heading_hdg", isChecked);
                            helper.commit(true);
                            helper.updateBroadcaster();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.cbHdt:
                        try {
                            helper.putBoolean("prefs_global_settings_heading_hdt", isChecked);
                            helper.commit(true);
                            helper.updateBroadcaster();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }

    }
}
