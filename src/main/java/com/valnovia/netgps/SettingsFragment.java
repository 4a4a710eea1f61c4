/*
 * Shows a settings list that is built only after the bound service reports its licence as ready,
 * and rebuilt whenever refreshItems is called. onResume binds the connector and onStop unbinds it.
 * The connector calls back into this fragment: onLicenseReady stores the service and posts
 * refreshItems to the RecyclerView, and onServiceLost clears the service. refreshItems builds a
 * new adapter from createRows, giving each service-backed row the service captured at that moment.
 * pageVisible is shared by createRows and onPageSelected, so rows made at any time start with the
 * current page state.
 */
package com.valnovia.netgps;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.widget.SettingWidgetAutomation;
import com.valnovia.netgps.widget.SettingWidgetCog;
import com.valnovia.netgps.widget.SettingWidgetCommon;
import com.valnovia.netgps.widget.SettingWidgetCompatMode;
import com.valnovia.netgps.widget.SettingWidgetDesc;
import com.valnovia.netgps.widget.SettingWidgetDop;
import com.valnovia.netgps.widget.SettingWidgetHeader;
import com.valnovia.netgps.widget.SettingWidgetHeading;
import com.valnovia.netgps.widget.SettingWidgetPressure;
import com.valnovia.netgps.widget.SettingWidgetRate;
import com.valnovia.netgps.widget.SettingWidgetReset;
import com.valnovia.netgps.widget.SettingWidgetRmcMagVar;
import com.valnovia.netgps.widget.StatefulWidget;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Settings page: the SettingWidget* rows, which read and write their keys through the bound
 * RemoteService. Rows accept edits only while this page is the selected page.
 */
public class SettingsFragment extends BaseFragment implements ServiceConnector.ServiceListener {
    private static final Logger log = ApplicationMain.getLogger();
    /**
     * Set in onLicenseReady and cleared in onServiceLost.
     */
    private volatile RemoteService service;
    private ServiceConnector connector;
    private RecyclerView recyclerView;
    private ItemAdapter<StatefulWidget> itemAdapter;
    private volatile boolean pageVisible = false;

    /**
     * Rows show in the order they are added. Headers and descriptions take only a string, while
     * the other rows take the service. The reset row also receives this fragment.
     */
    private List<StatefulWidget> createRows(RemoteService service) {
        List<StatefulWidget> rows = new ArrayList<>();
        rows.add(new SettingWidgetHeader(getString(R.string.page_sett_output)));
        rows.add(new SettingWidgetRate(service));
        rows.add(new SettingWidgetHeader(getString(R.string.page_sett_sentences)));
        rows.add(new SettingWidgetDesc(getString(R.string.page_sett_sentences_desc)));
        rows.add(new SettingWidgetCompatMode(service));
        rows.add(new SettingWidgetCommon(service));
        rows.add(new SettingWidgetHeading(service));
        rows.add(new SettingWidgetPressure(service));
        rows.add(new SettingWidgetHeader(getString(R.string.page_sett_values)));
        rows.add(new SettingWidgetDesc(getString(R.string.page_sett_values_desc)));
        rows.add(new SettingWidgetCog(service));
        rows.add(new SettingWidgetDop(service));
        rows.add(new SettingWidgetRmcMagVar(service));
        rows.add(new SettingWidgetHeader(getString(R.string.page_sett_general)));
        rows.add(new SettingWidgetAutomation(service));
        rows.add(new SettingWidgetReset(service, this));
        // Passing the current flag to every new row means a rebuild that happens while another
        // page is selected still leaves the rows hidden.
        for (StatefulWidget row : rows) {
            row.setVisible(pageVisible);
        }
        return rows;
    }

    /**
     * Rebuilds the rows, so each one shows its value from the store again. A new adapter is set
     * because FastAdapter creates the view holders of a type from the first row of that type it
     * saw, and the holders read the service and the visible flag from that row.
     */
    public void refreshItems() {
        // The field is copied once so that the null check and createRows see the same value, even
        // if onServiceLost clears the field in between.
        RemoteService service = this.service;
        // Returns without effect before onViewCreated or before onLicenseReady. In those cases
        // nothing is rebuilt and the previous rows stay in place.
        if (service == null || recyclerView == null) return;
        itemAdapter = new ItemAdapter<>();
        FastAdapter<StatefulWidget> fastAdapter = FastAdapter.with(itemAdapter);
        itemAdapter.add(createRows(service));
        recyclerView.setAdapter(fastAdapter);
    }

    @Override
    public void onPageSelected(int position) {
        // Page 2 of MainActivity is Settings.
        pageVisible = position == 2;
        // A page change that comes before the first refresh still records pageVisible above, and
        // createRows applies it later.
        if (itemAdapter == null) return;
        for (StatefulWidget row : itemAdapter.getAdapterItems()) {
            row.setVisible(pageVisible);
        }
    }

    // service interface
    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onLicenseReady(RemoteService service) {
        // The service is stored before the post, so the posted refreshItems finds it. If
        // recyclerView is still null, nothing is posted and the list stays empty until
        // refreshItems is called again.
        this.service = service;

        // initial load, on the UI thread
        RecyclerView rv = recyclerView;
        if (rv != null) {
            rv.post(new Runnable() {
                @Override
                public void run() {
                    refreshItems();
                }
            });
        }
    }

    @Override
    public void onServiceLost() {
        // After this, refreshItems returns early. Rows already shown keep the service object they
        // were built with.
        this.service = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connector is created once per fragment instance, with this fragment as its listener,
        // and the same connector is reused by every bind and unbind.
        connector = new ServiceConnector(log, this, requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rvSettings);
        // The list has no adapter until the first refreshItems sets one.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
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
