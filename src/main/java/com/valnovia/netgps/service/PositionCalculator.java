package com.valnovia.netgps.service;

import android.location.GnssStatus;

import com.valnovia.netgps.model.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Encodes the tracker's fix, satellites, compass and barometer as NMEA 0183 sentences, and
 * computes DOP from the geometry of the satellites used in the fix. Each build returns whole
 * sentences ending in CRLF, or null when its source has no data.
 */
public class PositionCalculator {
    public final String tag = this.getClass().getName();
    private final Logger logger;

    private static final double KNOTS_PER_MPS = 1.943844;
    private static final double INHG_PER_BAR = 29.5299833;

    /**
     * NMEA systems, indexed by system(): GPS (with SBAS), GLONASS, Galileo, BeiDou, QZSS, NavIC.
     * Talker, GSA system id and the GSV signal id of the L1/E1/B1 civil signal of each.
     */
    private static final String[] TALKERS = {"GP", "GL", "GA", "GB", "GQ", "GI"};
    private static final int[] SYSTEM_IDS = {1, 2, 3, 4, 5, 6};
    private static final int[] SIGNAL_IDS = {1, 1, 7, 1, 1, 1};

    // 1 = the NMEA 4.10 form, 0 = the legacy GPS-only form
    private int talkerIdMode = 1;
    private int systemIdMode = 1;
    private int signalIdMode = 1;
    private int satelliteIdMode = 1;
    private int constellationMode = 1;
    private int navStatusMode = 1;
    // 1 = course from the fix's bearing, 2 = from the compass true heading
    private int cogMode = 1;
    // 1 = DOP as the receiver reported it, 2 = computed from the satellites
    private int dopMode = 1;
    // 0 = auto (the tracker's declination), 1 = GNSS (course against magnetic heading), 2 = calculated
    private int magvarMode = 0;

    // barometer reading in bar taken by prepareXdr, NaN when there is none
    private double xdrPressure = Double.NaN;

    public PositionCalculator(Logger logger) {
        this.logger = logger;
    }

    public void setTalkerIdMode(int mode) {
        talkerIdMode = mode;
    }

    public void setSystemIdMode(int mode) {
        systemIdMode = mode;
    }

    public void setSignalIdMode(int mode) {
        signalIdMode = mode;
    }

    public void setSatelliteIdMode(int mode) {
        satelliteIdMode = mode;
    }

    public void setConstellationMode(int mode) {
        constellationMode = mode;
    }

    public void setNavStatusMode(int mode) {
        navStatusMode = mode;
    }

    public void setCogMode(int mode) {
        logger.log(tag, 5, "cog mode " + mode);
        cogMode = mode;
    }

    public void setDopMode(int mode) {
        logger.log(tag, 5, "dop mode " + mode);
        dopMode = mode;
    }

    public void setMagvarMode(int mode) {
        logger.log(tag, 5, "magvar mode " + mode);
        magvarMode = mode;
    }

    /**
     * $--RMC,hhmmss.ss,A|V,ddmm.mmmm,N|S,dddmm.mmmm,E|W,knots,course,ddmmyy,magvar,E|W,mode[,navstatus]
     */
    public String buildRmc(GpsTracker t) {
        boolean fix = t.hasLocation();
        StringBuilder b = new StringBuilder(talker()).append("RMC,");
        b.append(fix ? time(t) : "").append(fix ? ",A," : ",V,");
        b.append(fix ? position(t) : ",,,").append(',');
        b.append(fix && t.hasSpeed() ? num(t.getSpeed() * KNOTS_PER_MPS, 1) : "").append(',');
        b.append(fix ? num(cog(t), 1) : "").append(',');
        b.append(fix ? date(t) : "").append(',');
        b.append(variation(magvar(t))).append(fix ? ",A" : ",N");
        // integrity is not known, so the 4.10 navigational status is always V (not valid)
        if (navStatusMode == 1) b.append(",V");
        return wrap(b);
    }

    /**
     * $--GGA,hhmmss.ss,lat,N|S,lon,E|W,quality,used,hdop,altitude,M,,M,,
     */
    public String buildGga(GpsTracker t) {
        boolean fix = t.hasLocation();
        int used = 0;
        for (GpsSatelliteInfo s : listed(t)) if (s.isUsedInFix()) used++;
        StringBuilder b = new StringBuilder(talker()).append("GGA,");
        b.append(fix ? time(t) : "").append(',');
        b.append(fix ? position(t) : ",,,").append(',');
        b.append(fix ? 1 : 0).append(',').append(String.format(Locale.US, "%02d", used)).append(',');
        b.append(num(dop(t)[1], 2)).append(',');
        // Android gives the height above the WGS84 ellipsoid and no geoid, so the separation is empty
        b.append(fix && t.hasAltitude() ? num(t.getAltitude(), 1) : "").append(",M,,M,,");
        return wrap(b);
    }

    /**
     * $--GSA,A,fixmode,12 ids,pdop,hdop,vdop[,systemid]: one sentence for all used satellites, or in
     * the 4.10 form one per system that has used satellites (GPS alone when none is used).
     */
    public String buildGsa(GpsTracker t) {
        double[] dop = dop(t);
        char mode = !t.hasLocation() ? '1' : t.hasAltitude() ? '3' : '2';
        List<GpsSatelliteInfo> used = new ArrayList<>();
        for (GpsSatelliteInfo s : listed(t)) if (s.isUsedInFix()) used.add(s);
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < (systemIdMode == 1 ? SYSTEM_IDS.length : 1); g++) {
            StringBuilder b = new StringBuilder(talker()).append("GSA,A,").append(mode);
            int n = 0;
            for (GpsSatelliteInfo s : used) {
                if (n < 12 && (systemIdMode != 1 || system(s) == g)) {
                    b.append(String.format(Locale.US, ",%02d", id(s)));
                    n++;
                }
            }
            if (n == 0 && (g > 0 || !used.isEmpty())) continue;
            for (; n < 12; n++) b.append(',');
            b.append(',').append(num(dop[0], 2)).append(',').append(num(dop[1], 2)).append(',').append(num(dop[2], 2));
            if (systemIdMode == 1) b.append(',').append(SYSTEM_IDS[g]);
            out.append(wrap(b));
        }
        return out.toString();
    }

    /**
     * $--GSV,total,index,inview{,id,elevation,azimuth,snr}x4[,signalid]: per talker in the 4.10
     * form, all under GP in the legacy form. Null without satellites.
     */
    public String buildGsv(GpsTracker t) {
        List<GpsSatelliteInfo> listed = listed(t);
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < (talkerIdMode == 1 ? TALKERS.length : 1); g++) {
            List<GpsSatelliteInfo> group = new ArrayList<>();
            for (GpsSatelliteInfo s : listed) if (talkerIdMode != 1 || system(s) == g) group.add(s);
            int total = (group.size() + 3) / 4;
            for (int i = 0; i < total; i++) {
                StringBuilder b = new StringBuilder(TALKERS[g]).append("GSV,").append(total).append(',').append(i + 1)
                        .append(String.format(Locale.US, ",%02d", group.size()));
                for (GpsSatelliteInfo s : group.subList(i * 4, Math.min(group.size(), i * 4 + 4))) {
                    b.append(String.format(Locale.US, ",%02d,%02d,%03d,", id(s), Math.round(s.getElevation()), Math.round(s.getAzimuth()) % 360));
                    // a satellite that is not tracked has no signal to noise ratio
                    if (s.getSnr() > 0) b.append(String.format(Locale.US, "%02d", Math.round(s.getSnr())));
                }
                if (signalIdMode == 1) b.append(',').append(SIGNAL_IDS[g]);
                out.append(wrap(b));
            }
        }
        return out.length() == 0 ? null : out.toString();
    }

    /**
     * $HCHDG,magnetic heading,,,variation,E|W (deviation unknown). Null without a compass heading.
     */
    public String buildHdg(GpsTracker t) {
        if (!t.hasMagneticHeading()) return null;
        return wrap(new StringBuilder("HCHDG,").append(num(t.getMagneticHeading(), 1)).append(",,,").append(variation(magvar(t))));
    }

    /**
     * $HCHDT,true heading,T. Null without a true heading.
     */
    public String buildHdt(GpsTracker t) {
        if (!t.hasHeading()) return null;
        return wrap(new StringBuilder("HCHDT,").append(num(t.getTrueHeading(), 1)).append(",T"));
    }

    /**
     * $WIMDA,inHg,I,bar,B and the empty temperature, humidity and wind fields. Null without a
     * barometer reading.
     */
    public String buildMda(GpsTracker t) {
        if (!t.hasPressure()) return null;
        return wrap(new StringBuilder("WIMDA,").append(pressure(t.getPressure())).append(",,C,,C,,,,C,,T,,M,,N,,M"));
    }

    /**
     * $WIMMB,inHg,I,bar,B. Null without a barometer reading.
     */
    public String buildMmb(GpsTracker t) {
        if (!t.hasPressure()) return null;
        return wrap(new StringBuilder("WIMMB,").append(pressure(t.getPressure())));
    }

    /**
     * Takes the barometer reading that the next buildXdr reports.
     */
    public void prepareXdr(GpsTracker t) {
        xdrPressure = t.hasPressure() ? t.getPressure() : Double.NaN;
    }

    /**
     * $WIXDR,P,bar,B,Barometer from the reading prepareXdr took. Null without one.
     */
    public String buildXdr(GpsTracker t) {
        if (Double.isNaN(xdrPressure)) return null;
        return wrap(new StringBuilder("WIXDR,P,").append(num(xdrPressure, 5)).append(",B,Barometer"));
    }

    /**
     * PDOP, HDOP, VDOP and TDOP by least squares over the line-of-sight matrix (east, north, up,
     * clock) of the satellites used in the fix; null satellites means the tracker's. With fewer
     * than four of them, or a singular geometry, all four are NaN (unknown).
     */
    public static double[] compute(GpsTracker tracker, List<GpsSatelliteInfo> satellites) {
        if (satellites == null) satellites = tracker.getSatellites();
        double[] unknown = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
        // normal matrix G'G, augmented with the identity for Gauss-Jordan inversion
        double[][] m = new double[4][8];
        int n = 0;
        for (GpsSatelliteInfo s : satellites) {
            if (!s.isUsedInFix()) continue;
            double el = Math.toRadians(s.getElevation()), az = Math.toRadians(s.getAzimuth());
            double[] row = {Math.cos(el) * Math.sin(az), Math.cos(el) * Math.cos(az), Math.sin(el), 1};
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 4; j++) m[i][j] += row[i] * row[j];
            n++;
        }
        if (n < 4) return unknown;
        for (int i = 0; i < 4; i++) m[i][4 + i] = 1;
        for (int c = 0; c < 4; c++) {
            int p = c;
            for (int r = c + 1; r < 4; r++) if (Math.abs(m[r][c]) > Math.abs(m[p][c])) p = r;
            if (!(Math.abs(m[p][c]) > 1e-9)) return unknown;
            double[] swap = m[c];
            m[c] = m[p];
            m[p] = swap;
            for (int r = 0; r < 4; r++) {
                if (r == c) continue;
                double f = m[r][c] / m[c][c];
                for (int k = c; k < 8; k++) m[r][k] -= f * m[c][k];
            }
        }
        // diagonal of (G'G)^-1
        double e = m[0][4] / m[0][0], no = m[1][5] / m[1][1], u = m[2][6] / m[2][2], clock = m[3][7] / m[3][3];
        return new double[]{Math.sqrt(e + no + u), Math.sqrt(e + no), Math.sqrt(u), Math.sqrt(clock)};
    }

    private String talker() {
        return talkerIdMode == 1 ? "GN" : "GP";
    }

    private double[] dop(GpsTracker t) {
        return dopMode == 2 ? t.getComputedDop() : t.getReportedDop();
    }

    private double cog(GpsTracker t) {
        if (cogMode == 2) return t.hasHeading() ? t.getTrueHeading() : Double.NaN;
        return t.hasBearing() ? t.getBearing() : Double.NaN;
    }

    /**
     * Magnetic variation in degrees, east positive, from the source the mode picks; NaN when that
     * source has none.
     */
    private double magvar(GpsTracker t) {
        switch (magvarMode) {
            case 1:
                // GNSS course over ground (true) against the compass's magnetic heading
                if (!t.hasBearing() || !t.hasMagneticHeading()) return Double.NaN;
                return ((t.getBearing() - t.getMagneticHeading()) % 360 + 540) % 360 - 180;
            case 2:
                // the geomagnetic model at the fix
                if (!t.hasLocation()) return Double.NaN;
                return new GeoMagneticModel((float) t.getLatitude(), (float) t.getLongitude(), (float) t.getAltitude(), t.getLocationTime()).getDeclination();
            default:
                // the declination the tracker keeps with its compass headings
                return t.hasDeclination() ? t.getDeclination() : Double.NaN;
        }
    }

    /**
     * The satellites NMEA can number, GPS and SBAS only in the legacy constellation mode.
     */
    private List<GpsSatelliteInfo> listed(GpsTracker t) {
        List<GpsSatelliteInfo> list = new ArrayList<>();
        for (GpsSatelliteInfo s : t.getSatellites()) {
            int type = s.getConstellationType();
            if (system(s) >= 0 && id(s) > 0 && (constellationMode == 1 || type == GnssStatus.CONSTELLATION_GPS || type == GnssStatus.CONSTELLATION_SBAS))
                list.add(s);
        }
        return list;
    }

    /**
     * Index into TALKERS from the satellite's constellation type, -1 for an unknown one.
     */
    private static int system(GpsSatelliteInfo s) {
        switch (s.getConstellationType()) {
            case GnssStatus.CONSTELLATION_GPS:
            case GnssStatus.CONSTELLATION_SBAS:
                return 0;
            case GnssStatus.CONSTELLATION_GLONASS:
                return 1;
            case GnssStatus.CONSTELLATION_GALILEO:
                return 2;
            case GnssStatus.CONSTELLATION_BEIDOU:
                return 3;
            case GnssStatus.CONSTELLATION_QZSS:
                return 4;
            case GnssStatus.CONSTELLATION_IRNSS:
                return 5;
        }
        return -1;
    }

    /**
     * NMEA satellite id: per system in the 4.10 form; in the legacy form one range for all
     * (QZSS 193-, BeiDou 201-, Galileo 301-). 0 when there is none.
     */
    private int id(GpsSatelliteInfo s) {
        int svid = s.getPrn();
        boolean nmea410 = satelliteIdMode == 1;
        switch (s.getConstellationType()) {
            case GnssStatus.CONSTELLATION_GPS:
                return svid;
            case GnssStatus.CONSTELLATION_SBAS:
                return svid - 87;
            case GnssStatus.CONSTELLATION_GLONASS:
                // a slot number; a frequency channel (93-106) gives no NMEA id
                return svid <= 32 ? svid + 64 : 0;
            case GnssStatus.CONSTELLATION_GALILEO:
                return nmea410 ? svid : svid + 300;
            case GnssStatus.CONSTELLATION_BEIDOU:
                return nmea410 ? svid : svid + 200;
            case GnssStatus.CONSTELLATION_QZSS:
                return nmea410 ? svid - 192 : svid;
            case GnssStatus.CONSTELLATION_IRNSS:
                return nmea410 ? svid : 0;
        }
        return 0;
    }

    private static String time(GpsTracker t) {
        Calendar c = utc(t);
        return String.format(Locale.US, "%1$tH%1$tM%1$tS.%2$02d", c, c.get(Calendar.MILLISECOND) / 10);
    }

    private static String date(GpsTracker t) {
        return String.format(Locale.US, "%1$td%1$tm%1$ty", utc(t));
    }

    private static Calendar utc(GpsTracker t) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        c.setTimeInMillis(t.getLocationTime());
        return c;
    }

    private static String position(GpsTracker t) {
        return coordinate(t.getLatitude(), 2, 'N', 'S') + "," + coordinate(t.getLongitude(), 3, 'E', 'W');
    }

    /**
     * Degrees and minutes to 1/10000 minute, rounded as a whole so minutes never read 60.
     */
    private static String coordinate(double degrees, int width, char positive, char negative) {
        long units = Math.round(Math.abs(degrees) * 600000);
        return String.format(Locale.US, "%0" + width + "d%02d.%04d,%c", units / 600000, units / 10000 % 60, units % 10000, degrees < 0 ? negative : positive);
    }

    private static String variation(double magvar) {
        if (Double.isNaN(magvar)) return ",";
        return num(Math.abs(magvar), 1) + (magvar < 0 ? ",W" : ",E");
    }

    private static String pressure(double bar) {
        return num(bar * INHG_PER_BAR, 3) + ",I," + num(bar, 5) + ",B";
    }

    private static String num(double value, int decimals) {
        return Double.isNaN(value) ? "" : String.format(Locale.US, "%." + decimals + "f", value);
    }

    /**
     * Adds '$', '*', the XOR of every character between them as two hex digits, and CRLF.
     */
    private static String wrap(CharSequence body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) sum ^= body.charAt(i);
        return "$" + body + String.format(Locale.US, "*%02X\r\n", sum);
    }
}
