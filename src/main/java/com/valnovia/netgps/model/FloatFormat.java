/*
 * Renders a float with a fixed count of decimal digits, using the default locale's separator; for
 * example, 3.14159f at precision 2 gives "3.14".
 */
package com.valnovia.netgps.model;

public class FloatFormat {
    public static String formatFloat(float val, int precision) {
        return String.format("%." + precision + "f", val);
    }
}
