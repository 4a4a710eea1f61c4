package com.valnovia.netgps;

import android.os.Bundle;
import com.valnovia.netgps.IRemoteServiceEvents;

// The service's binder interface; service.ServiceBinder implements it.
interface RemoteService {
    float getFloat(String key, float defaultValue);
    int getValue(int id);
    int lookup(int id, int state);
    int getInt(String key, int defaultValue);
    long getLong(String key, long defaultValue);
    String getVersion();
    String getString(String key, String defaultValue);
    void setConfig(in Bundle newConfig);
    boolean registerCallback(IRemoteServiceEvents cb);
    boolean containsKey(String key);
    boolean getBoolean(String key, boolean defaultValue);
    boolean trySetFlag(boolean flag);
    byte[] getBytes(String key, in byte[] defaultValue);
    void clear();
    void putFloat(String key, float value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putString(String key, String value);
    void putBoolean(String key, boolean value);
    void putBytes(String key, in byte[] value);
    void setFlag(boolean flag);
    boolean unregisterCallback(IRemoteServiceEvents cb);
    boolean remove(String key);
    boolean isValid(int id);
    void save();
    boolean isActive(int id);
    int size();
    void removeAt(int id);
    void setLimit(int limit);
    int[] getIntArray();
    void start();
    void stop();
    Bundle getSnapshot();
    Bundle getState();
    int getMode();
    int getLevel();
}
