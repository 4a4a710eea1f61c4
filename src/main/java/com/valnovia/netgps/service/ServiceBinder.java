/*
 * Serves the service's remote interface to bound clients. Key-value calls go straight to the
 * ServiceMain singleton's local store, server calls to its TCP server manager, and licensing
 * queries to its license checker, all on the thread that delivered the call. Starting and stopping
 * work, and starting and stopping a server, are instead wrapped in a FutureTask, handed to
 * ServiceMain.postToMain and awaited, so the caller blocks until the service thread has run them.
 * Callback registration goes through the ServiceMain passed to the constructor, not the singleton.
 */
package com.valnovia.netgps.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.valnovia.netgps.IRemoteServiceEvents;
import com.valnovia.netgps.RemoteService;
import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.service.licensing.LicenseChecker;
import com.valnovia.netgps.service.server.ServerManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ServiceBinder extends RemoteService.Stub {
    public final String logTag = this.getClass().getName();

    private final ServiceMain service;
    private Logger logger;

    public ServiceBinder(ServiceMain parent) {
        service = parent;
        logger = parent.getLogger();
    }

    /**
     * Runs a Callable on the service thread and waits for its result.
     */
    public static <V> V callOnServiceThread(Callable<V> callable) throws InterruptedException,
            ExecutionException {
        // FutureTask.get blocks until the task has run. Anything the callable throws comes back
        // wrapped in ExecutionException, and an interrupt during the wait raises
        // InterruptedException.
        FutureTask<V> task = new FutureTask<V>(callable);
        ServiceMain.getInstance().postToMain(task);
        return task.get();
    }

    public static void runOnServiceThread(Runnable runnable) throws InterruptedException,
            ExecutionException {
        // Wrapping the Runnable in a Callable that returns null gives both kinds of task the same
        // wait and exception path.
        callOnServiceThread(new Callable<Void>() {
            @Override
            public Void call() {
                runnable.run();
                return null;
            }
        });
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        ServiceMain root = ServiceMain.getInstance();
        return root.getLocalStore().getFloat(key, defaultValue);
    }

    @Override
    public int getPort(int id) {
        ServiceMain root = ServiceMain.getInstance();
        // Port lookups and changes go to the TCP server manager on the calling thread, not through
        // the service thread.
        return root.getTcpServer().getPort(id);
    }

    @Override
    public int setPort(int id, int port) {
        ServiceMain root = ServiceMain.getInstance();
        return root.getTcpServer().setPort(id, port);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        ServiceMain root = ServiceMain.getInstance();
        return root.getLocalStore().getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        ServiceMain root = ServiceMain.getInstance();
        return root.getLocalStore().getLong(key, defaultValue);
    }

    @Override
    public String getDeviceId() {
        return ServiceMain.getInstance().getDeviceUuid();
    }

    @Override
    public String getString(String key, String defaultValue) {
        ServiceMain root = ServiceMain.getInstance();
        return root.getLocalStore().getString(key, defaultValue);
    }

    @Override
    public void setConfig(Bundle newConfig) {
        // The whole bundle is handed to the license checker's updateConfig.
        ServiceMain.getInstance().getLicensing().updateConfig(newConfig);
    }

    @Override
    public boolean registerCallback(IRemoteServiceEvents cb) {
        // Uses the instance given at construction rather than getInstance(); unregisterCallback
        // does the same.
        return service.registerClient(cb);
    }

    @Override
    public boolean containsKey(String key) {
        ServiceMain root = ServiceMain.getInstance();
        return root.getLocalStore().contains(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        ServiceMain root = ServiceMain.getInstance();
        return root.getLocalStore().getBoolean(key, defaultValue);
    }

    /**
     * The sync flag is passed unchanged to the local store's commit.
     */
    @Override
    public boolean commit(boolean sync) {
        ServiceMain root = ServiceMain.getInstance();
        return root.getLocalStore().commit(sync);
    }

    @Override
    public byte[] getBytes(String key, byte[] defaultValue) {
        ServiceMain root = ServiceMain.getInstance();
        return root.getLocalStore().getBytes(key, defaultValue);
    }

    @Override
    public void startWork() {
        // Failures on the service thread are printed and swallowed, so the remote caller sees a
        // normal return either way.
        try {
            runOnServiceThread(new Runnable() {
                @Override
                public void run() {
                    ServiceMain.getInstance().startWork();
                }
            });
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void putFloat(String key, float value) {
        ServiceMain root = ServiceMain.getInstance();
        root.getLocalStore().putFloat(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        ServiceMain root = ServiceMain.getInstance();
        root.getLocalStore().putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        ServiceMain root = ServiceMain.getInstance();
        root.getLocalStore().putLong(key, value);
    }

    @Override
    public void putString(String key, String value) {
        ServiceMain root = ServiceMain.getInstance();
        root.getLocalStore().putString(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        ServiceMain root = ServiceMain.getInstance();
        root.getLocalStore().putBoolean(key, value);
    }

    @Override
    public void putBytes(String key, byte[] value) {
        ServiceMain root = ServiceMain.getInstance();
        root.getLocalStore().putBytes(key, value);
    }

    @Override
    public void setUiVisible(boolean visible) {
        ServiceMain.getInstance().setUiVisible(visible);
    }

    @Override
    public boolean unregisterCallback(IRemoteServiceEvents cb) {
        return service.unregisterClient(cb);
    }

    @Override
    public boolean remove(String key) {
        ServiceMain root = ServiceMain.getInstance();
        return root.getLocalStore().remove(key);
    }

    @Override
    public boolean startServer(final int id) {
        // offload server start to the service thread
        try {
            // Any exception yields false. A null Boolean from startServer would also throw on
            // unboxing inside the try and end up as false.
            Boolean result = callOnServiceThread(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ServiceMain.getInstance().getTcpServer().startServer(id);
                }
            });
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void stopWork() {
        try {
            runOnServiceThread(new Runnable() {
                @Override
                public void run() {
                    ServiceMain.getInstance().stopWork();
                }
            });
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean stopServer(final int id) {
        // offload server stop to the service thread
        try {
            // Follows the same pattern as startServer: run on the service thread, block for the
            // result, and return false on any exception.
            Boolean result = callOnServiceThread(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ServiceMain.getInstance().getTcpServer().stopServer(id);
                }
            });
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public int addServer() {
        ServiceMain root = ServiceMain.getInstance();
        // Unlike start and stop, adding and removing servers run directly on the calling thread.
        final int id = root.getTcpServer().addServer();
        return id;
    }

    @Override
    public void removeServer(final int id) {
        ServiceMain root = ServiceMain.getInstance();
        final ServerManager serverManager = root.getTcpServer();
        serverManager.removeServer(id);
    }

    @Override
    public void sendServerState(int id) {
        ServiceMain root = ServiceMain.getInstance();
        root.getTcpServer().sendServerState(id);
    }

    @Override
    public int[] getServerIds() throws RemoteException {
        // check service state before use
        ServiceMain root = ServiceMain.getInstance();
        // A missing service or server manager reaches the client as a RemoteException rather than
        // a null pointer failure inside the call.
        if (root == null)
            throw new RemoteException("ServiceMain NULL");
        final ServerManager serverManager = root.getTcpServer();
        if (serverManager == null)
            throw new RemoteException("controllerNet NULL");

        return serverManager.getServerIds();
    }

    @Override
    public void updateBroadcaster() {
        ServiceMain.getInstance().refreshTcpServer();
    }

    @Override
    public void resetLocalStore() {
        ServiceMain.getInstance().resetLocalStore();
    }

    /**
     * Same null checks as getServerIds, applied to the licensing object.
     */
    @Override
    public Bundle getSnapshot() throws RemoteException {
        // check service state before use
        ServiceMain root = ServiceMain.getInstance();
        if (root == null)
            throw new RemoteException("ServiceMain NULL");
        LicenseChecker licensing = root.getLicensing();
        if (licensing == null)
            throw new RemoteException("Licensing NULL");

        return licensing.getSnapshot();
    }

    @Override
    public Bundle getState() throws RemoteException {
        // check service state before use
        ServiceMain root = ServiceMain.getInstance();
        if (root == null)
            throw new RemoteException("ServiceMain NULL");
        // Runs the same checks as getSnapshot but returns the license checker's state bundle.
        LicenseChecker licensing = root.getLicensing();
        if (licensing == null)
            throw new RemoteException("Licensing NULL");

        return licensing.getState();
    }

    @Override
    public int getMode() {
        // Reports the license checker's status code, the same call that getLevel makes.
        return ServiceMain.getInstance().getLicensing().getStatus();
    }

    @Override
    public int getLevel() {
        return ServiceMain.getInstance().getLicensing().getStatus();
    }
}
