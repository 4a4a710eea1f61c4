/*
 * Maps satellite identifiers to a SatelliteSystem. One method splits a lone PRN number into fixed
 * ranges and single values. The other uses a GnssStatus constellation type and, for SBAS only, the
 * satellite id. Input that matches nothing gives UNKNOWN. A further helper reports whether the
 * device runs Android N or later.
 */
package com.valnovia.netgps.satellite;

import android.location.GnssStatus;
import android.os.Build;

public class SatelliteLookup {

    private static StringBuilder sb = new StringBuilder();

    /**
     * Every range check uses exclusive bounds: 1–32 is NAVSTAR, 65–96 GLONASS, 193–200 QZSS,
     * 201–235 BEIDOU and 301–330 GALILEO. Single values between 33 and 51 select individual SBAS
     * satellites. For example, prn 65 gives GLONASS and prn 64 gives UNKNOWN.
     */
    @Deprecated
    public static SatelliteSystem getSystemByPrn(int prn) {
        if (prn < 33 && prn > 0) {
            return SatelliteSystem.NAVSTAR;
        }
        if (prn == 33) {
            return SatelliteSystem.INMARSAT_3F2;
        }
        if (prn == 39) {
            return SatelliteSystem.INMARSAT_3F5;
        }
        if (prn == 40 || prn == 41) {
            return SatelliteSystem.GAGAN;
        }
        if (prn == 46) {
            return SatelliteSystem.INMARSAT_4F3;
        }
        if (prn == 48) {
            return SatelliteSystem.GALAXY_15;
        }
        if (prn == 49) {
            return SatelliteSystem.SES_5;
        }
        if (prn == 51) {
            return SatelliteSystem.ANIK;
        }
        if (prn > 64 && prn < 97) {
            return SatelliteSystem.GLONASS;
        }
        if (prn > 192 && prn < 201) {
            return SatelliteSystem.QZSS;
        }
        if (prn > 200 && prn < 236) {
            return SatelliteSystem.BEIDOU;
        }
        if (prn > 300 && prn < 331) {
            return SatelliteSystem.GALILEO;
        }

        return SatelliteSystem.UNKNOWN;
    }

    /**
     * Only SBAS looks at the id; every other listed constellation maps the same way whatever the
     * id. Constellation types without a case fall through to UNKNOWN.
     */
    public static SatelliteSystem getSystemByTypeAndId(int type, int id) {
        switch (type) {
            case GnssStatus.CONSTELLATION_UNKNOWN:
                return SatelliteSystem.UNKNOWN;
            case GnssStatus.CONSTELLATION_GPS:
                return SatelliteSystem.NAVSTAR;
            case GnssStatus.CONSTELLATION_SBAS:
                // SBAS ids here lie between 120 and 139 and differ from the PRN table's numbers
                // for the same satellites; INMARSAT_3F2, for instance, is 120 here and 33 in the
                // PRN table.
                if (id == 120) {
                    return SatelliteSystem.INMARSAT_3F2;
                }
                if (id == 123) {
                    return SatelliteSystem.ASTRA_5B;
                }
                if (id == 126) {
                    return SatelliteSystem.INMARSAT_3F5;
                }
                // Three ids map to GAGAN, while the PRN table uses only 40 and 41 for it.
                if (id == 127 || id == 128 || id == 139) {
                    return SatelliteSystem.GAGAN;
                }
                if (id == 133) {
                    return SatelliteSystem.INMARSAT_4F3;
                }
                if (id == 135) {
                    return SatelliteSystem.GALAXY_15;
                }
                if (id == 136) {
                    return SatelliteSystem.SES_5;
                }
                if (id == 138) {
                    return SatelliteSystem.ANIK;
                }
                return SatelliteSystem.UNKNOWN;

            case GnssStatus.CONSTELLATION_GLONASS:
                return SatelliteSystem.GLONASS;
            case GnssStatus.CONSTELLATION_QZSS:
                return SatelliteSystem.QZSS;
            case GnssStatus.CONSTELLATION_BEIDOU:
                return SatelliteSystem.BEIDOU;
            case GnssStatus.CONSTELLATION_GALILEO:
                return SatelliteSystem.GALILEO;
        }

        return SatelliteSystem.UNKNOWN;
    }

    public static boolean isNougatOrLater() {
        // GnssStatus and its constellation constants are available from API level 24, which is N.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }
}
