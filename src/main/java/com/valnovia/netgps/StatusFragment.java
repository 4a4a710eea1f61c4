package com.valnovia.netgps;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.model.PrefCodec;
import com.valnovia.netgps.widget.BaseWidgetItem;
import com.valnovia.netgps.widget.WidgetFactory;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.util.ArrayList;

/**
 * The Status page: a grid of live widgets. The fab opens WidgetDialog and each choice adds the
 * WidgetFactory widget of that id. The ids of the shown widgets are kept in the store under
 * prefs_status_widget_array and restored when the service connects.
 */
public class StatusFragment extends BaseFragment implements ServiceConnector.ServiceListener,
        WidgetDialog.WidgetListener {
    private static final Logger log = ApplicationMain.getLogger();
    private static final String WIDGET_ARRAY = "prefs_status_widget_array";
    /**
     * Set in onLicenseReady and cleared in onServiceLost.
     */
    private volatile RemoteService service;
    private ServiceConnector connector;
    private RecyclerView recyclerView;
    private ItemAdapter<BaseWidgetItem> itemAdapter;
    private FastAdapter<BaseWidgetItem> fastAdapter;
    private FloatingActionButton fab;

    /**
     * Adds the widgets of the stored ids, once per view: a list that already has rows stays as it
     * is. Unknown ids are skipped.
     */
    private void loadWidgets() {
        if (itemAdapter.getAdapterItemCount() != 0) return;
        ArrayList<Integer> ids = PrefCodec.getIntegerArrayList(log, service, WIDGET_ARRAY);
        if (ids == null) return;
        for (int id : ids) {
            BaseWidgetItem widget = WidgetFactory.createWidget(id);
            if (widget != null) itemAdapter.add(widget);
        }
    }

    /**
     * Stores the type of every shown widget, in list order.
     */
    private void saveWidgets() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (BaseWidgetItem widget : itemAdapter.getAdapterItems()) {
            ids.add(widget.getType());
        }
        PrefCodec.setIntegerArrayList(log, service, WIDGET_ARRAY, ids);
    }

    // widget dialog
    @Override
    public void onSelect(int widgetType) {
        BaseWidgetItem widget = WidgetFactory.createWidget(widgetType);
        if (widget == null) return;
        itemAdapter.add(widget);
        saveWidgets();
    }

    // service interface
    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onLicenseReady(RemoteService service) {
        this.service = service;

        // initial load, on the UI thread
        RecyclerView rv = recyclerView;
        if (rv != null) {
            rv.post(new Runnable() {
                @Override
                public void run() {
                    loadWidgets();
                }
            });
        }
    }

    @Override
    public void onServiceLost() {
        this.service = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound in onResume and unbound in onStop.
        connector = new ServiceConnector(log, this, requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        itemAdapter = new ItemAdapter<>();
        fastAdapter = FastAdapter.with(itemAdapter);

        // Four columns: each widget spans getSpanSize() columns (1, 2 or 4).
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return fastAdapter.getItem(position).getSpanSize();
            }
        });
        recyclerView = view.findViewById(R.id.rvWidgets);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(fastAdapter);

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WidgetDialog(requireActivity(), StatusFragment.this).show(fab);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Recycles every row, so each widget's unbindView unregisters it from the EventBus.
        if (recyclerView != null) recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        connector.bind();
    }

    @Override
    public void onStop() {
        connector.unbind();
        super.onStop();
    }
}
