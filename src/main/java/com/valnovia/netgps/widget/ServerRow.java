/*
 * Presents one network server as a card in a FastAdapter list: a type field, an editable port, a
 * status line, a listening switch and an expandable list of connected clients. The item carries a
 * server id and a ServerListener; its holder asks the listener for the port, checks each port
 * edit, turns listening on or off and requests a status report when bound. Status arrives as
 * ServerStatusEvent on the sender's thread, is matched to the bound row under a lock, and is
 * applied through posted runnables. Two flags mark changes made by those runnables so the edit and
 * switch callbacks do not send them back to the listener.
 */
package com.valnovia.netgps.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.model.DisplayUtil;
import com.valnovia.netgps.model.event.ServerStatusEvent;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerRow extends BaseWidgetItem {

    /**
     * Stays -1 until setServerId is called; the event handler reads it from the sender's thread,
     * which the volatile modifier covers.
     */
    private volatile int serverId = -1;
    /**
     * Null is allowed; every use in the holder is guarded, so without a listener the port is not
     * filled, edits are not checked and the switch only toggles locally.
     */
    private ServerListener listener = null;

    @Override
    public int getSpanSize() {
        return super.getSpanSize();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Returns this so the id and listener can be set in one chained expression.
     */
    public ServerRow setServerId(int serverId) {
        this.serverId = serverId;
        return this;
    }

    public ServerRow setListener(ServerListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    @SuppressLint("ResourceType")
    public int getType() {
        return 100;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_srv;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * Holds one server card. The holder is an inner class, so listener here is the field of the
     * ServerRow that created it, while the server id comes from the item passed to bindView.
     */
    public class ViewHolder
            extends FastAdapter.ViewHolder<ServerRow> {

        @BindView(R.id.tvl)
        TextView tv1;
        @BindView(R.id.cte1)
        LinearLayout llcte1;
        @BindView(R.id.cte2)
        LinearLayout llcte2;
        @BindView(R.id.cte3)
        LinearLayout llcte3;
        @BindView(R.id.switch1)
        Switch sw;
        @BindView(R.id.tv2)
        TextView tv2;
        @BindView(R.id.rvClients)
        RecyclerView rv;
        @BindView(R.id.tbmore)
        ToggleButton tb;
        CompTvEt typeRow = new CompTvEt();
        CompTvEt portRow = new CompTvEt();
        CompTvEt statusRow = new CompTvEt();
        /**
         * Set just before a status event writes the port, so the watcher callback that follows
         * skips the check once.
         */
        volatile boolean ignoreNextPortChange = false;
        ArrayList<String> clientNames = new ArrayList<>();
        /**
         * The bound item; bind and unbind write it and the event handler checks it, all under
         * lock.
         */
        private ServerRow boundRow;
        private com.mikepenz.fastadapter.adapters.ItemAdapter clientAdapter;
        private FastAdapter fastAdapter;
        private Object lock = new Object();
        TextWatcher portWatcher;
         /**
          * Set just before a status event moves the switch, so its callback still updates the port
          * field but skips setListening once.
          */
         volatile boolean ignoreSwitchChange = false;

        public ViewHolder(View view) {
            super(view);
            // The holder's own fields must be bound first, because llcte1 to llcte3 are the roots
            // that the three following bind calls search.
            ButterKnife.bind(this, view);
            ButterKnife.bind(typeRow, llcte1);
            ButterKnife.bind(portRow, llcte2);
            ButterKnife.bind(statusRow, llcte3);
        }

        /**
         * Sends a port edit to the listener and shows the result: 0 clears the error and enables
         * the switch, 2 marks a duplicate, 1 and 3 mark an invalid port, and both error cases
         * disable the switch. Any other code leaves the field and switch as they were.
         */
        private void applyPortStatus(Integer newPort) {
            // A port written by a status event consumes the flag here and is not checked.
            if (ignoreNextPortChange) {
                ignoreNextPortChange = false;
                return;
            }
            // Null, from text that is not a number, is sent as -1; for example an empty field
            // after deleting every digit gives -1.
            if (listener != null) switch (listener.checkPort(boundRow.getServerId(), newPort == null ? -1 : newPort)) {
                case 2:
                    portRow.et.setError(portRow.et.getContext().getResources().getString(R.string.crd_svr_status_error_port_dupe));
                    sw.setEnabled(false);
                    break;
                case 0:
                    portRow.et.setError(null);
                    sw.setEnabled(true);
                    break;
                case 1:
                case 3:
                    sw.setEnabled(false);
                    portRow.et.setError(portRow.et.getContext().getResources().getString(R.string.crd_svr_status_error_port_invalid));
                    break;
            }
        }

        /**
         * Returns null for empty or non-numeric text; digits beyond int range would also give
         * null, though the five-character filter keeps input below that.
         */
        Integer parsePort(String text) {
            Integer newPort = null;
            try {
                newPort = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // not a number, reported as null
            }
            return newPort;
        }

        @Override
        public void unbindView(ServerRow serverRow) {
            // Unregisters first so later status events are not delivered to this holder, then
            // detaches both edit callbacks and drops the bound item.
            if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
            portRow.et.removeTextChangedListener(portWatcher);
            sw.setOnCheckedChangeListener(null);
            synchronized (lock) {
                boundRow = null;
            }
        }

        @Override
        public void bindView(final ServerRow serverRowModel, List<Object> list) {
            synchronized (lock) {
                // The item is published before registering, so an event arriving right after
                // registration already finds a row to match its id against.
                boundRow = serverRowModel;
            }
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            tv1.setText(R.string.crd_svr_title);
            tv2.setText(R.string.crd_svr_client_list);
            llcte1.setMinimumWidth(DisplayUtil.dpToPx(llcte1.getContext(), 60f));
            llcte2.setMinimumWidth(DisplayUtil.dpToPx(llcte2.getContext(), 60f));
            typeRow.tv.setText(R.string.crd_svr_type);
            portRow.tv.setText(R.string.crd_svr_port);
            statusRow.tv.setText(R.string.crd_svr_status);
            typeRow.et.setText(R.string.crd_svr_type_tcp);
            if (listener != null) {
                // The port text is set before this bind attaches the watcher, so this initial
                // value is not sent to checkPort.
                portRow.et.setText(String.valueOf(listener.getPort(serverRowModel.getServerId())));
            }
            portRow.et.setError(null);
            statusRow.et.setEnabled(false);
            statusRow.et.setText(R.string.val_blank);
            // setup callback
            if (portWatcher == null)
                portWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        applyPortStatus(parsePort(editable.toString()));
                    }
                };

            portRow.et.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The watcher is created once per holder and reused; unbindView removes it and each
            // bind adds it again.
            portRow.et.addTextChangedListener(portWatcher);
            typeRow.et.setEnabled(false);
            // Input is capped at five characters, so 65535 fits, while range and duplicate checks
            // are left to checkPort.
            portRow.et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
            // The listener of an earlier bind must not see the reset of the switch.
            sw.setOnCheckedChangeListener(null);
            sw.setChecked(false);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The port cannot be edited while the server listens. If the listener refuses,
                    // the switch and the port field are reverted (setChecked from inside this
                    // callback does not run it again).
                    portRow.et.setEnabled(!isChecked);
                    // The port field's enabled state is updated before this early return, so a
                    // switch moved by a status event still locks or unlocks the port.
                    if (ignoreSwitchChange) {
                        ignoreSwitchChange = false;
                        return;
                    }
                    if (listener != null) {
                        boolean ok = listener.setListening(serverRowModel.getServerId(), isChecked);
                        if (!ok) {
                            compoundButton.setChecked(!isChecked);
                            portRow.et.setEnabled(isChecked);
                        }
                    }
                }
            });
            tv2.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
            // A new adapter pair is built on every bind, so client rows from an earlier bind are
            // dropped and the list stays empty until a client-list event arrives.
            clientAdapter = new com.mikepenz.fastadapter.adapters.ItemAdapter<>();
            fastAdapter = FastAdapter.with(clientAdapter);
            rv.setLayoutManager(new GridLayoutManager(rv.getContext(), 2));
            rv.setAdapter(fastAdapter);
            rv.setVisibility(View.GONE);
            // The toggle shows an expand-less arrow when checked and an expand-more arrow
            // otherwise; the on and off texts are cleared so only the icon is drawn.
            StateListDrawable toggleIcons = new StateListDrawable();
            Drawable icon = new IconicsDrawable(tb.getContext()).icon(GoogleMaterial.Icon.gmd_expand_less).color(Color.BLACK).sizeDp(8);
            toggleIcons.addState(new int[] {android.R.attr.state_checked}, icon);
            icon = new IconicsDrawable(tb.getContext()).icon(GoogleMaterial.Icon.gmd_expand_more).color(Color.BLACK).sizeDp(8);
            toggleIcons.addState(new int[] {-android.R.attr.state_checked}, icon);
            tb.setTextOff(null);
            tb.setTextOn(null);
            tb.setBackgroundDrawable(toggleIcons);
            tb.setChecked(false);
            // The toggle only shows or hides the client list and its heading, both of which start
            // hidden.
            tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (tv2 != null) tv2.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    if (rv != null) rv.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
            // Asked last, once the views are reset and the holder is registered, so the status
            // reply can be applied to this row.
            if (listener != null) listener.requestStatus(serverRowModel.serverId);
        }

        // On the sender's thread, so the rows' posts keep the order of the server's states
        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEventNetServerStatus(ServerStatusEvent event) {
            // The id check and the boundRow read share the lock with bind and unbind, so the item
            // cannot change between them; an event without a server id is applied to whichever row
            // is bound.
            synchronized (lock) {
                if (boundRow == null) return;
                if (event.bundle.containsKey("m_svr_id")) {
                    int eventId = event.bundle.getInt("m_svr_id");
                    if (boundRow.serverId != eventId) return;
                }
            }
            Bundle bundle = event.bundle;
            if (bundle.containsKey("m_svr_lerr")) {
                final int error = bundle.getInt("m_svr_lerr");
                statusRow.et.post(new Runnable() {
                    @Override
                    public void run() {
                        // An error code of 0 leaves the status text unchanged; any other value
                        // shows the generic error text.
                        if (error != 0) statusRow.et.setText(R.string.crd_svr_status_error);
                    }
                });
            }
            if (bundle.containsKey("m_svr_port")) {
                final int port = bundle.getInt("m_svr_port");
                portRow.et.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the view's thread just before setText, so the watcher callback
                        // that setText triggers finds it and skips checkPort.
                        ignoreNextPortChange = true;
                        portRow.et.setText(String.valueOf(port));
                    }
                });
            }
            if (bundle.containsKey("m_svr_clist")) {
                final ArrayList<String> clients = bundle.getStringArrayList("m_svr_clist");
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        // Matches the row count to the new list. For example, 5 old and 2 new
                        // gives diff 3, passed as removeRange(2, 3); 2 old and 5 new gives -3, turned into 3
                        // new ClientRow items. The naming loop then reads clients.get(i) for every
                        // row, so the list must have at least that many entries.
                        int newSize = clients.size();
                        int oldSize = clientAdapter.getAdapterItemCount();
                        int diff = oldSize - newSize;
                        if (diff > 0) { // more old items, remove old
                            clientAdapter.removeRange(oldSize - diff, diff);
                        } else if (diff < 0) { // more new items, add
                            diff *= -1; // need positive value
                            for (int i = 0; i < diff; ++i) clientAdapter.add(new ClientRow());
                        }
                        for (int i = 0; i < clientAdapter.getAdapterItemCount(); ++i)
                            ((ClientRow) clientAdapter.getAdapterItem(i)).setClientName(clients.get(i));
                        fastAdapter.notifyAdapterDataSetChanged();
                    }
                });
            }

            if (bundle.containsKey("m_svr_islisten")) {
                final boolean listening = bundle.getBoolean("m_svr_islisten");
                // Posted through rv, after the client-list runnable, so the count is read from the
                // updated list even when the row is not yet attached.
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no clients the text names the listening state; otherwise it shows
                        // the count, for example 3 clients gives "3 " followed by the count label.
                        if (clientAdapter.getAdapterItemCount() == 0)
                            statusRow.et.setText(listening ? R.string.crd_svr_status_enabled : R.string.crd_svr_status_disabled);
                        else
                            statusRow.et.setText(clientAdapter.getAdapterItemCount() + " " + statusRow.et.getContext().getString(R.string.crd_svr_status_c_count));
                    }
                });

                sw.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set only when the state really changes, since setChecked
                        // with the current value does not call the listener and would leave the
                        // flag set for a later user toggle.
                        if (sw.isChecked() != listening) {
                            ignoreSwitchChange = true;
                            sw.setChecked(listening);
                        }
                    }
                });
            }
        }

        /**
         * Plain holder for one label-and-field pair; ButterKnife fills its two fields from a
         * container view.
         */
        class CompTvEt {
            @BindView(R.id.tv)
            TextView tv;
            @BindView(R.id.et)
            EditText et;
        }

    }

    /**
     * Callbacks the card uses to reach the server side; each takes the server id of the bound row,
     * and checkPort returns the code that applyPortStatus turns into error text and switch state.
     */
    public interface ServerListener {
        int getPort(int serverId);

        int checkPort(int serverId, int newPort);

        /**
         * A false result makes the switch and the port field revert to their previous states.
         */
        boolean setListening(int serverId, boolean listen);

        void requestStatus(int serverId);
    }

    /**
     * A list item holding one client name; its holder shows the name when bound and blanks the
     * text when unbound.
     */
    public static class ClientRow extends AbstractItem {

        private String clientName;

        @Override
        public RecyclerView.ViewHolder getViewHolder(View v) {
            return new ViewHolder(v);
        }

        /**
         * The status handler sets names before notifyAdapterDataSetChanged, so bound holders show
         * the new names after the refresh.
         */
        public void setClientName(String newName) {
            clientName = newName;
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.comp_tv_ib;
        }

        protected static class ViewHolder extends FastAdapter.ViewHolder<ClientRow> {
            @BindView(R.id.tv)
            TextView tv;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

            @Override
            public void unbindView(ClientRow clientRow) {
                tv.setText(tv.getContext().getString(R.string.val_blank));
            }

            @Override
            public void bindView(ClientRow clientRow, List<Object> list) {
                tv.setText(clientRow.clientName);
            }
        }
    }
}
