/*
 * Drives ServiceMain through its RemoteService binder as the UI does, and checks what reaches TCP
 * clients and the registered callback. start() registers a callback that queues every event
 * Bundle. await drains that queue until an event has the wanted msgType and passes the predicate.
 * Fixes, GNSS status, NMEA messages and sensor events are injected through Robolectric shadows,
 * and the main looper is idled so they are delivered. The RunningServices shadow, installed by the
 * Config annotation, makes the activity manager report the service with its foreground state.
 */
package com.valnovia.netgps.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.gps.geo.track.GeoPoint;
import com.valnovia.netgps.AppTestBase;
import com.valnovia.netgps.IRemoteServiceEvents;
import com.valnovia.netgps.MainActivity;
import com.valnovia.netgps.RemoteService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowService;

/** ServiceMain through its binder, as the UI uses it: TCP servers, foreground, fix and sensors. */
@Config(shadows = ServiceMainTest.RunningServices.class)
public class ServiceMainTest extends AppTestBase {
    /**
     * Filled from the binder callback and drained by await, so events skipped by one await are
     * gone for later ones.
     */
    private final LinkedBlockingQueue<Bundle> events = new LinkedBlockingQueue<>();

    /** Android lists the app's own service with its foreground state; Robolectric lists nothing. */
    @Implements(ActivityManager.class)
    public static class RunningServices extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int max) {
            // The single entry names ServiceMain and is foreground only when a foreground
            // notification was posted and foreground was not stopped since.
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), ServiceMain.class);
            ShadowService service = shadowOf(ServiceMain.getInstance());
            info.foreground = !service.isForegroundStopped() && service.getLastForegroundNotification() != null;
            return Collections.singletonList(info);
        }
    }

    private RemoteService start() throws Exception {
        RemoteService service = startService();
        service.registerCallback(new IRemoteServiceEvents.Stub() {
            @Override
            public void onData(Bundle data) {
                events.add(data);
            }
        });
        return service;
    }

    /**
     * The five-second poll restarts after each event, so a steady stream of unmatched events can
     * stretch the wait; five quiet seconds end it with an AssertionError.
     */
    private Bundle await(int msgType, Predicate<Bundle> match) throws InterruptedException {
        for (Bundle b; (b = events.poll(5, TimeUnit.SECONDS)) != null; )
            if (b.getInt("msgType") == msgType && match.test(b)) return b;
        throw new AssertionError("no event of type " + msgType);
    }

    @Test
    public void serversStreamNmeaToClientsStopAndGo() throws Exception {
        RemoteService service = start();
        // The service starts with one server, so two more make three ids.
        int a = service.addServer(), b = service.addServer();
        assertEquals(3, service.getServerIds().length);
        // setPort returns 2 for port 80 and 3 for a port another server holds; 0 means the port
        // was set, as getPort confirms below.
        assertEquals(2, service.setPort(a, 80));
        assertEquals(3, service.setPort(a, service.getPort(b)));
        assertEquals(0, service.setPort(a, 6150));
        assertEquals(0, service.setPort(b, 6151));
        assertEquals(6150, service.getPort(a));
        assertTrue(service.startServer(a));
        assertTrue(service.startServer(b));
        for (int port : new int[]{6150, 6151}) {
            try (Socket client = new Socket("127.0.0.1", port)) {
                client.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
                String line;
                while (!(line = in.readLine()).contains("RMC,")) assertTrue(line, line.startsWith("$"));
                assertTrue(line, line.matches("\\$G[PN]RMC,.*\\*[0-9A-F]{2}"));
                // The event's client list holds host:port entries, so this client is recognised by
                // its own local port.
                String me = "127.0.0.1:" + client.getLocalPort();
                await(5, e -> e.getInt("m_svr_port") == port && e.getStringArrayList("m_svr_clist").contains(me));
            }
            // a client gone is dropped at the next failed write
            await(5, e -> e.getInt("m_svr_port") == port && e.getStringArrayList("m_svr_clist").isEmpty());
        }
        assertTrue(service.stopServer(a));
        // the kernel may still complete a connect until the accept thread wakes, then closes it
        try (Socket late = new Socket("127.0.0.1", 6150)) {
            late.setSoTimeout(5000);
            // Either the connect is refused, caught as SocketException, or it is accepted and then
            // closed unread, so the first read gives -1.
            assertEquals("a stopped server serves", -1, late.getInputStream().read());
        } catch (SocketException expected) {
        }
        service.removeServer(b);
        assertFalse(Arrays.toString(service.getServerIds()).contains(String.valueOf(b)));
        // The ServerSocket holds 6152 outside the service, so setPort still returns 0 but
        // startServer fails and an event with a nonzero m_svr_lerr names that port.
        try (ServerSocket holder = new ServerSocket(6152, 1, InetAddress.getLoopbackAddress())) {
            assertEquals(0, service.setPort(a, 6152));
            assertFalse(service.startServer(a));
            assertEquals(6152, await(5, e -> e.getInt("m_svr_lerr") != 0).getInt("m_svr_port"));
        }
    }

    @Test
    public void foregroundWithWakeLockWhileAServerListens() throws Exception {
        RemoteService service = start();
        int id = service.addServer();
        service.setPort(id, 6154);
        assertTrue(service.startServer(id));
        ShadowService shadow = shadowOf(ServiceMain.getInstance());
        // Starting the server made the service foreground, with a notification whose content
        // intent opens MainActivity, and took a wake lock; stopping it ends both.
        Notification notification = shadow.getLastForegroundNotification();
        assertFalse(shadow.isForegroundStopped());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(service.stopServer(id));
        assertTrue(shadow.isForegroundStopped());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The next line a client reads that holds the text, within 60 lines (a few seconds of NMEA). */
    private static String next(BufferedReader in, String text) throws IOException {
        // Fails if none of the next 60 lines holds the text; each read waits up to the socket
        // timeout set by the caller.
        for (int i = 0; i < 60; i++) {
            String line = in.readLine();
            if (line.contains(text)) return line;
        }
        throw new AssertionError("no line with " + text);
    }

    /**
     * A GPS-provider fix at the given latitude, longitude 11, 5 m accuracy and the given time.
     */
    private static Location fix(double lat, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(11);
        location.setAccuracy(5);
        location.setTime(time);
        return location;
    }

    // the receiver's GSA gives the DOP in the mode "from the receiver", the sky's geometry in "calculated"
    @Test
    public void receiverDopReachesClientsUnlessCalculated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RemoteService service = start();
        int id = service.addServer();
        service.setPort(id, 6153);
        assertTrue(service.startServer(id));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(48, System.currentTimeMillis()));
        GnssStatus.Builder sky = new GnssStatus.Builder();
        for (int i = 0; i < 5; i++)
            sky.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 40, 20 * i, 72 * i, true, true, true, false, 0, false, 0);
        shadowOf(lm).simulateGnssStatus(sky.build());
        // Only the third message is a whole GSA, with PDOP 9.90, HDOP 8.80 and VDOP 7.70; idling
        // the main looper delivers fix, status and NMEA before the tracker's DOP is read.
        shadowOf(lm).simulateNmeaMessage("$GPGSA", 0); // truncated lines are skipped
        shadowOf(lm).simulateNmeaMessage("$G,", 0);
        shadowOf(lm).simulateNmeaMessage("$GPGSA,A,3,01,02,03,04,05,,,,,,,,9.90,8.80,7.70*03", 0);
        shadowOf(Looper.getMainLooper()).idle();
        double[] dop = ServiceMain.getInstance().getLocationController().getTracker().getComputedDop();
        // The tracker's own PDOP, HDOP and VDOP to two decimals, the fields a GSA carries in
        // calculated mode.
        String calculated = String.format(Locale.US, ",%.2f,%.2f,%.2f,", dop[0], dop[1], dop[2]);
        try (Socket client = new Socket("127.0.0.1", 6153)) {
            client.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
            // GGA field 8 is the HDOP, so 8.80 shows the receiver's value is used by default.
            assertEquals("8.80", next(in, "GGA,").split(",")[8]);
            assertTrue(next(in, "GSA,").contains(",9.90,8.80,7.70,"));
            // dop_mode 1 plus updateBroadcaster switches the running broadcaster; next fails
            // unless the calculated values show up within 60 lines.
            service.putInt("prefs_global_settings_dop_mode", 1);
            service.updateBroadcaster();
            next(in, calculated);
        }
    }

    @Test
    public void fixCompassAndPressureReachTheUi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and both sensors are registered with the sensor manager
        // before start().
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sm).addSensor(rotation);
        shadowOf(sm).addSensor(pressure);
        start().setUiVisible(true); // the UI is visible: the workers stay on

        long now = System.currentTimeMillis();
        shadowOf(lm).simulateLocation(fix(48, now));
        shadowOf(Looper.getMainLooper()).idle();
        // Event type 3 carries the fix; latitude and longitude come back unchanged.
        Bundle location = await(3, e -> e.containsKey("m_loc_lat"));
        assertEquals(48, location.getDouble("m_loc_lat"), 1e-9);
        assertEquals(11, location.getDouble("m_loc_long"), 1e-9);
        // 0.001 degrees of latitude is about 111 m and the third fix is 0.00002 degrees, about 2.2
        // m, past the second, so the history holds two points with the second fix at index 0.
        shadowOf(lm).simulateLocation(fix(48.001, now + 1000)); // 111 m away
        shadowOf(lm).simulateLocation(fix(48.00102, now + 2000)); // within 5 m of the newest point
        shadowOf(Looper.getMainLooper()).idle();
        GeoPoint[] history = ServiceMain.getInstance().getLocationController().getTracker().getLocationHistory();
        assertEquals(2, history.length);
        assertEquals(48.001, history[0].latitude, 1e-9);

        // the device turned 90 degrees anticlockwise about its z axis faces west
        float half = (float) Math.sin(Math.PI / 4);
        // The quaternion (0, 0, h, h) turns +90 degrees about z; event type 1 must report 270
        // within half a degree.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0, 0, half, half}).setTimestamp(1).build());
        assertEquals(270, await(1, e -> e.containsKey("m_compass_hdg")).getFloat("m_compass_hdg"), 0.5);
        // The sensor gives 1013.25 hPa; event type 2 reports it divided by 1000.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(pressure).setValues(new float[]{1013.25f}).setTimestamp(2).build());
        assertEquals(1.01325, await(2, e -> e.containsKey("m_press")).getFloat("m_press"), 1e-5);
    }
}
