package com.valnovia.netgps.model;

import android.content.Context;

/**
 * Typed key-value store of the service. Puts and removes are seen by the getters at once and are
 * written by commit (or flush, setExpired).
 */
public interface LocalStore {
    /**
     * Returns 0 on success.
     */
    int init(Context context, Logger logger);

    float getFloat(String key, float defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    byte[] getBytes(String key, byte[] defaultValue);

    void putFloat(String key, float value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putBytes(String key, byte[] value);

    boolean contains(String key);

    /**
     * Returns whether the key was there.
     */
    boolean remove(String key);

    /**
     * Writes the pending puts and removes: now when sync is true, returning whether they were
     * written, or on a background thread when false.
     */
    boolean commit(boolean sync);

    void flush(boolean sync);

    void close();

    /**
     * Marks the trial expired: what was put for it is written at once, so it survives a kill.
     */
    void setExpired(boolean expired);
}
