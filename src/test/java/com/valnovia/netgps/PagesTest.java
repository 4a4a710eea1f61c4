/*
 * Exercises the Status widgets page and the Settings page against a running ServiceMain, checking
 * both the views and the values stored in the service. open() grants fine location, starts the
 * service once per test unless a test started it already, and selects a page; feedFix() then
 * pushes one GPS location and eight satellites into the service's LocationManager shadow. The NMEA
 * tests also open a real TCP client on a server started through the binder and read the streamed
 * sentences, so a settings click is checked by what reaches the socket.
 */
package com.valnovia.netgps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valnovia.netgps.model.event.LocationEvent;
import com.valnovia.netgps.widget.gpstest.GpsSkyView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// A tall screen, so every row of a page is laid out without scrolling.
@Config(qualifiers = "w400dp-h3000dp")
public class PagesTest extends AppTestBase {
    /**
     * Kept for the whole test, so a second open() reuses the running service and what it stored.
     */
    private RemoteService service;
    /**
     * Counts LocationEvent posts on the default EventBus once this test registers itself.
     */
    private int locationEvents;

    @Subscribe
    public void onLocation(LocationEvent e) {
        locationEvents++;
    }

    /** Starts the service with the location permission and opens the main screen on a page. */
    private ActivityController<MainActivity> open(int page) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A test that starts the service itself, to set up a server first, keeps that instance.
        if (service == null) service = startService();
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        selectPage(ac.get(), page);
        return ac;
    }

    private static void selectPage(Activity a, int page) throws Exception {
        ViewPager pager = a.findViewById(R.id.pager);
        // Waits until the pager is laid out, since a page change before layout would not make the
        // pages.
        waitFor(() -> pager.getWidth() > 0); // the user picks a page once the screen is shown
        pager.setCurrentItem(page);
        // Page 1 only needs the pager idle; any other page waits until the Settings list has rows,
        // which click() and checked() need.
        waitFor(() -> page == 1 || a.findViewById(R.id.rvSettings) != null
                && ((RecyclerView) a.findViewById(R.id.rvSettings)).getChildCount() > 0);
    }

    /**
     * Goes through the service's own LocationManager, the one ServiceMain listens to, not the
     * activity's.
     */
    private void feedFix() throws Exception {
        LocationManager lm = (LocationManager) serviceController.get()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 48.5 degrees north is 48 degrees 30 minutes, shown as "48:30" on the widget and as
        // "4830.0000,N" in NMEA.
        fix.setLatitude(48.5);
        fix.setLongitude(11.25);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        GnssStatus.Builder sats = new GnssStatus.Builder();
        for (int i = 0; i < 8; i++) {
            // Eight GPS satellites with elevations 0 to 70 in steps of 10 and azimuths 0 to 315 in
            // steps of 45; only i < 3 are used in the fix, giving 3 of 8.
            sats.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30, 10 * i, 45 * i, true, true,
                    i < 3, true, 1575.42e6f, false, 0);
        }
        shadowOf(lm).simulateGnssStatus(sats.build());
    }

    /**
     * Text of the second TextView in the row at that child position, which is its value.
     */
    private static String value(RecyclerView rv, int position) {
        return ((TextView) rv.getChildAt(position).findViewById(R.id.tv2)).getText().toString();
    }

    /**
     * Finds the view inside the Settings list even while another page is selected, since the pager
     * keeps neighbouring pages attached, and then runs 50 ms of the main looper so the click's
     * posted work completes.
     */
    private static void click(Activity a, int id) {
        a.findViewById(R.id.rvSettings).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(R.id.rvSettings).findViewById(id)).isChecked();
    }

    // status widgets; one service message reaches each subscriber once, with several pages bound
    @Test
    public void statusWidgetsAreAddedKeptAndShowLiveData() throws Exception {
        ActivityController<MainActivity> ac = open(1);
        View page = (View) ac.get().findViewById(R.id.rvWidgets).getParent();
        for (int button : new int[]{R.id.cibLat, R.id.cibSatFix, R.id.cibSatView}) {
            page.findViewById(R.id.fab).performClick();
            // 400 ms lets the picker dialog appear before it is looked up as the latest one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).findViewById(R.id.ib).performClick();
            // Each pick closes the dialog, so the next fab click opens a fresh one.
            assertFalse(dialog.isShowing());
        }
        // The three picks are stored in the service as one comma-separated list.
        assertEquals("4,10,12", service.getString("prefs_status_widget_array", ""));
        // The activity is destroyed and opened again, so the three rows that come back can only
        // come from the stored list.
        ac.pause().stop().destroy();

        ac = open(1);
        final RecyclerView rv = ac.get().findViewById(R.id.rvWidgets);
        waitFor(() -> rv.getChildCount() == 3);
        // Registered only now, so locationEvents counts just the one fix fed next.
        EventBus.getDefault().register(this);
        feedFix();
        waitFor(() -> value(rv, 0).equals("48:30") && value(rv, 1).equals("3/8"));
        // One fix gives one event even though several pages are bound to the service.
        assertEquals(1, locationEvents);
        GpsSkyView sky = rv.getChildAt(2).findViewById(R.id.skyview);
        // The sky view keeps its satellites in a private field, read by reflection to confirm all
        // eight arrived.
        ArrayList<?> drawn = ReflectionHelpers.getField(sky, "satellites");
        assertEquals(8, drawn.size());
    }

    // settings rows; the automation row reaches the store
    @Test
    public void settingsPageStoresEditsOnlyWhileVisibleAndResets() throws Exception {
        ActivityController<MainActivity> ac = open(2);
        MainActivity a = ac.get();
        // Each of these clicks changes a row from its default value.
        click(a, R.id.rbOutput500);
        click(a, R.id.cbGga);
        click(a, R.id.rbCalc);
        click(a, R.id.cbBoot);
        assertEquals(500, service.getInt("prefs_global_settings_output_interval", 0));
        assertFalse(service.getBoolean("prefs_global_settings_common_gga", true));
        assertEquals(1, service.getInt("prefs_global_settings_dop_mode", 0));
        assertTrue(service.getBoolean("prefs_global_settings_auto_boot", false));

        // With page 1 selected the Settings rows are still attached, but the edits below must
        // neither be stored nor change the rows.
        selectPage(a, 1);
        click(a, R.id.rbOutput1000);
        click(a, R.id.cbGga);
        assertEquals(500, service.getInt("prefs_global_settings_output_interval", 0));
        assertTrue(checked(a, R.id.rbOutput500));
        assertFalse(service.getBoolean("prefs_global_settings_common_gga", true));
        assertFalse(checked(a, R.id.cbGga));

        selectPage(a, 2);
        // Reset must bring every edited row back to its default: 1000 ms output, GGA on,
        // interpolation, no auto boot.
        click(a, R.id.bReset);
        waitFor(() -> checked(a, R.id.rbOutput1000) && checked(a, R.id.cbGga)
                && checked(a, R.id.rbInterp) && !checked(a, R.id.cbBoot));
    }

    // a rate row bound again saves a new rate once, not once per bind
    @Test
    public void rateRowBoundAgainSavesOnce() throws Exception {
        MainActivity a = open(2).get();
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        RecyclerView rv = a.findViewById(R.id.rvSettings);
        Object before = rv.getAdapter();
        // The page gets a recording proxy that counts every putInt, and it rebuilds its list with
        // a new adapter.
        page(a, SettingsFragment.class).onLicenseReady(recording(service, calls, "putInt", false));
        waitFor(() -> rv.getAdapter() != before && rv.getChildCount() > 0);
        // Each notifyDataSetChanged binds every row again, which must not add more save listeners.
        for (int i = 0; i < 2; i++) {
            rv.getAdapter().notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        click(a, R.id.rbOutput500); // sets the text, which saves, and saves
        // The one click stores twice, by setting the text and by the click itself; more calls
        // would mean each bind added its own save.
        assertEquals(2, calls.size());
    }

    // a sentence switched off on the Settings page leaves the stream
    @Test
    public void uncheckedGgaLeavesTheStream() throws Exception {
        // Started here so a server can be set on port 6160 before the screen opens; open() then
        // reuses this service.
        service = startService();
        int id = service.getServerIds()[0];
        service.setPort(id, 6160);
        assertTrue(service.startServer(id));
        MainActivity a = open(2).get();
        feedFix();
        click(a, R.id.cbGga);
        // The client connects only after GGA is switched off, so no line read should be GGA.
        try (Socket s = new Socket("127.0.0.1", 6160)) {
            // A silent stream fails with SocketTimeoutException after 5 s instead of hanging the
            // test.
            s.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            int rmc = 0;
            for (String line; rmc < 2 && (line = in.readLine()) != null; ) {
                assertFalse(line, line.contains("GGA,"));
                // Two RMC lines carrying the fed latitude prove the stream is live while GGA stays
                // out of it.
                if (line.contains("RMC,") && line.contains("4830.0000,N")) rmc++;
            }
            assertEquals(2, rmc);
        }
    }

    // the magnetic variation mode applies to the next RMC (the fix has no compass: "auto" gives none)
    @Test
    public void magVarModeChangesTheNextRmc() throws Exception {
        // The screen opens on Settings first, so the mode radio group is on screen for the click
        // below.
        MainActivity a = open(2).get();
        int id = service.getServerIds()[0];
        service.setPort(id, 6161);
        assertTrue(service.startServer(id));
        feedFix();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try (Socket s = new Socket("127.0.0.1", 6161)) {
            s.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String line;
            // Skips sentences from before the fix, at most 60 lines, until one carries the fed
            // latitude.
            for (int i = 0; !(line = in.readLine()).contains("4830.0000,N"); i++) assertTrue(line, i < 60);
            // RMC field 10 is the magnetic variation; in auto mode with no compass it is empty.
            assertEquals(line, "", line.split(",")[10]);
            a.findViewById(R.id.rgMagVarMode).findViewById(R.id.rbCalc).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Skips to the second RMC after the click, since the first may have been built before
            // the mode changed.
            for (int rmc = 0; rmc < 2; ) if ((line = in.readLine()).contains("RMC,")) rmc++;
            // The calculated mode writes the variation as digits with one decimal.
            assertTrue(line, line.split(",")[10].matches("\\d+\\.\\d"));
        }
    }
}
