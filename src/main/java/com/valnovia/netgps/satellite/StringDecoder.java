/*
 * Rebuilds strings from arrays of shorts by XORing each element with an integer key. getKey
 * derives that key from a constant combined with a value returned by another class. decode takes a
 * start offset and a count, so one array can hold several strings back to back.
 */
package com.valnovia.netgps.satellite;

import com.mikepenz.fastadapter.b.u6e6u6e2u6d6u6d6u6d6u6e1u6ecu6d6u6ecu6dfu6e7u6e6u6ebu6e0u6e8u6e5u6e0u6e5u6d9u6ecu6e1u6dfu6ecu6e8u6e6u6e0u6e0u6e5u6e0u6dfu6d6u6ecu6d9u6d8u6e7u6e4u6d9u6e5u6e6u6e1u6e6u6ebu6d6u6dfu6e6u6d6u6d9u6e8u6e6u6e4u6ebu6e0u6ecu6e6u6d6u6d6u6ecu6d6u6dfu;

public class StringDecoder {
    public static boolean enabled = true;

    // XORs a slice of the array with the key to rebuild a string
    public static String decode(short[] shorts, int start, int count, int key) {
        // Requires start + count to lie within the array, or an ArrayIndexOutOfBoundsException is
        // thrown; a count of zero gives the empty string.
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            // The cast to char keeps only the low 16 bits of each XOR result, so key bits above
            // those never reach the output.
            chars[i] = (char) (shorts[start+i] ^ key);
        }
        return new String(chars);
    }

    public static int getKey() {
        // The constant on its own is not the key; it is XORed with the called method's return
        // value, so the key changes whenever that value does.
        return 0x1ac503
                ^ u6e6u6e2u6d6u6d6u6d6u6e1u6ecu6d6u6ecu6dfu6e7u6e6u6ebu6e0u6e8u6e5u6e0u6e5u6d9u6ecu6e1u6dfu6ecu6e8u6e6u6e0u6e0u6e5u6e0u6dfu6d6u6ecu6d9u6d8u6e7u6e4u6d9u6e5u6e6u6e1u6e6u6ebu6d6u6dfu6e6u6d6u6d9u6e8u6e6u6e4u6ebu6e0u6ecu6e6u6d6u6d6u6ecu6d6u6dfu.ۥۘ۫ۦۤۖۤ۬ۢۖۦۤۖۖۚۖ۬ۦۖۡۖۧۢۢۖۖ۬ۦۛ۬ۖۦ۬ۖۧۖۙ۬۫ۛۦۨ۬ۖۖۖ۬ۖۖۖ۫ۖۖۨۖۖ۠۠ۧ۬ۖۦۖۦ۬ۖ۠ۢۥ۬۬ۖۡۖۖۖ۬ۘۢۖ۬۬ۨۦۖۨ۬ۡۖۖۥۖۥ۟ۥ۠ۢۖۢۖۖۦۢ۟ۙۡۦۡۡۧ۟ۦۨۖۚۖۥۥۖۘ۬ۤۖۙ۬۬ۛ۟۬ۖۖ۬ۖۖۨۢۦۢ۫۠۠۫ۨۢ۠ۥۖۡ۬۠ۥ۟ۖۦۖۥۦۥۙۖۖۦۖۖ۫ۦ۫ۘۚ۬ۖۖۖۦۖۥۙۖۖ۫ۦۤۤ۫ۡ۟ۡۖۖۖۦ۠ۛۖۡۖۢۢ۠ۦ۫ۖ۬ۖ۫ۥۖ۟۬ۤ۫۠ۖ۬ۙۖ۫ۨ۠ۥ۬ۡ۠ۖ۠۠۬ۤۦۥۡۦ۬۬ۦۡۖۡۖ۬ۚ۬۬ۨ۠ۖۤۡۖۚۤۦۖۖۖۖۘۖۦ۬۬۠ۡۖۦۡ۫۬ۨۥۘۧ۬۬۠ۤۖ۠ۦۖۦ۫ۙۖ۫۬ۖ۫۠ۙۛۚۦ۠ۡۘۦۛۦۥۡۙۚۖۖ۬ۦۖ۠۫۫ۖۖۖ۬ۖ۬۠۟۬۬۟ۦۖۖۖۙ۬ۖ۠ۡۥ۬۬ۖۨۚۖ۠ۘۢۨ۬ۖ۟۬۬ۙ((Object) "\u06e7\u06e0\u06df");
    }

}
