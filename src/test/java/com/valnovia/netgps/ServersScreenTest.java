/*
 * Walks one server card through its life on the Servers page: it is added, its port is checked for
 * duplicates, it is switched on, a real TCP client connects, and it is removed and brought back
 * with undo. The client socket stays open through removal and undo, so the card back from undo
 * must still show the running server and its one client. The server is then stopped through the
 * service, not the card, and the card must follow: its switch goes off and its port becomes
 * editable again.
 */
package com.valnovia.netgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.valnovia.netgps.service.ServiceMain;

import java.net.Socket;

import org.junit.Test;
import org.robolectric.annotation.Config;

// Tall enough for two server cards without scrolling
@Config(qualifiers = "h1600dp")
public class ServersScreenTest extends AppTestBase {
    // add a row, duplicate port refused, switch on serves clients, remove with undo, service stop
    @Test
    public void addsEditsStartsAndRemovesServers() throws Exception {
        startService();
        MainActivity main = launchMain();
        final RecyclerView list = main.findViewById(R.id.rvServers);
        // The service starts with one server, so the list shows a single card before the fab adds
        // one.
        waitFor(() -> list.getChildCount() == 1);
        View fab = main.findViewById(R.id.fab);
        fab.performClick();
        waitFor(() -> list.getChildCount() == 2);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        EditText port = row.findViewById(R.id.cte2).findViewById(R.id.et);
        Switch on = row.findViewById(R.id.switch1);
        port.setText("6000");
        // A port already used by another server gets the duplicate error and keeps the switch
        // disabled.
        assertEquals(main.getString(R.string.crd_svr_status_error_port_dupe), port.getError());
        assertFalse(on.isEnabled());
        port.setText("6260");
        assertTrue(on.isEnabled());
        on.performClick();
        // Connecting proves the switched-on server listens on the new port; the try block keeps
        // the client connected while the card is removed and restored.
        try (Socket client = new Socket("127.0.0.1", 6260)) {
            row.findViewById(R.id.tbmore).performClick();
            final RecyclerView clients = row.findViewById(R.id.rvClients);
            waitFor(() -> clients.getChildCount() == 1 && ((TextView) clients.getChildAt(0)
                    .findViewById(R.id.tv)).getText().toString().contains("127.0.0.1"));

            // Clicking the card, then the fab, removes that server; the item count drops back to
            // one.
            row.performClick();
            fab.performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            waitFor(() -> main.findViewById(R.id.snackbar_action) != null);
            main.findViewById(R.id.snackbar_action).performClick();
            // Undo puts the card back in its old place, the second position.
            waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
            // the row back from undo reads the count of the client still connected
            EditText status = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cte3).findViewById(R.id.et);
            // The restored card reads the count of the client still connected.
            waitFor(() -> status.getText().toString().equals("1 " + main.getString(R.string.crd_svr_status_c_count)));
        }

        // the row back from undo still listens, port locked; stopped by the service, port editable
        View back = list.findViewHolderForAdapterPosition(1).itemView;
        Switch backOn = back.findViewById(R.id.switch1);
        EditText backPort = back.findViewById(R.id.cte2).findViewById(R.id.et);
        // The restored card still shows the server running, with its port locked.
        waitFor(() -> backOn.isChecked() && !backPort.isEnabled());
        new Socket("127.0.0.1", 6260).close();
        ServiceMain.getInstance().getTcpServer().stopAllServers();
        // Stopped by the service, the card turns its switch off and unlocks the port.
        waitFor(() -> !backOn.isChecked() && backPort.isEnabled());
    }
}
