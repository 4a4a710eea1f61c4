package com.valnovia.netgps;

import android.os.Bundle;
import com.valnovia.netgps.IRemoteServiceEvents;

// The service's binder interface; service.ServiceBinder implements it.
interface RemoteService {
    float getFloat(String key, float defaultValue);
    int getPort(int id);
    int setPort(int id, int port);
    int getInt(String key, int defaultValue);
    long getLong(String key, long defaultValue);
    String getDeviceId();
    String getString(String key, String defaultValue);
    void setConfig(in Bundle newConfig);
    boolean registerCallback(IRemoteServiceEvents cb);
    boolean containsKey(String key);
    boolean getBoolean(String key, boolean defaultValue);
    boolean commit(boolean sync);
    byte[] getBytes(String key, in byte[] defaultValue);
    void startWork();
    void putFloat(String key, float value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putString(String key, String value);
    void putBoolean(String key, boolean value);
    void putBytes(String key, in byte[] value);
    void setUiVisible(boolean visible);
    boolean unregisterCallback(IRemoteServiceEvents cb);
    boolean remove(String key);
    boolean startServer(int id);
    void stopWork();
    boolean stopServer(int id);
    int addServer();
    void removeServer(int id);
    void sendServerState(int id);
    int[] getServerIds();
    void updateBroadcaster();
    void resetLocalStore();
    Bundle getSnapshot();
    Bundle getState();
    int getMode();
    int getLevel();
}
