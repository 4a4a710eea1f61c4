/*
 * Stores integer lists in the remote service's string preferences as comma-joined text and parses
 * them back, and wraps Android's Base64 codec with default flags. setIntegerArrayList writes the
 * text under a key and commits it, and getIntegerArrayList reads the same key and parses each
 * element. Failures are logged through the passed Logger with numeric levels instead of being
 * thrown.
 */
package com.valnovia.netgps.model;

import android.os.RemoteException;
import android.util.Base64;

import com.valnovia.netgps.RemoteService;

import java.util.ArrayList;

public class PrefCodec {
    static final String TAG = "com.valnovia.netgps.model.PrefCodec";

    /**
     * Returns null when the service or key is null, when the stored value is empty or absent, or
     * when a remote call fails. Otherwise it returns the elements that parse; for example, "3,x,5"
     * gives [3, 5].
     */
    public static ArrayList<Integer> getIntegerArrayList(Logger log, RemoteService service, String key) {
        if (service == null || key == null) {
            log.logMessage(TAG, 2, "getIntegerArrayList Invalid params");
            return null;
        }
        try {
            String raw = service.getString(key, "");
            if (raw == null || raw.isEmpty()) {
                log.logMessage(TAG, 4, "getIntegerArrayList Empty or NULL: " + key);
                return null;
            }
            String[] spl = raw.split(",");
            if (spl == null || spl.length == 0) {
                log.logMessage(TAG, 4, "getIntegerArrayList Empty or Zero Split: " + key);
                return null;
            }
            ArrayList<Integer> out = new ArrayList<>();
            for (String aSpl : spl) {
                try {
                    // Elements are not trimmed, so "3, 5" fails on " 5" and keeps only [3].
                    out.add(Integer.parseInt(aSpl));
                } catch (NumberFormatException nfe) {
                    log.logMessage(TAG, 2, "getIntegerArrayList Invalid element in Integer ArrayList: " + aSpl);
                }
            }
            return out;
        } catch (RemoteException re) {
            log.logException(TAG, 3, re);
        }
        return null;
    }

    /**
     * Joins the values as "1,2,3" by appending a comma after each value and then dropping the last
     * one. An empty list stores the empty string, which getIntegerArrayList reads back as null
     * rather than as an empty list.
     */
    public static void setIntegerArrayList(Logger log, RemoteService service, String key, ArrayList<Integer> values) {
        if (log == null || service == null || key == null || values == null) {
            log.logMessage(TAG, 2, "setIntegerArrayList Invalid params");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Integer i : values) {
            sb.append(i);
            sb.append(',');
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        try {
            service.putString(key, sb.toString());
            service.commit(true);
        } catch (RemoteException re) {
            log.logException(TAG, 3, re);
        }
    }

    public static String encodeBase64(byte[] in) {
        // DEFAULT flags wrap long output with line breaks and end it with a newline; decoding with
        // DEFAULT accepts that layout.
        return Base64.encodeToString(in, Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String in) {
        return Base64.decode(in, Base64.DEFAULT);
    }
}
