/*
 * Checks stored TCP servers across a simulated reboot. reboot() destroys the running service and
 * quits its thread, then broadcasts BOOT_COMPLETED and idles the main looper so the boot receiver
 * runs. It then starts the service that receiver asked for. The port set before the first reboot
 * is kept. After boot the server listens only once auto_boot is stored as true.
 */
package com.valnovia.netgps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.valnovia.netgps.AppTestBase;
import com.valnovia.netgps.RemoteService;

import java.net.Socket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class ServiceStartTest extends AppTestBase {
    /** Stops the service as a power-off does, then boots: the receiver starts the service. */
    private RemoteService reboot() throws Exception {
        serviceController.destroy();
        serviceThread.quitSafely();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        return startService(Shadows.shadowOf(app).getNextStartedService());
    }

    // after boot the stored servers start only when auto boot is set
    @Test
    public void bootStartsServersOnlyWhenSet() throws Exception {
        RemoteService service = startService();
        assertEquals(0, service.setPort(service.getServerIds()[0], 6271));
        service = reboot();
        assertFalse(ServiceMain.getInstance().getTcpServer().isAnyListening());

        service.putBoolean("prefs_global_settings_auto_boot", true);
        reboot();
        assertTrue(ServiceMain.getInstance().getTcpServer().isAnyListening());
        // The connect succeeds only if the listener uses the port 6271 stored before both reboots.
        new Socket("127.0.0.1", 6271).close();
    }
}
