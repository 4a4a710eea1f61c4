/*
 * Gathers the service's position, orientation, satellite and NMEA DOP data into one mutable
 * object. A location fix enters through onLocation, which keeps it only if isBetterLocation
 * prefers it; setLocation then copies its fields and adds it to a short newest-first history.
 * Accelerometer, magnetometer and rotation-vector setters rebuild a rotation matrix and call
 * updateOrientation. That yields a magnetic heading and, once a fix with altitude exists,
 * declination and true heading. Satellite status calls rebuild the satellite list, and DOP strings
 * arrive through talker-keyed setters that getReportedDop reads back. Setters lock on the tracker
 * itself, while the satellite list and the history each lock on their own object.
 */
package com.valnovia.netgps.service;

import android.annotation.TargetApi;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Build;

import com.gps.geo.track.GeoMath;
import com.gps.geo.track.GeoPoint;

import com.valnovia.netgps.model.Logger;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

public class GpsTracker {
    final String logTag = getClass().getName();

    // location data
    private String provider;
    private boolean hasLocation = false;
    private long locationTime;
    private double latitude;
    private double longitude;
    /**
     * setLocation copies each has* flag below from the Location along with its value, so a later
     * fix lacking that field clears the flag again.
     */
    private boolean hasAltitude = false;
    private double altitude;
    private boolean hasSpeed = false;
    private float speed;
    private boolean hasBearing = false;
    private float bearing;
    private boolean hasAccuracy = false;
    private float accuracy;
    /**
     * Unlike the location flags, hasPressure and hasCompassAccuracy are only ever set to true, by
     * their own setters.
     */
    private boolean hasPressure = false;
    private float pressure;

    private String gpsSatellites = "";
    private String glonassSatellites = "";
    private String gnssSatellites = "";

    private String gpsSatelliteIds = "";
    private String glonassSatelliteIds = "";
    private String gnssSatelliteIds = "";

    private String gpsSatelliteCount = "";
    private String glonassSatelliteCount = "";
    private String gnssSatelliteCount = "";

    /**
     * These start as empty strings; the talker-keyed setters fill them from NMEA input.
     */
    private String pdopGps = "";
    private String pdopGlonass = "";
    private String pdopGnss = "";

    private String hdopGps = "";
    private String hdopGlonass = "";
    private String hdopGnss = "";

    private String vdopGps = "";
    private String vdopGlonass = "";
    private String vdopGnss = "";

    private String gpsInUseIds = "";
    private String glonassInUseIds = "";
    private String gnssInUseIds = "";

    private String gpsTalkerData = "";
    private String glonassTalkerData = "";
    private String gnssTalkerData = "";

    /**
     * Each status update replaces the contents wholesale under this list's own monitor; outside
     * code gets only copies, through getSatellites.
     */
    private ArrayList<GpsSatelliteInfo> satellites = new ArrayList<>();

    private int timeToFirstFix;

    private final int historySize = 10;
    private LinkedList<GeoPoint> locationHistory = new LinkedList<>();
    /**
     * Each of these holds a cloned copy of the latest raw reading; a rotation matrix can be
     * computed only once both are present.
     */
    private float[] accelerometerValues;
    private float[] magneticValues;
    /**
     * Four preallocated slots let longer sensor arrays be copied in place; shorter arrays replace
     * the buffer with a clone.
     */
    private float[] rotationVector;
    private Logger logger;

    private boolean hasHeading = false;
    private boolean hasMagneticHeading = false;
    private boolean hasDeclination = false;
    private boolean hasCompassAccuracy = false;
    /**
     * In degrees; these keep their last numbers when their has* flag goes false, so read the flag
     * first.
     */
    private float trueHeading = 0;
    private float magneticHeading = 0;
    private float declination = 0;
    private int compassAccuracy = 0;

    /**
     * Constructor
     */
    public GpsTracker(Logger logger) {
        rotationVector = new float[4];
        this.logger = logger;
    }

    // rotation matrix, orientation angles and inclination matrix used by SensorManager
    volatile float[] rotationMatrix = new float[16];
    /**
     * rotationMatrix has 16 entries, so SensorManager fills it in 4x4 form; orientationAngles
     * receives azimuth, pitch and roll in radians, and the 3x3 inclinationMatrix is a by-product
     * of getRotationMatrix.
     */
    volatile float[] orientationAngles = new float[3];
    volatile float[] inclinationMatrix = new float[9];

    /**
     * Builds rotationMatrix from the stored rotation vector alone, needing no accelerometer or
     * magnetic data.
     */
    private void updateRotationMatrixFromVector() {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
    }

    /**
     * Leaves rotationMatrix untouched and returns false until both readings exist; otherwise
     * passes on SensorManager.getRotationMatrix's own success flag.
     */
    private boolean updateRotationMatrix() {
        if (accelerometerValues == null || magneticValues == null)
            return false;
        return SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magneticValues);
    }


    /**
     * Reads the azimuth from rotationMatrix, so it must run after one of the update methods has
     * refreshed the matrix. Both branches produce a magnetic heading; declination and true heading
     * also need a fix with altitude, because the geomagnetic model is evaluated at that position
     * and the current time.
     */
    private void updateOrientation() {
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        if (hasAltitude() && hasLocation()) {
            GeoMagneticModel geomagneticModel = new GeoMagneticModel((float) latitude, (float) longitude, (float) altitude, System.currentTimeMillis());
            declination = geomagneticModel.getDeclination();
            hasDeclination = true;

            // The azimuth comes back in radians from -pi to pi; for example -1.5708 rad is -90
            // degrees, which becomes 270.
            float magHead = (float) Math.toDegrees(orientationAngles[0]);
            // normalize magnetic heading to the range 0:360
            if (magHead < 0)
                magHead = magHead + 360;
            magneticHeading = magHead;
            hasMagneticHeading = true;

            // true heading is the magnetic heading corrected by the declination
            float trueHead = (float) (Math.toDegrees(orientationAngles[0]) + declination);
            if (trueHead < 0)
                trueHead = trueHead + 360;
            trueHeading = trueHead;
            hasHeading = true;
        } else {
            // Without a fix that has altitude, the flags mark true heading and declination
            // unavailable, but the old numbers stay in their fields.
            hasHeading = false;
            hasDeclination = false;
            float magHead = (float) Math.toDegrees(orientationAngles[0]);
            // normalize magnetic heading to the range 0:360
            if (magHead < 0)
                magHead = magHead + 360;
            magneticHeading = magHead;
            hasMagneticHeading = true;
        }
    }

    /**
     * Formats one coordinate as degrees, degrees:minutes, or degrees:minutes:seconds, with the
     * last part in decimal. Example: -122.5 with FORMAT_MINUTES gives -122:30, and 10.5 with
     * FORMAT_SECONDS gives 10:30:0. NaN, values outside -180..180 and other format codes throw.
     */
    public static String formatCoordinate(double coordinate, int type) {
        if (coordinate < -180 || coordinate > 180 || Double.isNaN(coordinate))
            throw new IllegalArgumentException("coordinate=" + coordinate);
        if (type != Location.FORMAT_DEGREES && type != Location.FORMAT_MINUTES && type != Location.FORMAT_SECONDS)
            throw new IllegalArgumentException("outputType=" + type);

        StringBuilder sb = new StringBuilder();

        // Handle negative values
        if (coordinate < 0) {
            sb.append('-');
            coordinate = -coordinate;
        }

        // examine dms only for minutes/seconds type
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
        df.applyPattern("###.#####");

        if (type == Location.FORMAT_MINUTES || type == Location.FORMAT_SECONDS) {
            int degrees = (int) Math.floor(coordinate);
            sb.append(degrees);
            sb.append(':');
            coordinate = (coordinate - degrees) * 60.0d;

            if (type == Location.FORMAT_SECONDS) {
                int minutes = (int) Math.floor(coordinate);
                sb.append(minutes);
                sb.append(':');
                coordinate = (coordinate - minutes) * 60.0d;
            }
        }
        sb.append(df.format(coordinate));
        return sb.toString();
    }

    /**
     * Determines whether one Location reading is better than the current Location fix.
     *
     * @param location The new Location that you want to evaluate
     */
    private boolean isBetterLocation(Location location) {
        // This is two minutes in milliseconds: a fix that much newer wins outright, and one that
        // much older loses outright, before accuracy is weighed. Because locationTime starts at 0,
        // a first fix with a real timestamp counts as significantly newer and is accepted.
        final long MIN_DELAY = 120000;

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - getLocationTime();
        boolean isSignificantlyNewer = timeDelta > MIN_DELAY;
        boolean isSignificantlyOlder = timeDelta < -MIN_DELAY;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        float MIN_DELTA_ACCURACY = 200;
        // The difference is truncated to whole units, so a new accuracy of 10.6 against a current
        // 10 gives 0: neither more nor less accurate. A new 250.7 against 10 gives 240, which is
        // above 200 and so significantly less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > MIN_DELTA_ACCURACY;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * push adds at the head and removeLast trims the tail, so the list runs newest first and never
     * exceeds historySize. The first point is always stored. Later points are stored only when
     * farther from the newest point, getFirst(), than the current accuracy, or unconditionally when accuracy is
     * unknown or zero.
     */
    private void addLocationToHistory(Location location) {

        // skip the new point if it lies within the current accuracy of the newest stored point
        synchronized (locationHistory) {
            if (locationHistory.size() == 0) {
                locationHistory.push(new GeoPoint(location.getLatitude(), location.getLongitude(), location.getTime()));
            } else {
                // The threshold is the accuracy that setLocation has just copied from this same
                // fix, not the previous fix's, because setLocation assigns the field before
                // calling here.
                if (hasAccuracy && accuracy > 0) {
                    GeoPoint lastPoint = locationHistory.getFirst();
                    GeoPoint newPoint = new GeoPoint(location.getLatitude(), location.getLongitude(), location.getTime());
                    double length = GeoMath.distance(lastPoint, newPoint);
                    if (length > accuracy) {
                        locationHistory.push(newPoint);
                    } else {
                        return;
                    }
                } else {
                    locationHistory.push(new GeoPoint(location.getLatitude(), location.getLongitude(), location.getTime()));
                }
            }
            while (locationHistory.size() > historySize)
                locationHistory.removeLast();
        }
    }

    private boolean isSameProvider(String provider1, String provider2) {
        // A null provider on either side counts as different, so a newer, somewhat less accurate
        // fix is then rejected by isBetterLocation.
        if (provider1 == null || provider2 == null)
            return false;
        return provider1.equals(provider2);
    }

    String getGpsInUseIds() {
        return gpsInUseIds;
    }

    String getGlonassInUseIds() {
        return glonassInUseIds;
    }

    String getGnssInUseIds() {
        return gnssInUseIds;
    }

    boolean hasHeading() {
        return hasHeading;
    }

    boolean hasMagneticHeading() {
        return hasMagneticHeading;
    }

    boolean hasDeclination() {
        return hasDeclination;
    }

    boolean hasCompassAccuracy() {
        return hasCompassAccuracy;
    }

    float getTrueHeading() {
        return trueHeading;
    }

    float getMagneticHeading() {
        return magneticHeading;
    }

    float getDeclination() {
        return declination;
    }

    int getCompassAccuracy() {
        return compassAccuracy;
    }

    boolean hasPressure() {
        return hasPressure;
    }

    float getPressure() {
        return pressure;
    }

    synchronized void setPressure(float pressure) {
        if (!hasPressure)
            hasPressure = true;
        this.pressure = pressure;
    }

    synchronized void setCompassAccuracy(int accuracy) {
        if (!hasCompassAccuracy)
            hasCompassAccuracy = true;
        this.compassAccuracy = accuracy;
    }

    @TargetApi(Build.VERSION_CODES.N)
    void updateFromGnssStatus(GnssStatus status) {
        // The list is cleared and refilled inside the lock, and every other access in this class
        // takes the same lock, so readers see either the old list or the complete new one. Entries
        // are read by index i in the status. Unlike the GpsStatus path, this does not update time
        // to first fix.
        synchronized (satellites) {
            satellites.clear();
            for (int i = 0; i < status.getSatelliteCount(); i++) {
                GpsSatelliteInfo satellite = new GpsSatelliteInfo(status.getSvid(i));
                satellite.setConstellationType(status.getConstellationType(i));
                satellite.setSnr(status.getCn0DbHz(i));
                satellite.setElevation(status.getElevationDegrees(i));
                satellite.setAzimuth(status.getAzimuthDegrees(i));
                satellite.setEphemerisAvailable(status.hasEphemerisData(i));
                satellite.setAlmanacAvailable(status.hasAlmanacData(i));
                satellite.setUsedInFix(status.usedInFix(i));

                // Carrier frequency calls exist only from API 26; on older versions those fields
                // keep whatever GpsSatelliteInfo starts with.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    satellite.setHasCarrierFrequency(status.hasCarrierFrequencyHz(i));
                    satellite.setCarrierFrequencyHz(status.getCarrierFrequencyHz(i));
                }

                satellites.add(satellite);
            }
        }
    }


    void updateFromGpsStatus(GpsStatus gpsStatus) {
        // Uses the same clear-and-refill under the satellites lock, filling each entry through
        // GpsSatelliteInfo.updateFrom and also storing the status's time to first fix.
        synchronized (satellites) {
            satellites.clear();
            for (GpsSatellite s : gpsStatus.getSatellites()) {
                GpsSatelliteInfo satellite = new GpsSatelliteInfo(s.getPrn());
                satellite.updateFrom(s);
                satellites.add(satellite);
            }
            setTimeToFirstFix(gpsStatus.getTimeToFirstFix());
        }
    }

    /**
     * Holding the tracker lock makes the comparison in isBetterLocation and the write in
     * setLocation one step relative to the other synchronized setters.
     */
    synchronized void onLocation(Location newLocation) {
        if (newLocation == null)
            return;
        if (isBetterLocation(newLocation))
            setLocation(newLocation);
    }

    /**
     * Only "GP", "GL" and "GN" select a field; any other talker is ignored.
     */
    synchronized void setVdop(String talker, String vdop) {
        if (talker.contentEquals("GP"))
            vdopGps = vdop;
        else if (talker.contentEquals("GL"))
            vdopGlonass = vdop;
        else if (talker.contentEquals("GN"))
            vdopGnss = vdop;
    }

    synchronized void setRotationVector(float[] values) {
        if (values == null)
            return;
        // An array longer than four is cut to its first four values in the existing buffer. A
        // shorter one replaces the buffer with a copy, so a three-value vector stays three long.
        if (values.length > 4)
            System.arraycopy(values, 0, rotationVector, 0, 4);
        else
            rotationVector = values.clone();
        updateRotationMatrixFromVector();
        updateOrientation();
    }

    /**
     * Always computes DOP through PositionCalculator from this tracker, rather than parsing the
     * stored NMEA strings as getReportedDop does first.
     */
    public double[] getComputedDop() {
        return PositionCalculator.compute(this, null);
    }

    synchronized void setTimeToFirstFix(int valueMs) {
        this.timeToFirstFix = valueMs;
    }

    /**
     * Copies every field of the fix, including values whose has* flag is false, then records the
     * fix in the history. This method is not synchronized itself; onLocation calls it under the
     * tracker lock.
     */
    public void setLocation(Location location) {
        this.provider = location.getProvider();
        this.locationTime = location.getTime();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.hasAltitude = location.hasAltitude();
        this.altitude = location.getAltitude();
        this.hasSpeed = location.hasSpeed();
        this.speed = location.getSpeed();
        this.hasBearing = location.hasBearing();
        this.bearing = location.getBearing();
        this.hasAccuracy = location.hasAccuracy();
        this.accuracy = location.getAccuracy();

        // set flags and add to history
        this.hasLocation = true;

        addLocationToHistory(location);
    }


    synchronized void setHdop(String talker, String hdop) {
        if (talker.contentEquals("GP"))
            hdopGps = hdop;
        else if (talker.contentEquals("GL"))
            hdopGlonass = hdop;
        else if (talker.contentEquals("GN"))
            hdopGnss = hdop;
    }

    /**
     * Stores a copy, then recomputes orientation only if both readings are present and
     * SensorManager accepts them; until a magnetic reading arrives, each call logs a failure at
     * level 3.
     */
    synchronized void setAccelerometerValues(float[] values) {
        if (values == null)
            return;
        accelerometerValues = values.clone();
        if (updateRotationMatrix())
            updateOrientation();
        else logger.log(logTag, 3, "getRotationMatrix failed");
    }

    /**
     * Returns PDOP, HDOP and VDOP in that order, parsed from the GN-keyed strings. While any of
     * them is still the initial empty string, parseDouble throws and the values computed by
     * PositionCalculator are returned instead.
     */
    public double[] getReportedDop() {
        try {
            return new double[]{Double.parseDouble(getPdop()), Double.parseDouble(getHdop()), Double.parseDouble(getVdop())};
        } catch (NumberFormatException ex) {
            return PositionCalculator.compute(this, null);
        }
    }

    synchronized void setPdop(String talker, String pdop) {
        if (talker.contentEquals("GP"))
            pdopGps = pdop;
        else if (talker.contentEquals("GL"))
            pdopGlonass = pdop;
        else if (talker.contentEquals("GN"))
            pdopGnss = pdop;
    }

    synchronized void setMagneticValues(float[] values) {
        if (values == null)
            return;
        magneticValues = values.clone();
        if (updateRotationMatrix())
            updateOrientation();
        else logger.log(logTag, 3, "getRotationMatrix failed");
    }

    /**
     * location history access
     */
    GeoPoint[] getLocationHistory() {
        // Returns null rather than an empty array when nothing is stored; otherwise it returns
        // fresh GeoPoint copies built under the history lock, newest first.
        synchronized (locationHistory) {
            if (locationHistory.isEmpty())
                return null;
            GeoPoint[] array = new GeoPoint[locationHistory.size()];
            for (int i = 0; i < locationHistory.size(); i++) {
                GeoPoint dataPoint = locationHistory.get(i);
                array[i] = new GeoPoint(dataPoint.latitude, dataPoint.longitude, dataPoint.time);
            }
            return array;
        }
    }

    /***************************
     * getters - Location related
     ***************************/
    public String getProvider() {
        return provider;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    public boolean hasSpeed() {
        return hasSpeed;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean hasBearing() {
        return hasBearing;
    }

    public float getBearing() {
        return bearing;
    }

    public boolean hasAccuracy() {
        return hasAccuracy;
    }

    public float getAccuracy() {
        return accuracy;
    }

    ArrayList<GpsSatelliteInfo> getSatellites() {
        // Each entry is copied with copyFrom while the lock is held, so callers can read the
        // result while status updates keep replacing the live list.
        synchronized (satellites) {
            ArrayList<GpsSatelliteInfo> arrayList = new ArrayList<>(satellites.size());
            for (GpsSatelliteInfo satellite : satellites) {
                GpsSatelliteInfo gsi = new GpsSatelliteInfo(satellite.getPrn());
                gsi.copyFrom(satellite);
                arrayList.add(gsi);
            }
            return arrayList;
        }
    }

    /**
     * satellite data access
     */
    String getGpsSatellites() {
        return gpsSatellites;
    }

    String getGlonassSatellites() {
        return glonassSatellites;
    }

    String getGnssSatellites() {
        return gnssSatellites;
    }

    /**
     * All three DOP getters return only the GN-keyed values, which is where NmeaParser stores
     * them.
     */
    String getPdop() {
        return pdopGnss;
    }

    String getHdop() {
        return hdopGnss;
    }

    String getVdop() {
        return vdopGnss;
    }

    String getGpsTalkerData() {
        return gpsTalkerData;
    }

    String getGlonassTalkerData() {
        return glonassTalkerData;
    }

    String getGnssTalkerData() {
        return gnssTalkerData;
    }
}
