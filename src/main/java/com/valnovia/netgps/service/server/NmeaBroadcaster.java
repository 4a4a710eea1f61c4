/*
 * Runs a polling loop on its own thread. Once per interval it takes the current GpsTracker from
 * ServerManager, encodes each enabled NMEA sentence type with a PositionCalculator, and writes
 * them to every server the manager returns. loadSettings fills the nine-flag table and the encoder
 * modes from LocalStore, both before the thread starts and later through updateBroadcaster. The
 * loop reads the flags and the interval afresh on each pass. stop clears the running flag, and a
 * stopped instance is never restarted; ServerManager creates a new one instead.
 */
package com.valnovia.netgps.service.server;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.model.LocalStore;
import com.valnovia.netgps.service.GpsTracker;
import com.valnovia.netgps.service.PositionCalculator;
import com.valnovia.netgps.service.ServiceMain;

/**
 * NMEA Broadcaster sends NMEA sentences to all open connections
 */

public class NmeaBroadcaster implements Runnable
{
    public final String tag = this.getClass().getName();
    private final ServerManager manager;
    private final Logger logger;

    private GpsTracker currentData;
    private PositionCalculator sentenceEncoder;

    /**
     * Volatile because stop() is called from a different thread than the one executing run().
     */
    private volatile boolean running = true;
    /**
     * Milliseconds slept between passes. Volatile so a new value from setInterval applies at the
     * next sleep without restarting the thread.
     */
    private volatile int intervalMs = 1000;
    /**
     * Marks the span in which sleepInterval is blocked in Thread.sleep.
     */
    private volatile boolean inSleep = false;

    // rmc, gga, gsa, gsv, hdg, hdt, mda, mmb, xdr
    private boolean[] enabledSentences = new boolean[9];

    /**
     * Constructs with a reference to the ServerManager to
     * obtain the server list
     */
    NmeaBroadcaster(ServerManager manager)
    {
        this.manager = manager;
        this.logger = manager.logger;
        sentenceEncoder = new PositionCalculator(logger);
    }

    /**
     * Any exception, including an interrupt, ends the sleep early without an error, so the loop
     * just begins its next pass sooner.
     */
    private void sleepInterval()
    {
        try
        {
            inSleep = true;
            Thread.sleep(intervalMs);
        }
        catch (Exception ignored)
        {

        }
        // Cleared after the catch so the flag resets even when the sleep was cut short.
        inSleep = false;
    }

    /**
     * There is no range check here. A negative value makes Thread.sleep throw, which sleepInterval
     * swallows, so passes then run back to back.
     */
    public void setInterval(int interval)
    {
        intervalMs = interval;
    }

    /**
     * Every sentence flag defaults to true and the interval to 1000 ms when its key is absent, so
     * a fresh install sends all nine types once a second. The flag indexes must match the order of
     * the build calls in run.
     */
    public void loadSettings(ServiceMain service)
    {
        LocalStore prefs = service.getLocalStore();
        enabledSentences[0] = prefs.getBoolean("prefs_global_settings_common_rmc", true);
        enabledSentences[1] = prefs.getBoolean("prefs_global_settings_common_gga", true);
        enabledSentences[2] = prefs.getBoolean("prefs_global_settings_common_gsa", true);
        enabledSentences[3] = prefs.getBoolean("prefs_global_settings_common_gsv", true);
        enabledSentences[4] = prefs.getBoolean("prefs_global_settings_heading_hdg", true);
        enabledSentences[5] = prefs.getBoolean("prefs_global_settings_heading_hdt", true);
        enabledSentences[6] = prefs.getBoolean("prefs_global_settings_pressure_mda", true);
        enabledSentences[7] = prefs.getBoolean("prefs_global_settings_pressure_mmb", true);
        enabledSentences[8] = prefs.getBoolean("prefs_global_settings_pressure_xdr", true);
        setInterval(prefs.getInt("prefs_global_settings_output_interval", 1000));
        // Each switch leaves the encoder mode unchanged when the stored value matches no case. For
        // example, a stored compat mode of 2 keeps whatever modes were set before.
        if (sentenceEncoder != null)
        {
            // The stored value and the encoder value are inverted: stored 0 sets all six ID modes
            // to 1, and stored 1 sets them to 0.
            switch (prefs.getInt("prefs_global_settings_compat_mode", 0))
            {
                case 0:
                    sentenceEncoder.setTalkerIdMode(1);
                    sentenceEncoder.setSystemIdMode(1);
                    sentenceEncoder.setSignalIdMode(1);
                    sentenceEncoder.setSatelliteIdMode(1);
                    sentenceEncoder.setConstellationMode(1);
                    sentenceEncoder.setNavStatusMode(1);
                    break;
                case 1:
                    sentenceEncoder.setTalkerIdMode(0);
                    sentenceEncoder.setSystemIdMode(0);
                    sentenceEncoder.setSignalIdMode(0);
                    sentenceEncoder.setSatelliteIdMode(0);
                    sentenceEncoder.setConstellationMode(0);
                    sentenceEncoder.setNavStatusMode(0);
                    break;
            }
            // Stored values shift up by one here and for the DOP mode: 0 becomes 1 and 1 becomes
            // 2, so these switches never pass 0 to the encoder.
            switch (prefs.getInt("prefs_global_settings_cog_mode", 0))
            {
                case 0:
                    sentenceEncoder.setCogMode(1);
                    break;
                case 1:
                    sentenceEncoder.setCogMode(2);
                    break;
            }
            logger.log(tag, 5, "KEY_GLOBAL_SETTINGS_DOP_MODE " + prefs.getInt("prefs_global_settings_dop_mode", 0));
            switch (prefs.getInt("prefs_global_settings_dop_mode", 0))
            {
                case 0:
                    sentenceEncoder.setDopMode(1);
                    break;
                case 1:
                    sentenceEncoder.setDopMode(2);
                    break;
            }
            // Magnetic variation modes 0, 1 and 2 are passed to the encoder unchanged.
            switch (prefs.getInt("prefs_global_settings_magvar_mode", 0))
            {
                case 0:
                    sentenceEncoder.setMagvarMode(0);
                    break;
                case 1:
                    sentenceEncoder.setMagvarMode(1);
                    break;
                case 2:
                    sentenceEncoder.setMagvarMode(2);
                    break;
            }
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    public void stop()
    {
        running = false;
    }

    /**
     * Sentences are rebuilt from the same tracker object for each server, so with two servers
     * every enabled sentence is encoded twice per pass.
     */
    @Override
    public void run()
    {
        while (running)
        {
            // Fetched anew on each pass, so a replaced or newly available tracker is picked up.
            // With no tracker, the pass only sleeps.
            currentData = manager.getGpsSource();
            if (currentData == null)
            {
                sleepInterval();
                continue;
            }
            // getServers returns a copied list, so sending does not hold the servers lock. A
            // server removed mid-pass still gets this pass's sentences.
            for (TcpServer server : manager.getServers())
            {
                if (enabledSentences[0]) server.send(sentenceEncoder.buildRmc(currentData));
                if (enabledSentences[1]) server.send(sentenceEncoder.buildGga(currentData));
                if (enabledSentences[2]) server.send(sentenceEncoder.buildGsa(currentData));
                if (enabledSentences[3]) server.send(sentenceEncoder.buildGsv(currentData));
                if (enabledSentences[4]) server.send(sentenceEncoder.buildHdg(currentData));
                if (enabledSentences[5]) server.send(sentenceEncoder.buildHdt(currentData));
                if (enabledSentences[6]) server.send(sentenceEncoder.buildMda(currentData));
                if (enabledSentences[7]) server.send(sentenceEncoder.buildMmb(currentData));
                if (enabledSentences[8])
                {
                    // prepareXdr is called right before buildXdr with the same tracker, for each
                    // server, and the two calls stay in that order.
                    sentenceEncoder.prepareXdr(currentData);
                    server.send(sentenceEncoder.buildXdr(currentData));
                }

                // Checked after each server so stop() can end a pass partway. The remaining
                // servers get nothing, and onServerUpdated is skipped for the current one.
                if (!running)
                {
                    break;
                }
                manager.onServerUpdated(server);
            }
            sleepInterval();
        }
    }

}
