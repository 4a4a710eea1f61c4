/*
 * Settings row whose radio group shows and edits one integer, prefs_global_settings_dop_mode,
 * through the widget's RemoteService. Binding loads the stored mode before attaching a listener.
 * The listener restores the stored choice while the widget is ready but not visible. Otherwise it
 * saves 0 for rbInterp or 1 for rbCalc, commits, and calls updateBroadcaster. The holder uses the
 * helper, ready and visible fields inherited from StatefulWidget.
 */
package com.valnovia.netgps.widget;

import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class SettingWidgetDop extends StatefulWidget {

    public SettingWidgetDop(RemoteService helper) {
        // Setting ready at construction puts the listener's visibility check in force from the
        // first bind.
        this.helper = helper;
        ready = true;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return new ViewHolderTestRow(v);
    }

    @Override
    public int getType() {
        // View type id, distinct from those of the other setting rows.
        return 207;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_sett_dop;
    }

    class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {

        @BindView(value = R.id.tv)
        TextView tv;

        @BindView(value = R.id.rgDopMode)
        RadioGroup rgDopMode;

        public ViewHolderTestRow(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(StatefulWidget item, List<Object> payloads) {
            // On a fresh holder no listener is attached while the stored mode is shown, so nothing
            // is written back.
            loadDopMode();
            rgDopMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // not editable at the moment: show the stored value again
                    if (ready && !visible) {
                        loadDopMode();
                        return;
                    }
                    // rbInterp saves 0 and rbCalc saves 1. Any other id, such as -1 after
                    // clearing, saves nothing.
                    switch (checkedId) {
                        case R.id.rbInterp:
                            saveDopMode(0);
                            break;
                        case R.id.rbCalc:
                            saveDopMode(1);
                            break;
                    }
                }
            });
        }

        @Override
        public void unbindView(StatefulWidget item) {
        }

        /**
         * Does nothing without a helper. Otherwise it puts, commits, then calls updateBroadcaster.
         * A RemoteException is printed and skips the remaining steps.
         */
        private void saveDopMode(int value) {
            if (helper == null) {
                return;
            }
            try {
                helper.putInt("prefs_global_settings_dop_mode", value);
                helper.commit(true);
                helper.updateBroadcaster();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        private void loadDopMode() {
            if (helper == null) {
                return;
            }
            try {
                int dopMode = helper.getInt("prefs_global_settings_dop_mode", 0);
                // Only a stored 1 checks rbCalc. A stored 0, 5 or a missing key (default 0) checks
                // rbInterp.
                if (dopMode != 1) {
                    rgDopMode.check(R.id.rbInterp);
                } else {
                    rgDopMode.check(R.id.rbCalc);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
