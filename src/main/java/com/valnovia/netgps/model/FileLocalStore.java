/*
 * Keeps typed values in a map backed by a SQLite table: puts and removes change only the map and
 * mark the key dirty, and commit writes the dirty keys in one transaction. init must run first; it
 * opens data.db, creates the table and loads every row into the map. Each row records the simple
 * class name of its value, which read maps back, so a typed get returns the default when the
 * stored value has another type. Every public method except flush and setExpired is synchronized
 * on the store.
 */
package com.valnovia.netgps.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps the values in the database file data.db, one row a key with the name of its type, so a
 * get of another type gives the default. All values are read into memory by init.
 */
public class FileLocalStore implements LocalStore {
    static final String TAG = "com.valnovia.netgps.model.FileLocalStore";

    /**
     * Values are Float, Integer, Long, String, Boolean or byte[]; a key whose stored type is not
     * recognised maps to null.
     */
    private final HashMap<String, Object> values = new HashMap<>();
    // keys put or removed since the last write
    private final HashSet<String> dirty = new HashSet<>();
    /**
     * Null before init and after close.
     */
    private SQLiteDatabase db;
    private Logger logger;

    @Override
    public synchronized int init(Context context, Logger logger) {
        this.logger = logger;
        try {
            db = context.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
            // The value column has no declared type, so SQLite keeps each value in its own storage
            // class.
            db.execSQL("CREATE TABLE IF NOT EXISTS store (key TEXT PRIMARY KEY, type TEXT, value)");
            Cursor c = db.query("store", new String[]{"key", "type", "value"}, null, null, null, null, null);
            try {
                while (c.moveToNext()) values.put(c.getString(0), read(c));
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            logger.log(TAG, 2, e);
            // Returns 1 on a SQL failure; any rows already read stay in the map.
            return 1;
        }
        return 0;
    }

    private static Object read(Cursor c) {
        // Type names as row writes them through getSimpleName; "null" or any unknown name gives
        // null, which every typed get turns into its default.
        switch (c.getString(1)) {
            case "Float": return c.getFloat(2);
            case "Integer": return c.getInt(2);
            case "Long": return c.getLong(2);
            case "String": return c.getString(2);
            // A Boolean goes into the table as 1 or 0, so it is read back from the integer.
            case "Boolean": return c.getInt(2) != 0;
            case "byte[]": return c.getBlob(2);
            default: return null;
        }
    }

    private static ContentValues row(String key, Object v) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        // A null value gets type "null" and a SQL NULL.
        row.put("type", v == null ? "null" : v.getClass().getSimpleName());
        if (v instanceof Float) row.put("value", (Float) v);
        else if (v instanceof Integer) row.put("value", (Integer) v);
        else if (v instanceof Long) row.put("value", (Long) v);
        else if (v instanceof String) row.put("value", (String) v);
        else if (v instanceof Boolean) row.put("value", (Boolean) v);
        else if (v instanceof byte[]) row.put("value", (byte[]) v);
        else row.putNull("value");
        return row;
    }

    private void set(String key, Object value) {
        values.put(key, value);
        // The change is visible to gets at once; marking the key dirty makes the next commit write
        // it.
        dirty.add(key);
    }

    @Override
    public synchronized float getFloat(String key, float defaultValue) {
        Object v = values.get(key);
        // No widening: an Integer 5 read through getFloat gives the default.
        return v instanceof Float ? (Float) v : defaultValue;
    }

    @Override
    public synchronized int getInt(String key, int defaultValue) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    @Override
    public synchronized long getLong(String key, long defaultValue) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : defaultValue;
    }

    @Override
    public synchronized String getString(String key, String defaultValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    @Override
    public synchronized byte[] getBytes(String key, byte[] defaultValue) {
        Object v = values.get(key);
        return v instanceof byte[] ? (byte[]) v : defaultValue;
    }

    @Override
    public synchronized void putFloat(String key, float value) {
        set(key, value);
    }

    @Override
    public synchronized void putInt(String key, int value) {
        set(key, value);
    }

    @Override
    public synchronized void putLong(String key, long value) {
        set(key, value);
    }

    @Override
    public synchronized void putString(String key, String value) {
        set(key, value);
    }

    @Override
    public synchronized void putBoolean(String key, boolean value) {
        set(key, value);
    }

    @Override
    public synchronized void putBytes(String key, byte[] value) {
        set(key, value);
    }

    @Override
    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public synchronized boolean remove(String key) {
        // Marks the key dirty even if it was absent, so commit deletes any row of that key; the
        // result tells whether it was in the map.
        boolean had = values.containsKey(key);
        values.remove(key);
        dirty.add(key);
        return had;
    }

    @Override
    public synchronized boolean commit(boolean sync) {
        // The asynchronous path runs commit(true) on a new thread and returns true before anything
        // is written.
        if (!sync) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    commit(true);
                }
            }).start();
            return true;
        }
        // Before init or after close nothing is written, and the dirty keys wait for a later
        // commit.
        if (db == null) return false;
        try {
            db.beginTransaction();
            try {
                for (String key : dirty) {
                    if (values.containsKey(key)) {
                        // CONFLICT_REPLACE overwrites the key's existing row.
                        db.insertWithOnConflict("store", null, row(key, values.get(key)),
                                SQLiteDatabase.CONFLICT_REPLACE);
                    } else {
                        db.delete("store", "key = ?", new String[]{key});
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                // Without setTransactionSuccessful, endTransaction rolls the writes back.
                db.endTransaction();
            }
        } catch (SQLException e) {
            logger.log(TAG, 2, e);
            return false;
        }
        // Cleared only after success, so on a SQLException the same keys are written again on the
        // next commit.
        dirty.clear();
        return true;
    }

    @Override
    public void flush(boolean sync) {
        // Behaves exactly like commit, ignoring its result.
        commit(sync);
    }

    @Override
    public synchronized void close() {
        // Later synchronous commits return false until init opens the database again.
        if (db != null) db.close();
        db = null;
    }

    @Override
    public void setExpired(boolean expired) {
        // Only true forces a synchronous write; false does nothing.
        if (expired) commit(true);
    }
}
