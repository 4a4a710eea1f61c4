package com.valnovia.netgps.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps log lines in the database file logs.db, one row a line.
 */
public class LogSink {
    private final SQLiteDatabase db;

    public LogSink(Context context) {
        db = context.openOrCreateDatabase("logs.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS log (time INTEGER, level INTEGER, tag TEXT, message TEXT)");
    }

    void write(String tag, int level, String message) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("level", level);
        values.put("tag", tag);
        values.put("message", message);
        try {
            db.insert("log", null, values);
        } catch (RuntimeException e) {
            // a closed or failing database drops the line; android.util.Log still has it
        }
    }
}
