/*
 * Checks the service's key-value store through the binder: typed values, removal, wrong-type
 * reads, persistence across restart(), resetLocalStore, and the server list kept as an encoded
 * settings bundle. restart() destroys the service and its thread and starts a fresh one, so values
 * read afterwards came from storage.
 */
package com.valnovia.netgps.service;

import static org.junit.Assert.*;

import com.valnovia.netgps.AppTestBase;
import com.valnovia.netgps.RemoteService;
import com.valnovia.netgps.model.PrefCodec;
import com.valnovia.netgps.service.server.ServerManager;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StoreTest extends AppTestBase {
    private RemoteService restart() throws Exception {
        serviceController.destroy();
        serviceThread.quitSafely();
        return startService();
    }

    private static int[] ports(RemoteService s) throws Exception {
        int[] ids = s.getServerIds();
        int[] ports = new int[ids.length];
        for (int i = 0; i < ids.length; i++) ports[i] = s.getPort(ids[i]);
        // Sorted so the comparison does not depend on the order of the server ids.
        Arrays.sort(ports);
        return ports;
    }

    // typed values, contains/remove, wrong-type default, survive a restart; resetLocalStore() resets
    @Test
    public void storeRoundTripsSurvivesRestartAndResets() throws Exception {
        RemoteService s = startService();
        String id = s.getDeviceId();
        // UUID.fromString throws unless the device id is a UUID string.
        UUID.fromString(id);
        s.putFloat("f", 1.5f);
        s.putInt("i", 7);
        s.putLong("l", 1L << 40);
        s.putString("s", "text");
        s.putBoolean("b", true);
        s.putBytes("y", new byte[]{1, 2, 3});
        s.putString("gone", "x");
        assertTrue(s.containsKey("gone"));
        assertTrue(s.remove("gone"));
        assertFalse(s.containsKey("gone"));
        // All writes are committed, and the commit must report success before the restart.
        assertTrue(s.commit(true));

        s = restart();
        assertEquals(id, s.getDeviceId());
        assertEquals(1.5f, s.getFloat("f", 0f), 0f);
        assertEquals(7, s.getInt("i", 0));
        assertEquals(1L << 40, s.getLong("l", 0L));
        assertEquals("text", s.getString("s", null));
        assertTrue(s.getBoolean("b", false));
        assertArrayEquals(new byte[]{1, 2, 3}, s.getBytes("y", null));
        assertFalse(s.containsKey("gone"));
        // Reads with the wrong type give the caller's default: "s" holds a string, so getInt
        // returns 9.
        assertEquals(9, s.getInt("s", 9));
        assertEquals(2f, s.getFloat("i", 2f), 0f);
        assertEquals("d", s.getString("b", "d"));

        s.putBoolean("pref_onboot_enable", true);
        assertTrue(s.containsKey("prefs_server_settings_bundle"));
        s.resetLocalStore();
        // The key reads false even though the default passed is true, and the server bundle is
        // gone; the device id survives both reset and restart.
        assertFalse(s.getBoolean("pref_onboot_enable", true));
        assertFalse(s.containsKey("prefs_server_settings_bundle"));
        assertEquals(id, restart().getDeviceId());
    }

    // the list saved through ServerSettingsProto comes back; bad bytes leave 6000
    @Test
    public void serverListRestoredAndBadBytesLeaveDefault() throws Exception {
        RemoteService s = startService();
        int first = s.getServerIds()[0];
        assertEquals(0, s.setPort(first, 6101));
        assertEquals(0, s.setPort(s.addServer(), 6102));
        assertEquals(0, s.setPort(s.addServer(), 6103));
        s = restart();
        assertArrayEquals(new int[]{6101, 6102, 6103}, ports(s));

        // Three bytes that do not parse as server settings replace the bundle; clearing the log
        // makes only the next start's messages count.
        s.putString("prefs_server_settings_bundle", PrefCodec.encodeBase64(new byte[]{10, 5, 8}));
        assertTrue(s.commit(true));
        ShadowLog.clear();
        s = restart();
        // The list falls back to a single server on 6000, and ServerManager's log must hold
        // "failed to parse".
        assertArrayEquals(new int[]{6000}, ports(s));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ServerManager.class.getName())) {
            logged |= item.msg.contains("failed to parse");
        }
        assertTrue(logged);
    }
}
