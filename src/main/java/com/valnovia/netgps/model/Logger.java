package com.valnovia.netgps.model;

import android.util.Log;

/**
 * Levels run from 2 (error, most severe) to 5 (debug). A line is kept when its level is at or
 * below the threshold, so new Logger(3) keeps errors and warnings and drops 4 and 5. Kept lines go
 * to android.util.Log and to the sink last added (a service created again in its process replaces
 * its sink, so no line is written twice).
 */
public class Logger {
    private final int threshold;
    private volatile LogSink sink;

    public Logger(int threshold) {
        this.threshold = threshold;
    }

    public void addSink(LogSink sink) {
        this.sink = sink;
    }

    public void log(String tag, int level, String message) {
        if (level > threshold) return;
        // 2..5 map onto Log.ERROR (6) .. Log.DEBUG (3)
        Log.println(8 - level, tag, String.valueOf(message));
        LogSink sink = this.sink;
        if (sink != null) sink.write(tag, level, String.valueOf(message));
    }

    public void log(String tag, int level, Throwable t) {
        log(tag, level, Log.getStackTraceString(t));
    }

    public void logException(String tag, int level, Exception e) {
        log(tag, level, e);
    }

    public void logMessage(String tag, int level, String message) {
        log(tag, level, message);
    }
}
