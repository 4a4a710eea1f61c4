/*
 * Shows the servers kept by a bound RemoteService as selectable rows, plus a card with internal
 * and external IP addresses and a one-time guided tour. The ServiceConnector binds in onResume and
 * unbinds in onStop. onLicenseReady stores the service and posts loadServers, which adds a
 * ServerRow for each id not yet listed. Rows reach the service through ServerCallback. The
 * floating button either adds a server or removes the selected rows through UndoHelper, whose
 * commit stops and removes those servers in the service. The volatile service field is null
 * whenever no service is connected, and every path checks it before use.
 */
package com.valnovia.netgps;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.model.DeviceInfo;
import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.widget.ServerRow;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.ISelectionListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists the servers held by the bound RemoteService, shows an internal/external IP card, and runs
 * a one-time tap-target tutorial.
 */
public class FragmentServers extends BaseFragment implements ServiceConnector.ServiceListener {
    public static final boolean isEmulator = ApplicationMain.isEmulator;
    /**
     * Shared application logger; the numbers passed with each message are its levels.
     */
    private static final Logger log = ApplicationMain.getLogger();
    final String className = getClass().getName();
    @BindView(R.id.lip)
    CardView lip;
    /**
     * One Timer serves all load retries; it is created on the first failed load and cancelled and
     * cleared in onStop.
     */
    Timer retryTimer = null;
    private View rootView;
    private IpView ipView;
    /**
     * Volatile because the retry timer's thread and the IP thread read it as well as the UI
     * thread; null means no usable service.
     */
    private volatile RemoteService service;
    /**
     * One callback instance is shared by every ServerRow, so all rows see the current service.
     */
    private ServerCallback serverCallback = new ServerCallback();
    private ServiceConnector connector;
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated; loadServers, hasServer and showFabHelper rely on it existing.
     */
    private com.mikepenz.fastadapter.adapters.ItemAdapter<ServerRow> itemAdapter;
    private com.mikepenz.fastadapter.FastAdapter<ServerRow> fastAdapter;
    private com.mikepenz.fastadapter_extensions.UndoHelper<ServerRow> undoHelper;
    private LinearLayoutManager layoutManager;
    // ui state
    private volatile boolean userVisible;
    /**
     * Blocks a second tour while one is running; it is reset when the sequence finishes or is
     * cancelled.
     */
    private boolean tutorialShown = false;
    private FloatingActionButton fab;

    /**
     * Bridges row actions to the remote service; each method returns a failure value when no
     * service is bound or the remote call throws.
     */
    class ServerCallback implements ServerRow.ServerListener {
        @Override
        public int getPort(int serverId) {
            // -1 marks the port as unknown, both with no service and after a remote failure.
            if (service == null) return -1;
            try {
                return service.getPort(serverId);
            } catch (RemoteException e) {
                log.logException(className, 2, e);
            }
            return -1;
        }

        @Override
        public int checkPort(int serverId, int port) {
            // Maps the service's setPort result: 0 stays 0, 2 becomes 1, 3 becomes 2. Any other
            // value, no service, or a remote failure gives 3.
            log.log(className, 5, "serverid " + serverId + " port " + port);
            int result = 0;
            if (service == null) return 3;

            try {
                result = service.setPort(serverId, port);
            } catch (RemoteException e) {
                log.logException(className, 2, e);
                return 3;
            }
            if (result == 0) return 0;

            switch (result) {
                case 2:
                    return 1;
                case 3:
                    return 2;
                default:
                    return 3;
            }
        }

        @Override
        public boolean setListening(int serverId, boolean listen) {
            // false covers no service, a remote error, and the service reporting failure.
            if (service == null) return false;

            if (listen) {
                // start
                try {
                    return service.startServer(serverId);
                } catch (RemoteException e) {
                    log.logException(className, 2, e);
                }
            } else {
                // stop
                try {
                    return service.stopServer(serverId);
                } catch (RemoteException e) {
                    log.logException(className, 2, e);
                }
            }
            return false;
        }

        @Override
        public void requestStatus(int serverId) {
            // Nothing is returned here; a missing service or a remote error is only logged.
            log.log(className, 5, "serverid " + serverId);
            if (service == null) return;

            try {
                service.sendServerState(serverId);
            } catch (RemoteException e) {
                log.logException(className, 2, e);
            }
        }
    }

    /**
     * Linear scan of the adapter rows by server id; loadServers calls it once per id, so n ids
     * against m rows cost about n×m comparisons.
     */
    private boolean hasServer(int serverId) {
        if (itemAdapter.getAdapterItemCount() == 0) return false;
        for (ServerRow sr : itemAdapter.getAdapterItems()) {
            if (sr.getServerId() == serverId) return true;
        }
        return false;
    }

    /**
     * Changes itemAdapter, so it must run on the UI thread; every caller posts it to the
     * RecyclerView.
     */
    private void loadServers() {
        // The service may be lost after a load was posted or a retry scheduled.
        if (service == null) return;
        try {
            int[] serverList = service.getServerIds();
            // A null or empty list leaves the rows as they are; this method never removes rows
            // whose servers are no longer listed.
            if (serverList == null || serverList.length == 0) return;


            // With no rows yet every id is new, so the hasServer scan is skipped; ids of -1 are
            // ignored in both branches.
            if (itemAdapter.getAdapterItemCount() == 0) {
                // load all
                for (int s : serverList) {
                    if (s == -1) continue;
                    itemAdapter.add(new ServerRow().setServerId(s).setListener(serverCallback));
                }
            } else {
                // load new
                for (int s : serverList) {
                    if (s == -1) continue;
                    if (hasServer(s)) continue;
                    itemAdapter.add(new ServerRow().setServerId(s).setListener(serverCallback));
                }
            }
        } catch (RemoteException e) {
            // One Timer is created lazily and reused for every retry. Each failure schedules
            // another attempt 1500 ms later on the UI thread, and a retry does nothing once the
            // service is gone. The timer is cancelled in onStop.
            if (retryTimer == null) retryTimer = new Timer();
            // The task runs on the timer's thread, so it only checks the service and hands the
            // reload back to the UI thread.
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (service == null) {
                        log.log(className, 3, "Service NULL");
                        return;
                    }
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadServers();
                        }
                    });
                }
            }, 1500);

            e.printStackTrace();
        }
    }

    /**
     * Stores the current time under the tutorial key; showFabHelper treats any nonzero value as
     * already seen.
     */
    private void markFabHelperSeen() {
        if (service == null) return;
        try {
            service.putLong("pref_ts_seen_server_fab_helper", System.currentTimeMillis());
            service.commit(true);
        } catch (RemoteException e) {
            log.logException(className, 3, e);
        }

    }

    /**
     * Builds a tour over the IP card, then the first server card's parts if one is laid out, then
     * the fab. It returns early when the fragment is hidden, a tour is running, there is no
     * service, the tour was already seen, or the views are not yet made.
     */
    private void showFabHelper() {
        // make sure we are visible!
        if (!isVisible()) return;

        // only show tutorial once
        if (tutorialShown) return;

        if (service == null) return;

        // only once
        try {
            long ts = service.getLong("pref_ts_seen_server_fab_helper", 0);
            // If reading the key fails, the code falls through and the tour is still shown.
            if (ts != 0) return;
        } catch (RemoteException e) {
            log.logException(className, 3, e);
        }

        if (fab == null) return;
        if (itemAdapter == null) return;

        // Set before the sequence starts, so another page selection during the tour does nothing.
        tutorialShown = true;
        com.getkeepsafe.taptargetview.TapTargetSequence sequence = new com.getkeepsafe.taptargetview.TapTargetSequence(getActivity());
        // tap
        sequence.target(
                com.getkeepsafe.taptargetview.TapTarget.forView(lip, getString(R.string.sc_server_ip), getString(R.string.sc_server_ip_desc))
                        .outerCircleColor(R.color.colorPrimaryDark)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(R.color.md_white)
                        .titleTextSize(24)
                        .descriptionTextSize(14)
                        .textColor(R.color.md_white)
                        .dimColor(R.color.md_black)
                        .drawShadow(true)
                        .cancelable(false)
                        .tintTarget(false)
                        .transparentTarget(true)
                        .targetRadius(90)

        );

        // add first card if available
        {

            // Uses the first child that is actually laid out. With no row on screen the four card
            // steps are left out and the tour has 2 steps (IP card and fab) instead of 6.
            RecyclerView rv = recyclerView;
            if (rv != null) {
                View firstCard = rv.getChildAt(0);
                if (firstCard != null) {
                    sequence.target(
                            com.getkeepsafe.taptargetview.TapTarget.forView(firstCard, getString(R.string.sc_server_card), getString(R.string.sc_server_card_desc))
                                    .outerCircleColor(R.color.colorPrimaryDark)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.md_white)
                                    .titleTextSize(24)
                                    .descriptionTextSize(14)
                                    .textColor(R.color.md_white)
                                    .dimColor(R.color.md_black)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(false)
                                    .transparentTarget(true)
                                    .targetRadius(60));

                    // These three targets are looked up by id inside the first card.
                    sequence.target(
                            com.getkeepsafe.taptargetview.TapTarget.forView(firstCard.findViewById(R.id.cte2), getString(R.string.sc_server_card_port), getString(R.string.sc_server_card_port_desc))
                                    .outerCircleColor(R.color.colorPrimaryDark)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.md_white)
                                    .titleTextSize(24)
                                    .descriptionTextSize(14)
                                    .textColor(R.color.md_white)
                                    .dimColor(R.color.md_black)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(true)
                                    .targetRadius(60));

                    sequence.target(
                            com.getkeepsafe.taptargetview.TapTarget.forView(firstCard.findViewById(R.id.switch1), getString(R.string.sc_server_card_swenable), getString(R.string.sc_server_card_swenable_desc))
                                    .outerCircleColor(R.color.colorPrimaryDark)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.md_white)
                                    .titleTextSize(24)
                                    .descriptionTextSize(14)
                                    .textColor(R.color.md_white)
                                    .dimColor(R.color.md_black)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(true)
                                    .targetRadius(60));

                    sequence.target(
                            com.getkeepsafe.taptargetview.TapTarget.forView(firstCard.findViewById(R.id.tbmore), getString(R.string.sc_server_card_clist), getString(R.string.sc_server_card_clist_desc))
                                    .outerCircleColor(R.color.colorPrimaryDark)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.md_white)
                                    .titleTextSize(24)
                                    .descriptionTextSize(14)
                                    .textColor(R.color.md_white)
                                    .dimColor(R.color.md_black)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(true)
                                    .targetRadius(60));

                }
            }
        }

        // fab
        sequence.target(
                com.getkeepsafe.taptargetview.TapTarget.forView(fab, getString(R.string.sc_server_fab), getString(R.string.sc_server_fab_desc))
                        .outerCircleColor(R.color.colorPrimaryDark)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(R.color.md_white)
                        .titleTextSize(24)
                        .descriptionTextSize(14)
                        .textColor(R.color.md_white)
                        .dimColor(R.color.md_black)
                        .drawShadow(true)
                        .cancelable(false)
                        .tintTarget(false)
                        .transparentTarget(false)
                        .targetRadius(60)
        );

        // Only a finished sequence stores the seen time; a cancel just clears the flag, so the
        // tour can start again on a later call.
        sequence.listener(new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {

            @Override
            public void onSequenceFinish() {
                // sequence finished
                // persist to pref
                markFabHelperSeen();
                tutorialShown = false;
            }

            @Override
            public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget tapTarget) {
                // sequence cancelled
                tutorialShown = false;
            }

            @Override
            public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget tapTarget, boolean b) {

            }
        });
        sequence.start();


    }


    /**
     * Switches the fab between remove and add depending on whether any row is selected, and
     * installs the matching click listener. It is called once at view creation, on every selection
     * change and after each removal.
     */
    private void updateFabIcon() {
        final com.mikepenz.fastadapter.select.SelectExtension selection = fastAdapter.getExtension(com.mikepenz.fastadapter.select.SelectExtension.class);
        boolean hasSelection = selection.getSelectedItems().size() != 0;


        fab.setImageResource(hasSelection ? R.drawable.ic_remove_black_24dp : R.drawable.ic_add_black_24dp);

        if (hasSelection) {
            fab.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("Range")
                @Override
                public void onClick(View v) {
                    // UndoHelper shows a snackbar with an undo action; the service calls happen in
                    // commitRemove, not here.
                    undoHelper.remove(rootView, getString(R.string.item_removed), getString(R.string.undo), Snackbar.LENGTH_LONG, selection.getSelections());
                    // Refreshes the icon and listener right after the removal request.
                    updateFabIcon();
                }
            });
        } else {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a service the click does nothing and no row is added.
                    if (service != null) {
                        try {
                            // The new row takes service.addServer() as its server id.
                            int serverId = service.addServer();
                            itemAdapter.add(new ServerRow()
                                    .setServerId(serverId)
                                    .setListener(serverCallback)
                            );
                        } catch (RemoteException e) {
                            log.logException(className, 2, e);
                        }
                    }
                }
            });
        }
    }


    // service interface
    @Override
    public void onServiceConnected() {

    }

    /**
     * Position 0 is taken as this fragment's page; each selection while visible tries the tour,
     * and showFabHelper's own checks keep it to one showing.
     */
    @Override
    public void onPageSelected(int position) {
        if (isVisible() && position == 0) {
            showFabHelper();
        }
    }

    /**
     * The service is stored only here, not in onServiceConnected. The load is posted so it runs on
     * the UI thread; if the view is not created yet, no load is posted.
     */
    @Override
    public void onLicenseReady(RemoteService service) {
        this.service = service;

        // initial load
        RecyclerView rv = recyclerView;
        if (rv != null) {
            rv.post(new Runnable() {
                @Override
                public void run() {
                    loadServers();
                }
            });
        }
    }

    @Override
    public void onServiceLost() {
        // Pending loads and retries see null and stop.
        this.service = null;
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused for every bind and unbind.
        connector = new ServiceConnector(log, this, requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_servers, container, false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each bind leads to onLicenseReady and a reload; loadServers skips rows already present.
        connector.bind();

    }

    @Override
    public void onStop() {
        connector.unbind();
        // onLicenseReady loads again after onResume.
        if (retryTimer != null) retryTimer.cancel();
        // A cancelled Timer accepts no new tasks, so the field is cleared and the next failure
        // makes a fresh one.
        retryTimer = null;
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Binds lip first; IpView is then bound against that card, so its ids are looked up inside
        // lip only.
        ButterKnife.bind(this, view);
        // bind views
        ipView = new IpView();
        ButterKnife.bind(ipView, lip);
        ipView.tv1.setText(R.string.show_ip);
        ipView.tv3.setText(R.string.internal_ip);
        ipView.tv2.setText(R.string.val_blank);
        ipView.tv4.setText(R.string.val_blank);

        // Interfaces and the external address are read off the UI thread; results are posted to
        // the TextViews, and each post checks the views again before writing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // get internal ip addresses

                // create ip list text
                final StringBuilder address = new StringBuilder();
                try {
                    for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                            Log.v(intf.getDisplayName(), addr.getHostAddress());
                            // Loopback addresses are left out; each other address becomes one line
                            // of interface name, a colon and the address.
                            if (!addr.isLoopbackAddress()) {
                                address.append(intf.getDisplayName()).append(": ");
                                address.append(addr.getHostAddress()).append("\r\n");
                            }
                        }
                    }
                    if (ipView != null && ipView.tv4 != null) {
                        ipView.tv4.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ipView == null || ipView.tv4 == null) return;
                                // trim drops the trailing line break left by the last entry.
                                ipView.tv4.setText(address.toString().trim());
                            }
                        });
                    }

                } catch (Exception ex) {

                }
                // get external ip address
                final String result = DeviceInfo.getExternalIp(view.getContext());
                // The external lookup runs even if the interface scan threw, since that exception
                // is caught above.
                if (ipView == null || ipView.tv2 == null) return;
                ipView.tv2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ipView == null || ipView.tv2 == null) return;
                        ipView.tv2.setText(result);
                    }
                });


            }
        }).start();

        // Only the title row shows until the toggle is checked.
        ipView.tv2.setVisibility(View.GONE);
        ipView.tv3.setVisibility(View.GONE);
        ipView.tv4.setVisibility(View.GONE);
        // The checked state draws an expand-less arrow and the unchecked state an expand-more
        // arrow, used as the toggle's background.
        StateListDrawable toggleBackground = new StateListDrawable();
        toggleBackground.addState(new int[]{android.R.attr.state_checked},
                new com.mikepenz.iconics.IconicsDrawable(ipView.tb.getContext())
                        .icon(GoogleMaterial.Icon.gmd_expand_less)
                        .color(Color.BLACK).sizeDp(8)
        );
        toggleBackground.addState(new int[]{-android.R.attr.state_checked},
                new com.mikepenz.iconics.IconicsDrawable(ipView.tb.getContext())
                        .icon(GoogleMaterial.Icon.gmd_expand_more)
                        .color(Color.BLACK).sizeDp(8)
        );

        // No on or off text, so only the arrow background is visible.
        ipView.tb.setTextOff(null);
        ipView.tb.setTextOn(null);
        ipView.tb.setBackgroundDrawable(toggleBackground);
        ipView.tb.setChecked(false);

        // Checking switches the title to the external label and shows the three address rows;
        // unchecking hides them and restores the title.
        ipView.tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ipView.tv1.setText(isChecked ? R.string.external_ip : R.string.show_ip);
                if (ipView.tv2 != null)
                    ipView.tv2.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (ipView.tv3 != null)
                    ipView.tv3.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (ipView.tv4 != null)
                    ipView.tv4.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });


        // The adapters exist only from here on; loads posted before this point are skipped because
        // recyclerView is still null.
        itemAdapter = new com.mikepenz.fastadapter.adapters.ItemAdapter<>();

        // get our fastAdapter which will manage everything
        fastAdapter = com.mikepenz.fastadapter.FastAdapter.with(itemAdapter);

        // Selection drives the fab mode through the selection listener set below.
        fastAdapter.withSelectable(true);
        // set our adapters to the RecyclerView

        recyclerView = view.findViewById(R.id.rvServers);
        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(fastAdapter);

        // For each deleted row, stopServer and then removeServer are sent to the service, each in its
        // own try so a failure in the first still lets removeServer run. Nothing is sent when no
        // service is connected.
        undoHelper = new com.mikepenz.fastadapter_extensions.UndoHelper<>(fastAdapter, new com.mikepenz.fastadapter_extensions.UndoHelper.UndoListener<ServerRow>() {
            @Override
            public void commitRemove(Set<Integer> deletedPositions, ArrayList<com.mikepenz.fastadapter.FastAdapter.RelativeInfo<ServerRow>> deleted) {
                // stop and remove the deleted servers in the service
                for (com.mikepenz.fastadapter.FastAdapter.RelativeInfo<ServerRow> pi : deleted) {
                    ServerRow sr = pi.item;
                    if (service != null) {
                        int serverId = sr.getServerId();
                        try {
                            service.stopServer(serverId);
                        } catch (RemoteException e) {
                            log.logException(className, 3, e);
                        }
                        try {
                            service.removeServer(serverId);
                        } catch (RemoteException e) {
                            log.logException(className, 3, e);
                        }
                    }
                }
            }
        });


        fab = view.findViewById(R.id.fab);

        // Sets the initial add mode, as no row is selected yet.
        updateFabIcon();


        // Every selection change re-evaluates the fab icon and click action.
        fastAdapter.withSelectionListener(new ISelectionListener() {
            @Override
            public void onSelectionChanged(IItem item, boolean b) {
                updateFabIcon();
            }
        });


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    // ui elements
    class IpView {

        /**
         * Filled by onViewCreated: tv1 holds the title, tv2 the external address, tv3 the internal
         * label and tv4 the list of internal addresses.
         */
        @BindView(R.id.tvl)
        TextView tv1;

        @BindView(R.id.tv2)
        TextView tv2;

        @BindView(R.id.tv3)
        TextView tv3;

        @BindView(R.id.tv4)
        TextView tv4;

        @BindView(R.id.tbmore)
        ToggleButton tb;

    }


}
