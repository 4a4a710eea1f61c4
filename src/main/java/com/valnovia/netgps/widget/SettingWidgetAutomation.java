/*
 * Shows three check boxes tied to boolean settings held behind a RemoteService. Binding loads the
 * stored values into the boxes, then attaches one shared listener that writes each change back
 * under its key and commits it. Remote failures are logged and leave the boxes as they are.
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

public class SettingWidgetAutomation extends StatefulWidget {

    /**
     * The helper and ready fields belong to StatefulWidget; ready starts true here.
     */
    public SettingWidgetAutomation(RemoteService helper) {
        this.helper = helper;
        ready = true;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolderTestRow(view);
    }

    @Override
    public int getType() {
        return 209;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_sett_automat;
    }

    class ViewHolderTestRow
            extends FastAdapter.ViewHolder<StatefulWidget> {

        @BindView(R.id.tv)
        TextView tv;
        @BindView(R.id.cbBoot)
        CheckBox cbBoot;
        @BindView(R.id.cbExtIntent)
        CheckBox cbExtIntent;
        @BindView(R.id.cbExtServer)
        CheckBox cbExtServer;

        /**
         * One listener instance per holder serves all three boxes and is reused across binds.
         */
        CheckedChangeListener checkListener = new CheckedChangeListener();

        public ViewHolderTestRow(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void unbindView(StatefulWidget item) {

        }

        @Override
        public void bindView(StatefulWidget item, List<Object> list) {
            // The two external boxes cannot be toggled by touch but still receive their stored
            // values and the listener.
            cbExtIntent.setEnabled(false);
            cbExtServer.setEnabled(false);
            // Values are loaded before this bind attaches the listener, so on a first bind these
            // setChecked calls do not write back to the settings.
            loadSettings();
            cbBoot.setOnCheckedChangeListener(checkListener);
            cbExtIntent.setOnCheckedChangeListener(checkListener);
            cbExtServer.setOnCheckedChangeListener(checkListener);
        }

        private void loadSettings() {
            // All three reads share one try block, so a RemoteException on one key leaves that box
            // and any later ones unchanged.
            try {
                cbBoot.setChecked(helper.getBoolean("prefs_global_settings_auto_boot", false));
                cbExtIntent.setChecked(helper.getBoolean("prefs_global_settings_auto_ext_int", false));
                cbExtServer.setChecked(helper.getBoolean("prefs_global_settings_auto_ext_svr", false));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        class CheckedChangeListener
                implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While ready is set and visible is not, a change is not saved; the stored values
                // are read back instead, which returns the box to its saved state.
                if (ready && !visible) {
                    loadSettings();
                    return;
                }
                // One listener serves all three boxes, chosen by view id. Each change saves its
                // key, then calls commit(true).
                switch (buttonView.getId()) {
                    case R.id.cbBoot:
                        try {
                            helper.putBoolean("prefs_global_settings_auto_boot", isChecked);
                            helper.commit(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.cbExtServer:
                        try {
                            helper.putBoolean("prefs_global_settings_auto_ext_svr", isChecked);
                            helper.commit(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.cbExtIntent:
                        try {
                            helper.putBoolean("prefs_global_settings_auto_ext_int", isChecked);
                            helper.commit(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }
}
