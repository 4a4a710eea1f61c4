/*
 * Settings row whose radio group reads and writes one integer, prefs_global_settings_compat_mode,
 * through the widget's RemoteService. Binding loads the stored mode into the group before
 * attaching a listener. The listener restores the stored choice while the widget is ready but not
 * visible. Otherwise it saves 0 for rbGnss or 1 for rbGps, commits, and calls updateBroadcaster.
 * The holder relies on the helper, ready and visible fields inherited from StatefulWidget.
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

public class SettingWidgetCompatMode extends StatefulWidget {

    public SettingWidgetCompatMode(RemoteService helper) {
        // Marking the widget ready right away makes the listener's visibility check apply from the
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
        // View type id, distinct from those of the other setting rows, so their holders are not
        // swapped.
        return 203;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_sett_compat_mode;
    }

    /**
     * Inner holder. rbGnss and rbGps are reached only by id through the group's checked id, not as
     * bound fields.
     */
    class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {

        @BindView(value = R.id.tv)
        TextView tv;

        @BindView(value = R.id.rgCompatMode)
        RadioGroup rgCompatMode;

        public ViewHolderTestRow(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(StatefulWidget item, List<Object> payloads) {
            // On a fresh holder the group is set before the listener exists, so showing the stored
            // value saves nothing.
            loadCompatMode();
            rgCompatMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // not editable at the moment: show the stored value again
                    if (ready && !visible) {
                        loadCompatMode();
                        return;
                    }
                    // Any id other than rbGnss or rbGps, for example -1 after the group is
                    // cleared, saves nothing.
                    switch (checkedId) {
                        case R.id.rbGnss:
                            saveCompatMode(0);
                            break;
                        case R.id.rbGps:
                            saveCompatMode(1);
                            break;
                    }
                }
            });
        }

        @Override
        public void unbindView(StatefulWidget item) {
        }

        /**
         * Returns without a helper. The value is put, then committed, then broadcast. If put
         * throws RemoteException, nothing is committed and the exception is only printed.
         */
        private void saveCompatMode(int value) {
            if (helper == null) {
                return;
            }
            try {
                helper.putInt("prefs_global_settings_compat_mode", value);
                helper.commit(true);
                helper.updateBroadcaster();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        private void loadCompatMode() {
            if (helper == null) {
                return;
            }
            try {
                // Only a stored 1 selects rbGps. A stored 0, any other number, or a missing key
                // (default 0) selects rbGnss.
                int compatMode = helper.getInt("prefs_global_settings_compat_mode", 0);
                if (compatMode != 1) {
                    rgCompatMode.check(R.id.rbGnss);
                } else {
                    rgCompatMode.check(R.id.rbGps);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
