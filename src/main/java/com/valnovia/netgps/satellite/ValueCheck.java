/*
 * Treats a float as valid when it is neither zero nor NaN; positive and negative infinity both
 * pass.
 */
package com.valnovia.netgps.satellite;

public class ValueCheck {
    public static boolean isValidValue(float arg) {
        return (arg != 0 && !Float.isNaN(arg));
    }
}
