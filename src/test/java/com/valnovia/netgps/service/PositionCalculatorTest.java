/*
 * Checks the NMEA sentence builder held by the broadcaster by feeding a GpsTracker a fix, a
 * satellite sky, a rotation vector and a pressure, then comparing each sentence field by field.
 * setUp starts the service, builds a broadcaster on the service's TCP server, loads settings and
 * pulls the private encoder out by reflection. Every build is then fed the tracker the service
 * itself holds. bodies checks the framing and returns only the comma-separated fields. load
 * changes one stored setting and reloads the broadcaster before the next build.
 */
package com.valnovia.netgps.service;

import static org.junit.Assert.*;

import android.location.GnssStatus;
import android.location.Location;

import com.valnovia.netgps.AppTestBase;
import com.valnovia.netgps.service.server.NmeaBroadcaster;
import com.valnovia.netgps.service.server.ServerManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

public class PositionCalculatorTest extends AppTestBase {
    // 2023-11-14 22:13:20.12 UTC
    private static final long TIME = 1700000000120L;
    // {constellation, svid, cn0, elevation, azimuth, used}: the used four are one at the zenith and
    // three at the horizon 120 degrees apart (GPS 5, 12, GLONASS 3, Galileo 11); nine GPS in all
    private static final float[][] SKY = {{1, 5, 45, 90, 0, 1}, {1, 12, 40, 0, 0, 1}, {3, 3, 35, 0, 120, 1},
            {6, 11, 38, 0, 240, 1}, {1, 2, 30, 30, 45, 0}, {1, 7, 30, 30, 90, 0}, {1, 9, 30, 30, 135, 0},
            {1, 15, 30, 30, 180, 0}, {1, 19, 30, 30, 225, 0}, {1, 24, 30, 30, 270, 0}, {1, 30, 0, 30, 315, 0}};
    /**
     * 48.1173 degrees is 48 degrees and 0.1173 × 60 = 7.038 minutes, and 11.5166667 is 11 degrees
     * and 31.0000 minutes; the negative longitude gives W.
     */
    private static final String POS = "4807.0380,N,01131.0000,W";

    private ServiceMain service;
    private GpsTracker tracker;
    private NmeaBroadcaster broadcaster;
    /**
     * Read from the broadcaster's private sentenceEncoder field, so the tests exercise the very
     * object whose modes loadSettings switches.
     */
    private PositionCalculator encoder;

    @Before
    public void setUp() throws Exception {
        startService();
        service = ServiceMain.getInstance();
        tracker = service.getLocationController().getTracker();
        // The constructor taking a ServerManager is not public, so it is opened with setAccessible
        // and given the running service's TCP server.
        Constructor<NmeaBroadcaster> c = NmeaBroadcaster.class.getDeclaredConstructor(ServerManager.class);
        c.setAccessible(true);
        broadcaster = c.newInstance(service.getTcpServer());
        broadcaster.loadSettings(service);
        Field f = NmeaBroadcaster.class.getDeclaredField("sentenceEncoder");
        f.setAccessible(true);
        encoder = (PositionCalculator) f.get(broadcaster);
    }

    /**
     * Each row becomes one satellite with the ephemeris and almanac flags set, used-in-fix only
     * when the sixth value is positive, and no carrier frequency or baseband C/N0; the built
     * status goes to updateFromGnssStatus.
     */
    private void feedSky(float[][] sky) {
        GnssStatus.Builder b = new GnssStatus.Builder();
        for (float[] s : sky)
            b.addSatellite((int) s[0], (int) s[1], s[2], s[3], s[4], true, true, s[5] > 0, false, 0, false, 0);
        tracker.updateFromGnssStatus(b.build());
    }

    /** A fix, the sky, a compass heading of 90 degrees magnetic and 1013.25 hPa, as the app feeds them. */
    private void feedAll() {
        Location l = new Location("gps");
        l.setTime(TIME);
        l.setLatitude(48.1173);
        l.setLongitude(-11.5166667);
        l.setAltitude(545.4);
        l.setSpeed(11.52f);
        l.setBearing(84.4f);
        l.setAccuracy(5);
        tracker.onLocation(l);
        feedSky(SKY);
        // h is sin 45 degrees, so the quaternion (0, 0, -h, h) turns -90 degrees about the z axis,
        // which the tracker reads as a magnetic heading of 90.
        float h = (float) Math.sin(Math.PI / 4);
        tracker.setRotationVector(new float[]{0, 0, -h, h});
        // The tracker takes the pressure divided by 1000, so 1013.25 becomes 1.01325, the bar
        // value printed in MDA, MMB and XDR.
        tracker.setPressure(1013.25f / 1000f);
    }

    /** Checks the frame, checksum and CRLF of each sentence and gives each one's fields joined. */
    private static List<String> bodies(String out) {
        assertTrue(out, out.endsWith("\r\n"));
        List<String> list = new ArrayList<>();
        for (String s : out.split("\r\n")) {
            // A sentence is a $, a body without $ or *, then * and two uppercase hex digits; the
            // XOR of every body character must equal that checksum.
            Matcher m = Pattern.compile("\\$([^$*]+)\\*([0-9A-F]{2})").matcher(s);
            assertTrue(s, m.matches());
            int sum = 0;
            for (char ch : m.group(1).toCharArray()) sum ^= ch;
            assertEquals(s, sum, Integer.parseInt(m.group(2), 16));
            list.add(m.group(1));
        }
        return list;
    }

    /**
     * Gives the two variation fields, absolute value to one decimal then E or W: -5.6 gives
     * "5.6,W"; Locale.US keeps the decimal point a dot.
     */
    private static String var(double d) {
        return String.format(Locale.US, "%.1f,%s", Math.abs(d), d < 0 ? "W" : "E");
    }

    /** A GSA body: the head, twelve satellite id fields and the rest. */
    private static String gsa(String head, String rest, String... ids) {
        // Pads the ids with empty strings to twelve fields, so gsa("GNGSA,A,3,", rest, "05", "12")
        // gives 05, 12 and ten empty fields between head and rest; more than twelve ids make
        // arraycopy throw.
        String[] f = new String[12];
        Arrays.fill(f, "");
        System.arraycopy(ids, 0, f, 0, ids.length);
        return head + String.join(",", f) + "," + rest;
    }

    /**
     * The setting is written under the prefs_global_settings_ prefix, and the reload makes the
     * encoder's modes change before the next build.
     */
    private void load(String key, int value) {
        service.getLocalStore().putInt("prefs_global_settings_" + key, value);
        broadcaster.loadSettings(service);
    }

    @Test
    public void buildsEverySentenceFromTheTracker() {
        feedAll();
        // The HDG and HDT expectations rest on this heading; the declination is read back from the
        // tracker instead of fixed.
        assertEquals(90, tracker.getMagneticHeading(), 0.01);
        String decl = var(tracker.getDeclination());
        // RMC: speed 11.52 m/s × 1.9438 = 22.4 knots, course 84.4 from the bearing, time and date
        // from TIME in UTC, then the variation, mode A and nav status V.
        assertEquals(Arrays.asList("GNRMC,221320.12,A," + POS + ",22.4,84.4,141123," + decl + ",A,V"), bodies(encoder.buildRmc(tracker)));
        // GGA: quality 1, four used satellites written 04, HDOP 1.15 from the sky's geometry,
        // altitude 545.4 m; geoid separation and DGPS fields stay empty.
        assertEquals(Arrays.asList("GNGGA,221320.12," + POS + ",1,04,1.15,545.4,M,,M,,"), bodies(encoder.buildGga(tracker)));
        // One GSA per system with the system id last: GPS 1 with 05 and 12, GLONASS 2 with slot 3
        // written 67 (NMEA GLONASS ids are 64 plus the slot), Galileo 3 with 11.
        assertEquals(Arrays.asList(gsa("GNGSA,A,3,", "1.63,1.15,1.15,1", "05", "12"),
                gsa("GNGSA,A,3,", "1.63,1.15,1.15,2", "67"), gsa("GNGSA,A,3,", "1.63,1.15,1.15,3", "11")), bodies(encoder.buildGsa(tracker)));
        // GSV lists used and unused satellites four to a sentence, so nine GPS take three
        // sentences; svid 30 has a C/N0 of 0, which leaves its SNR field empty, and the last field
        // is the signal id.
        assertEquals(Arrays.asList("GPGSV,3,1,09,05,90,000,45,12,00,000,40,02,30,045,30,07,30,090,30,1",
                "GPGSV,3,2,09,09,30,135,30,15,30,180,30,19,30,225,30,24,30,270,30,1", "GPGSV,3,3,09,30,30,315,,1",
                "GLGSV,1,1,01,67,00,120,35,1", "GAGSV,1,1,01,11,00,240,38,7"), bodies(encoder.buildGsv(tracker)));
        // HDG gives the magnetic heading 90.0, empty deviation fields and the tracker's
        // declination as variation; HDT adds that declination for the true heading.
        assertEquals(Arrays.asList("HCHDG,90.0,,," + decl), bodies(encoder.buildHdg(tracker)));
        assertEquals(Arrays.asList(String.format(Locale.US, "HCHDT,%.1f,T", 90 + tracker.getDeclination())), bodies(encoder.buildHdt(tracker)));
        // 1013.25 hPa / 33.864 = 29.921 inches of mercury, printed beside 1.01325 bar;
        // temperature, humidity and wind fields stay empty.
        assertEquals(Arrays.asList("WIMDA,29.921,I,1.01325,B,,C,,C,,,,C,,T,,M,,N,,M"), bodies(encoder.buildMda(tracker)));
        assertEquals(Arrays.asList("WIMMB,29.921,I,1.01325,B"), bodies(encoder.buildMmb(tracker)));
        // prepareXdr is called before buildXdr, here and in the empty-tracker test.
        encoder.prepareXdr(tracker);
        assertEquals(Arrays.asList("WIXDR,P,1.01325,B,Barometer"), bodies(encoder.buildXdr(tracker)));
    }

    @Test
    public void withoutDataRmcIsVoidGgaHasNoFixAndSensorSentencesAreNone() {
        // A tracker straight from its constructor: no fix, sky, heading or pressure.
        GpsTracker empty = new GpsTracker(ServiceMain.logger);
        // Without data RMC keeps its frame with status V, mode N and nav status V, GGA has quality
        // 0 and 00 satellites, and GSA has fix type 1 with empty ids and DOPs.
        assertEquals(Arrays.asList("GNRMC,,V,,,,,,,,,,N,V"), bodies(encoder.buildRmc(empty)));
        assertEquals(Arrays.asList("GNGGA,,,,,,0,00,,,M,,M,,"), bodies(encoder.buildGga(empty)));
        assertEquals(Arrays.asList(gsa("GNGSA,A,1,", ",,,1")), bodies(encoder.buildGsa(empty)));
        encoder.prepareXdr(empty);
        // Sentences needing satellites, a heading or pressure come back null, not as empty frames.
        for (String s : new String[]{encoder.buildGsv(empty), encoder.buildHdg(empty), encoder.buildHdt(empty),
                encoder.buildMda(empty), encoder.buildMmb(empty), encoder.buildXdr(empty)})
            assertNull(s);
    }

    @Test
    public void settingsSwitchTheEncoderModes() {
        feedAll();
        // compat rbGps: GP talker, GPS only, no 4.10 fields (nav status, system id, signal id)
        load("compat_mode", 1);
        assertEquals(Arrays.asList("GPRMC,221320.12,A," + POS + ",22.4,84.4,141123," + var(tracker.getDeclination()) + ",A"),
                bodies(encoder.buildRmc(tracker)));
        // In compat mode one GPGSA holds only the GPS ids with no system id, and the last GSV ends
        // at the SNR field with no signal id.
        assertEquals(Arrays.asList(gsa("GPGSA,A,3,", "1.63,1.15,1.15", "05", "12")), bodies(encoder.buildGsa(tracker)));
        List<String> gsv = bodies(encoder.buildGsv(tracker));
        assertEquals(3, gsv.size());
        assertEquals("GPGSV,3,3,09,30,30,315,", gsv.get(2));
        // COG from the compass true heading
        load("cog_mode", 1);
        // Field 8 after splitting on commas is the course; with cog_mode 1 it is 90 plus the
        // declination in place of the bearing 84.4.
        assertEquals(String.format(Locale.US, "%.1f", 90 + tracker.getDeclination()), encoder.buildRmc(tracker).split(",")[8]);
        // magvar: auto (the tracker's declination), GNSS (course against magnetic heading),
        // calculated (the model at the fix)
        String[] expected = {var(tracker.getDeclination()), "5.6,W",
                var(new GeoMagneticModel(48.1173f, -11.5166667f, 545.4f, TIME).getDeclination())};
        // Mode 1 takes the GNSS course against the magnetic heading: 84.4 - 90 = -5.6, written
        // 5.6,W; the check on "A*" relies on compat_mode still being 1, so RMC ends at the mode
        // field.
        for (int mode = 0; mode < 3; mode++) {
            load("magvar_mode", mode);
            assertTrue(encoder.buildRmc(tracker).contains(",141123," + expected[mode] + ",A*"));
            assertTrue(encoder.buildHdg(tracker).startsWith("$HCHDG,90.0,,," + expected[mode] + "*"));
        }
    }

    @Test
    public void computeGivesTheDopOfTheGeometryOrUnknownBelowFourSatellites() {
        // With rows (east, north, up, 1) for the zenith satellite and the three on the horizon,
        // G^T G is 1.5 for east and north and [[1, 1], [1, 4]] for up and clock; its inverse has
        // diagonal 2/3, 2/3, 4/3, 1/3, so PDOP is sqrt(8/3) = 1.63, HDOP and VDOP sqrt(4/3) = 1.15
        // and TDOP sqrt(1/3).
        feedSky(SKY);
        double third = 1.0 / 3;
        assertArrayEquals(new double[]{Math.sqrt(8 * third), Math.sqrt(4 * third), Math.sqrt(4 * third), Math.sqrt(third)},
                tracker.getComputedDop(), 1e-9);
        // Three used satellites are one short of the four unknowns of position and clock, so a
        // four-element array of NaN comes back.
        feedSky(Arrays.copyOf(SKY, 3));
        double[] unknown = tracker.getComputedDop();
        assertEquals(4, unknown.length);
        for (double d : unknown) assertTrue(Double.isNaN(d));
    }
}
