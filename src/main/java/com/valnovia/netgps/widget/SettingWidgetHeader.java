/*
 * Read-only settings row that shows a section title. The constructor stores the text, and each
 * bind copies it from the bound item into the row's text view. No RemoteService, listener or ready
 * flag is involved.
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

public class SettingWidgetHeader extends StatefulWidget {

    private String description;

    public SettingWidgetHeader(String description) {
        this.description = description;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return new ViewHolderTestRow(v);
    }

    @Override
    public int getType() {
        // View type id for header rows, kept apart from the description row's 201 so the two
        // layouts are not mixed.
        return 200;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_sett_header;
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
            // Reads the text from the bound item rather than the widget that created this holder,
            // so a reused holder shows the current row. A non-header item makes the cast throw
            // ClassCastException.
            tv.setText(((SettingWidgetHeader) item).description);
        }

        @Override
        public void unbindView(StatefulWidget item) {
        }
    }
}
