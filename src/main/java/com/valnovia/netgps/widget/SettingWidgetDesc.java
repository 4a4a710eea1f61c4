/*
 * Read-only settings row that shows a fixed description text. The constructor stores the text, and
 * each bind copies it from the bound item into the row's text view. The row reads no stored
 * setting and sets no listener.
 */
package com.valnovia.netgps.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class SettingWidgetDesc extends StatefulWidget {

    private String description;

    public SettingWidgetDesc(String description) {
        this.description = description;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return new ViewHolderTestRow(v);
    }

    @Override
    public int getType() {
        // View type id for description rows, distinct from the header row's 200.
        return 201;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_sett_desc;
    }

    class ViewHolderTestRow extends FastAdapter.ViewHolder<StatefulWidget> {

        @BindView(value = R.id.tv)
        TextView tv;

        public ViewHolderTestRow(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(StatefulWidget item, List<Object> payloads) {
            // The text comes from the bound item, not from the widget that created this holder, so
            // a reused holder shows the row it now represents. The item must be a
            // SettingWidgetDesc, or the cast throws ClassCastException.
            tv.setText(((SettingWidgetDesc) item).description);
        }

        @Override
        public void unbindView(StatefulWidget item) {
        }
    }
}
