/*
 * Settings row with four check boxes, each mirroring its own boolean stored through the widget's
 * RemoteService under a prefs_global_settings_common key. Binding loads all four values into the
 * boxes and then gives every box one shared listener. That listener either reloads all four
 * values, when the widget is ready but not visible, or saves only the box that changed, chosen by
 * its view id. The helper, ready and visible fields are inherited from StatefulWidget and read by
 * the inner holder and its listener.
 */
package com.valnovia.netgps.widget;

import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class SettingWidgetCommon extends StatefulWidget {

    /**
     * ready is set at once, so the visibility check in the listener is in force from the first
     * bind.
     */
    public SettingWidgetCommon(RemoteService helper) {
        this.helper = helper;
        ready = true;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return new ViewHolderTestRow(v);
    }

    @Override
    public int getType() {
        // View type id, distinct from the ids 200, 201, 203, 205, 206 and 207 of the other setting
        // rows.
        return 210;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_sett_common;
    }

    class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {

        @BindView(value = R.id.cbRmc)
        CheckBox cbRmc;
        @BindView(value = R.id.cbGga)
        CheckBox cbGga;
        @BindView(value = R.id.cbGsa)
        CheckBox cbGsa;
        @BindView(value = R.id.cbGsv)
        CheckBox cbGsv;

        /**
         * One listener instance serves all four boxes and tells them apart by buttonView.getId().
         * An id matching none of the four saves nothing.
         */
        CommonCheckListener checkListener = new CommonCheckListener();

        public ViewHolderTestRow(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(StatefulWidget item, List<Object> payloads) {
            // On a fresh holder the values are loaded before any listener is attached, so these
            // setChecked calls do not save anything back.
            loadCommonPrefs();
            cbRmc.setOnCheckedChangeListener(checkListener);
            cbGga.setOnCheckedChangeListener(checkListener);
            cbGsa.setOnCheckedChangeListener(checkListener);
            cbGsv.setOnCheckedChangeListener(checkListener);
        }

        @Override
        public void unbindView(StatefulWidget item) {
        }

        /**
         * A missing key reads as true, so a box stays checked until false is stored. A
         * RemoteException stops the remaining reads. For example, if the gga read fails, rmc has
         * already been updated while gga, gsa and gsv keep what they showed before.
         */
        private void loadCommonPrefs() {
            try {
                cbRmc.setChecked(helper.getBoolean("prefs_global_settings_common_rmc", true));
                cbGga.setChecked(helper.getBoolean("prefs_global_settings_common_gga", true));
                cbGsa.setChecked(helper.getBoolean("prefs_global_settings_common_gsa", true));
                cbGsv.setChecked(helper.getBoolean("prefs_global_settings_common_gsv", true));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Inner class of the holder, so it reaches loadCommonPrefs and the widget's helper and
         * flags.
         */
        class CommonCheckListener implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // not editable at the moment: show the stored values again
                if (ready && !visible) {
                    // Reloading puts the changed box back to its stored state. That setChecked
                    // fires this listener once more, and the reload inside it changes no box, so
                    // no further callbacks follow.
                    loadCommonPrefs();
                    return;
                }
                // Each case saves only the box that changed, then calls commit(true) and
                // updateBroadcaster(). A RemoteException skips the rest of that case and is only printed.
                switch (buttonView.getId()) {
                    case R.id.cbRmc:
                        try {
                            helper.putBoolean("prefs_global_settings_common_rmc", isChecked);
                            helper.commit(true);
                            helper.updateBroadcaster();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.cbGga:
                        try {
                            helper.putBoolean("prefs_global_settings_common_gga", isChecked);
                            helper.commit(true);
                            helper.updateBroadcaster();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.cbGsa:
                        try {
                            helper.putBoolean("prefs_global_settings_common_gsa", isChecked);
                            helper.commit(true);
                            helper.updateBroadcaster();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.cbGsv:
                        try {
                            helper.putBoolean("prefs_global_settings_common_gsv", isChecked);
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
