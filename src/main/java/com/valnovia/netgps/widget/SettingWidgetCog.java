/*
 * Settings row that shows and edits one stored integer, prefs_global_settings_cog_mode, as a
 * choice between two radio buttons, read and written through the widget's RemoteService. Binding a
 * row first loads the stored mode into the radio group and then attaches a listener. The listener
 * either restores the stored choice, when the widget is ready but not visible, or saves the chosen
 * button as 0 or 1, commits it and calls updateBroadcaster. The helper, ready and visible fields
 * are inherited from StatefulWidget and read by the inner holder.
 */
package com.valnovia.netgps.widget;

import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class SettingWidgetCog extends StatefulWidget {

    /**
     * ready is set at once, so the visibility check in the listener applies from the first bind.
     */
    public SettingWidgetCog(RemoteService helper) {
        this.helper = helper;
        ready = true;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return new ViewHolderTestRow(v);
    }

    @Override
    public int getType() {
        // View type id. It differs from the ids of the other setting rows (200, 201, 203, 205,
        // 207, 210), so the adapter does not mix their holders.
        return 206;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_sett_cog;
    }

    /**
     * Inner, not static, so it reads helper, ready and visible from the widget that created it.
     */
    class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {

        @BindView(value = R.id.tv)
        TextView tv;

        @BindView(value = R.id.rgCogMode)
        RadioGroup rgCogMode;

        @BindView(value = R.id.rbGnss)
        RadioButton rbGnss;
        @BindView(value = R.id.rbHdt)
        RadioButton rbHdt;

        public ViewHolderTestRow(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(StatefulWidget item, List<Object> payloads) {
            // On a fresh holder the listener is not yet attached when the stored mode is checked,
            // so that first check is not written back.
            loadCogMode();
            rgCogMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // not editable at the moment: show the stored value again
                    if (ready && !visible) {
                        loadCogMode();
                        return;
                    }
                    // rbGnss saves 0 and rbHdt saves 1. Any other id, such as -1 when the group is
                    // cleared, saves nothing.
                    switch (checkedId) {
                        case R.id.rbGnss:
                            saveCogMode(0);
                            break;
                        case R.id.rbHdt:
                            saveCogMode(1);
                            break;
                    }
                }
            });
        }

        @Override
        public void unbindView(StatefulWidget item) {
        }

        /**
         * Does nothing without a helper. Otherwise it puts, commits and calls updateBroadcaster in
         * that order. A RemoteException at any step is printed and the remaining steps are
         * skipped.
         */
        private void saveCogMode(int value) {
            if (helper == null) {
                return;
            }
            try {
                helper.putInt("prefs_global_settings_cog_mode", value);
                helper.commit(true);
                helper.updateBroadcaster();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        private void loadCogMode() {
            if (helper == null) {
                return;
            }
            try {
                // Only a stored 1 checks rbHdt. A stored 0, 2 or a missing key (default 0) checks
                // rbGnss.
                int cogMode = helper.getInt("prefs_global_settings_cog_mode", 0);
                if (cogMode != 1) {
                    rgCogMode.check(R.id.rbGnss);
                } else {
                    rgCogMode.check(R.id.rbHdt);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
