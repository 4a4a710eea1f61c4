/*
 * Names the navigation systems and the individual augmentation satellites the lookups can return,
 * with UNKNOWN for unmatched input.
 */
package com.valnovia.netgps.satellite;

public enum SatelliteSystem {
    NAVSTAR, GLONASS, QZSS, BEIDOU, GALILEO, GAGAN, ANIK, GALAXY_15, INMARSAT_3F2, INMARSAT_3F5, INMARSAT_4F3, SES_5, ASTRA_5B,
    UNKNOWN
}
