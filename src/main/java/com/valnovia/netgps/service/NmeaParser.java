/*
 * Finds the sentence type in NMEA text and, for GSA sentences, copies the PDOP, HDOP and VDOP
 * fields into a GpsTracker under the GN key, whatever talker sent them. The logger is fetched from
 * ServiceMain at construction, so a ServiceMain instance must already exist.
 */
package com.valnovia.netgps.service;

import android.text.TextUtils;

import com.valnovia.netgps.model.Logger;

public class NmeaParser {
    public final String logTag = getClass().getName();
    private Logger logger = ServiceMain.getInstance().getLogger();
    private final GpsProvider gpsSource;

    public NmeaParser(GpsProvider gpsSource) {
        this.gpsSource = gpsSource;
    }

    public void reset() {
    }

    /**
     * The type is the text between the two-letter talker and the first comma. In $GPGSA,... index
     * 0 is $ and 1-2 are GP, so position 3 up to the comma gives GSA.
     */
    private String getSentenceType(String sentence) {
        if (sentence == null)
            return null;
        int marker = sentence.indexOf(",");
        if (marker < 3)
            return null;
        String type = sentence.substring(3, marker);
        if (type.length() < 3)
            return null;
        return type;
    }

    private void parseDop(GpsTracker gpsTracker, String sentence) {
        // $GPGSA,A,3,02,10,12,17,23,08,22,,,,,,1.93,1.29,1.43*0E
        String[] tokens = sentence.split(",");
        String PDOP, HDOP, VDOP;
        try {
            PDOP = tokens[15];
            HDOP = tokens[16];
            VDOP = tokens[17];
        } catch (ArrayIndexOutOfBoundsException e) {
            logger.log(logTag, 5, "Failed to parse DOP: " + sentence);
            return;
        }
        // The last field carries the checksum, so 1.43*0E becomes 1.43; a bare *0E leaves an empty
        // string, which the check below rejects.
        if (VDOP.contains("*")) VDOP = VDOP.split("\\*")[0];
        if (TextUtils.isEmpty(PDOP) || TextUtils.isEmpty(HDOP) || TextUtils.isEmpty(VDOP)) {
            logger.log(logTag, 5, "Failed to parse DOP: " + sentence);
            return;
        }

        try {
            gpsTracker.setPdop("GN", PDOP);
            gpsTracker.setHdop("GN", HDOP);
            gpsTracker.setVdop("GN", VDOP);
        } catch (NumberFormatException e) {
            logger.log(logTag, 5, "Failed to parse DOP: " + sentence);
        }
    }

    public void parseSentence(GpsTracker gpsTracker, String sentence) {
        if (!sentence.startsWith("$"))
            return;
        String type = getSentenceType(sentence);
        if (type == null)
            return;
        switch (type) {
            case "GSA":
                parseDop(gpsTracker, sentence);
                break;
        }
    }
}
