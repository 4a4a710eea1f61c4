package com.valnovia.netgps.service;

import java.util.GregorianCalendar;

/**
 * Class encapsulating the Geo-Magnetic Model. This is essentially a computer-readable
 * version of the set of spherical harmonic coefficients that describe the Earth's
 * main magnetic field.
 *
 */
public class GeoMagneticModel {

  /**
   * Row n holds orders m = 0..n, so row n has n+1 entries. g and h apply at epochMillis, and gDot
   * and hDot are per-year rates added linearly. All four tables must keep the same shape.
   */
  private static final float[][] gCoefficients = new float[][]{{0.0f}, {-29438.2f, -1493.5f}, {-2444.5f, 3014.7f, 1679.0f}, {1351.8f, -2351.6f, 1223.6f, 582.3f}, {907.5f, 814.8f, 117.8f, -335.6f, 69.7f}, {-232.9f, 360.1f, 191.7f, -141.3f, -157.2f, 7.7f}, {69.4f, 67.7f, 72.3f, -129.1f, -28.4f, 13.6f, -70.3f}, {81.7f, -75.9f, -7.1f, 52.2f, 15.0f, 9.1f, -3.0f, 5.9f}, {24.2f, 8.9f, -16.9f, -3.1f, -20.7f, 13.3f, 11.6f, -16.3f, -2.1f}, {5.5f, 8.8f, 3.0f, -3.2f, 0.6f, -13.2f, -0.1f, 8.7f, -9.1f, -10.4f}, {-2.0f, -6.1f, 0.2f, 0.6f, -0.5f, 1.8f, -0.7f, 2.2f, 2.4f, -1.8f, -3.6f}, {3.0f, -1.4f, -2.3f, 2.1f, -0.8f, 0.6f, -0.7f, 0.1f, 1.7f, -0.2f, 0.4f, 3.5f}, {-2.0f, -0.1f, 0.5f, 1.2f, -0.9f, 0.9f, 0.1f, 0.6f, -0.4f, -0.5f, 0.2f, -0.9f, 0.0f}};
  private static final float[][] hCoefficients = new float[][]{{0.0f}, {0.0f, 4796.3f}, {0.0f, -2842.4f, -638.8f}, {0.0f, -113.7f, 246.5f, -537.4f}, {0.0f, 283.3f, -188.6f, 180.7f, -330.0f}, {0.0f, 46.9f, 196.5f, -119.9f, 16.0f, 100.6f}, {0.0f, -20.1f, 32.8f, 59.1f, -67.1f, 8.1f, 61.9f}, {0.0f, -54.3f, -19.5f, 6.0f, 24.5f, 3.5f, -27.7f, -2.9f}, {0.0f, 10.1f, -18.3f, 13.3f, -14.5f, 16.2f, 6.0f, -9.2f, 2.4f}, {0.0f, -21.8f, 10.7f, 11.8f, -6.8f, -6.9f, 7.9f, 1.0f, -3.9f, 8.5f}, {0.0f, 3.3f, -0.4f, 4.6f, 4.4f, -7.9f, -0.6f, -4.2f, -2.9f, -1.1f, -8.8f}, {0.0f, 0.0f, 2.1f, -0.6f, -1.1f, 0.7f, -0.2f, -2.1f, -1.5f, -2.6f, -2.0f, -2.3f}, {0.0f, -1.0f, 0.3f, 1.8f, -2.2f, 0.3f, 0.7f, -0.1f, 0.3f, 0.2f, -0.9f, -0.2f, 0.8f}};
  private static final float[][] gDotCoefficients = new float[][]{{0.0f}, {7.0f, 9.0f}, {-11.0f, -6.2f, 0.3f}, {2.4f, -5.7f, 2.0f, -11.0f}, {-0.8f, -0.9f, -6.5f, 5.2f, -4.0f}, {-0.3f, 0.6f, -0.8f, 0.1f, 1.2f, 1.4f}, {-0.8f, -0.5f, -0.1f, 1.6f, -1.6f, 0.0f, 1.2f}, {-0.3f, -0.2f, -0.3f, 0.9f, 0.1f, -0.6f, -0.9f, 0.7f}, {-0.1f, 0.2f, -0.2f, 0.5f, -0.1f, 0.4f, 0.4f, -0.1f, 0.4f}, {-0.1f, -0.1f, 0.0f, 0.4f, -0.4f, 0.0f, 0.3f, 0.0f, 0.0f, -0.3f}, {0.0f, 0.0f, -0.1f, 0.2f, -0.1f, -0.2f, 0.0f, -0.1f, -0.2f, -0.1f, 0.0f}, {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -0.1f, 0.0f, 0.0f, 0.0f, -0.1f, 0.0f, -0.1f}, {0.0f, 0.0f, 0.0f, 0.0f, -0.1f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -0.1f}};
  private static final float[][] hDotCoefficients = new float[][]{{0.0f}, {0.0f, -30.2f}, {0.0f, -29.6f, -17.3f}, {0.0f, 6.5f, -0.8f, -2.0f}, {0.0f, -0.4f, 5.8f, 3.8f, -3.5f}, {0.0f, 0.2f, 2.3f, 0.0f, 3.3f, -0.6f}, {0.0f, 0.3f, -1.5f, -1.2f, 0.4f, 0.2f, 1.3f}, {0.0f, 0.6f, 0.5f, -0.8f, -0.2f, -1.1f, 0.1f, 0.2f}, {0.0f, -0.4f, 0.6f, -0.1f, 0.6f, -0.2f, -0.5f, 0.5f, 0.1f}, {0.0f, -0.3f, 0.1f, -0.4f, 0.3f, 0.1f, 0.0f, -0.1f, 0.5f, 0.2f}, {0.0f, 0.0f, 0.1f, -0.2f, 0.1f, -0.1f, 0.1f, 0.0f, -0.1f, 0.2f, 0.0f}, {0.0f, 0.0f, 0.1f, 0.0f, 0.1f, 0.0f, 0.0f, 0.1f, 0.0f, -0.1f, 0.0f, -0.1f}, {0.0f, 0.0f, 0.0f, -0.1f, 0.1f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -0.1f}};

  /**
   * Reference instant for the Dot rates, built in the default time zone. Earlier timestamps give a
   * negative yearsSinceEpoch.
   */
  private static final long epochMillis = new GregorianCalendar(2015, 1, 1).getTimeInMillis();

  /**
   * Has one row more than the coefficient tables; only rows 0..length-1 are read.
   */
  private static final float[][] schmidtFactors = buildSchmidtFactors(gCoefficients.length);
  private float northField;
  private float eastField;
  private float downField;
  private float latRad; // Geocentric latitude in radians
  private float lonRad; // Longitude in radians
  private float radius; // Distance to Earth's center in km

  /**
   * Column 0 grows by (2i-1)/i, and each later column scales the previous one by
   * sqrt((i-j+1)*k/(i+j)), where k is 2 only for j == 1. Example for i = 2: 1.5, 1.5*sqrt(4/3) =
   * 1.732, then 1.732*sqrt(1/4) = 0.866.
   */
  private static float[][] buildSchmidtFactors(int order) {
    final float[][] factors = new float[order + 1][];
    factors[0] = new float[]{1.0f};
    for (int i = 1; i <= order; ++i) {
      factors[i] = new float[i + 1];
      factors[i][0] = factors[i - 1][0] * (2 * i - 1) / i;

      for (int j = 1; j <= i; ++j) {
        factors[i][j] = factors[i][j - 1] * (float) Math.sqrt((float) ((i - j + 1) * (j == 1 ? 2 : 1)) / (i + j));
      }
    }
    return factors;
  }

  /**
   * Computes the magnetic field components at the given position and time.
   */
  public GeoMagneticModel(float latitude, float longitude, float altitude, long timestampMillis) {
    assert gCoefficients.length == hCoefficients.length;
    final int order = gCoefficients.length;
    final float clampedLatitude;
    // If we are standing too close to the North or South pole, bad things happen
    // To force a better result we will move the position to a little bit off the pole
    if (latitude > 89.99999f) {
      // Clamping keeps cos(latRad) nonzero, because inverseCosLatitude below divides by it.
      clampedLatitude = 89.99999f;
    } else {
      if (latitude < -89.99999f) {
        clampedLatitude = -89.99999f;
      } else {
        clampedLatitude = latitude;
      }
    }
    setLocation(clampedLatitude, longitude, altitude);
    // Takes colatitude. Degree order-1 gives rows 0..order-1, matching the coefficient rows.
    final LegendreTable legendre = new LegendreTable(order - 1, (float) (Math.PI / 2.0 - latRad));

    // Entry k is (6371.2/radius)^k, so at radius 6371.2 every entry is 1. The loop reads up to
    // index order+1.
    final float[] relativeRadiusPower = new float[order + 2]; // Array is indexed by [n+2] below
    relativeRadiusPower[0] = 1;
    relativeRadiusPower[1] = (6371.2f / radius);

    for (int i = 2; i < relativeRadiusPower.length; ++i) {
      relativeRadiusPower[i] = relativeRadiusPower[i - 1] * relativeRadiusPower[1];
    }
    final float[] sinMLon = new float[order];
    final float[] cosMLon = new float[order];
    sinMLon[0] = 0.0f;
    cosMLon[0] = 1.0f;

    sinMLon[1] = (float) Math.sin(lonRad);
    cosMLon[1] = (float) Math.cos(lonRad);

    // Builds sin and cos of m*lon by angle addition from smaller multiples. x and y are both below
    // m and already filled; for m = 3, x = 1 and y = 2.
    for (int m = 2; m < order; ++m) {
      int x = m >> 1;
      int y = m - x;
      sinMLon[m] = sinMLon[x] * cosMLon[y] + cosMLon[x] * sinMLon[y];
      cosMLon[m] = cosMLon[x] * cosMLon[y] - sinMLon[x] * sinMLon[y];
    }
    // Finite only because the latitude was clamped off the poles.
    float inverseCosLatitude = 1.0f / (float) Math.cos(latRad);
    float yearsSinceEpoch = (timestampMillis - epochMillis) / 3.1536E10f; // milliseconds in a 365-day year
    float gcArg = 0.f, hcArg = 0.f;
    // Starts at n = 1, so row 0 of every table is never used.
    for (int n = 1; n < order; ++n) {
      for (int m = 0; m <= n; ++m) {
        gcArg = gCoefficients[n][m] + gDotCoefficients[n][m] * yearsSinceEpoch;
        hcArg = hCoefficients[n][m] + hDotCoefficients[n][m] * yearsSinceEpoch;

        northField += relativeRadiusPower[n + 2]
          * (gcArg * cosMLon[m] + hcArg * sinMLon[m])
          * legendre.legendreDP[n][m]
          * schmidtFactors[n][m];

        // The factor m makes every m = 0 term contribute nothing to the east component.
        eastField += m * relativeRadiusPower[n + 2]
          * (gcArg * sinMLon[m] - hcArg * cosMLon[m])
          * legendre.legendreP[n][m]
          * schmidtFactors[n][m]
          * inverseCosLatitude;

        downField -= (n + 1) * relativeRadiusPower[n + 2]
          * (gcArg * cosMLon[m] + hcArg * sinMLon[m])
          * legendre.legendreP[n][m]
          * schmidtFactors[n][m];
      }
    }

    // Rotate the field from geocentric to geodetic coordinates
    double latDiffRad = Math.toRadians(clampedLatitude) - latRad;
    // Both rotated components need the pre-rotation north value, so it is kept before northField
    // is overwritten.
    final float geocentricNorth = northField;
    northField = (float) (geocentricNorth * Math.cos(latDiffRad) + downField * Math.sin(latDiffRad));
    downField = (float) (-geocentricNorth * Math.sin(latDiffRad) + downField * Math.cos(latDiffRad));
  }

  /**
   * Converts a geodetic position to geocentric latitude and longitude in radians
   * and the distance to the Earth's center in km.
   *
   * @param latitude  The latitude, in decimal degrees.
   * @param longitude The longitude, in decimal degrees.
   * @param altitude  The altitude above the geode (NOT the spherical Earth) in meters
   */
  private void setLocation(float latitude, float longitude, float altitude) {
    // Converts meters to km to match the squared axes below.
    altitude = altitude / 1000.0f;
    final float a2 = 4.0680636E07f; // WGS84 ellipsoid major axis squared, in km
    final float b2 = 4.04083E07f; // WGS84 ellipsoid minor axis squared, in km
    final double latitudeRad = Math.toRadians(latitude);
    final float latRadCos = (float) Math.cos(latitudeRad);
    final float latRadSin = (float) Math.sin(latitudeRad);

    // a2*cos^2 + b2*sin^2 of the geodetic latitude. It feeds both the geocentric latitude and the
    // radius.
    final float nSquared = latRadCos * a2 * latRadCos + latRadSin * b2 * latRadSin;
    final float altitudeCosCenterDist = (float) Math.sqrt(nSquared) * altitude;

    // Divides by latRadCos, which is nonzero only because callers clamp the latitude off the
    // poles.
    latRad = (float) Math.atan(
      latRadSin / latRadCos * (b2 + altitudeCosCenterDist) / (altitudeCosCenterDist + a2));

    lonRad = (float) Math.toRadians(longitude);

    radius = (float) Math.sqrt(altitude * altitude +
      altitude * 2.0f * (float) Math.sqrt(nSquared) +
      (1.6549141E15f * latRadCos * latRadCos + 1.6328307E15f * latRadSin * latRadSin) / nSquared);
  }

  /**
   * Degrees from north toward east, in -180..180. Zero when both horizontal components are zero.
   */
  public float getDeclination() {

    return (float) Math.toDegrees(Math.atan2(eastField, northField));
  }

  /**
   * Stores the tables of Gauss-normalized associated Legendre functions
   * for a specific field location.
   */
  static private class LegendreTable {
    /*
     * Explanation:
     *
     * One Problem with Associated Legendre functions is that just evaluating the function
     * itself is unstable for large orders {@code n}.
     * Therefore, here, the second order recurrence is applied from the start, no shortcuts.
     */

    /* These will hold the Gauss-normalized associated Legendre functions
     * for a specific location. */
    public final float[][] legendreP;
    public final float[][] legendreDP;

    /**
     * degree is the highest n filled; theta is colatitude. Row n holds orders 0..n for both
     * tables.
     */
    public LegendreTable(int degree, float theta) {
      final float cos = (float) Math.cos(theta);
      final float sin = (float) Math.sin(theta);
      final int s = degree + 1;
      legendreP = new float[s][];
      legendreDP = new float[s][];
      // Fill the table
      legendreP[0] = new float[]{1.0f}; // p[0][0]
      legendreDP[0] = new float[]{0.0f}; // dp[0][0]
      for (int n = 1; n <= degree; ++n) {
        legendreP[n] = new float[n + 1];
        legendreDP[n] = new float[n + 1];
        for (int m = 0; m <= n; ++m) {
          if (n == m) { // Handle recurrence relation using sectoral harmonics
            // The diagonal uses only the previous diagonal entry, and m-1 is valid because n == m
            // >= 1.
            legendreP[n][m] = legendreP[n - 1][m - 1] * sin;
            legendreDP[n][m] = legendreP[n - 1][m - 1] * cos + legendreDP[n - 1][m - 1] * sin;
          } else { // If we are either initializing p[1][0] or
            if (n == 1 || m == n - 1) { // p[n][n-1]
              // this has to be scalar because p[n-2][-1] is invalid
              legendreP[n][m] = cos * legendreP[n - 1][m];
              legendreDP[n][m] = -sin * legendreP[n - 1][m] + cos * legendreDP[n - 1][m];
            } else { // All other cases
              assert n > 1 && m < n - 1;
              // The cast makes this float division. Example for n = 2, m = 0: (1 - 0) / (3 * 1) =
              // 1/3.
              final float k = ((float) ((n - 1) * (n - 1) - m * m)) / ((2 * n - 1) * (2 * n - 3));
              legendreP[n][m] = cos * legendreP[n - 1][m] - k * legendreP[n - 2][m];
              legendreDP[n][m] = -sin * legendreP[n - 1][m] + cos * legendreDP[n - 1][m] - k * legendreDP[n - 2][m];
            }
          }
        }
      }
    }
  }
}
