package com.valnovia.netgps.service.server;

import static org.junit.Assert.*;

import com.valnovia.netgps.AppTestBase;
import com.valnovia.netgps.RemoteService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.Test;

public class ServersSmokeTest extends AppTestBase {
    @Test
    public void startsDefaultServer() throws Exception {
        RemoteService service = startService();
        int[] ids = service.getIntArray();
        assertEquals(1, ids.length);
        assertEquals(6000, service.getValue(ids[0]));
        assertTrue(service.isValid(ids[0]));
        try (Socket s = new Socket("127.0.0.1", 6000)) {
            assertTrue(s.isConnected());
        }
    }
}
