package com.valnovia.netgps;

import android.app.Application;

import com.getkeepsafe.relinker.ReLinker;
import com.valnovia.netgps.model.BuildFlags;
import com.valnovia.netgps.model.LogSink;
import com.valnovia.netgps.model.Logger;

public class ApplicationMain extends Application {
    public static final boolean isEmulator = BuildFlags.isEmulator();
    private static final Logger logger = new Logger(3);
    public final String className = getClass().getName();

    /**
     * Runs before onCreate, so the event bus is set up before any activity or service of the app
     * starts.
     */
    public ApplicationMain() {
        logger.log(className, 4, "com.valnovia.netgps 10 1.0 release");
        if (isEmulator) logger.log(className, 3, "EMULATOR");
        org.greenrobot.eventbus.EventBus.builder()
                .logNoSubscriberMessages(false)
                .throwSubscriberException(true)
                .installDefaultEventBus();
    }

    public static Logger getLogger() {
        return logger;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // load the native sqliteX library; it needs the base context, attached after the
        // constructor, so it loads here, still before any activity or service starts
        ReLinker.log(new ReLinker.Logger() {
            @Override
            public void log(String s) {
                logger.log(className, 3, s);
            }
        }).loadLibrary(this, "sqliteX", (String) null);
        // The sink takes this Application as its Context, so it is attached in onCreate rather
        // than in the constructor.
        logger.addSink(new LogSink(this));
    }
}
