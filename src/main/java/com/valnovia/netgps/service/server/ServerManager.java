/*
 * Owns the map from id to TcpServer, hands out ids and ports, and stores the port list in
 * LocalStore as a Base64-encoded protobuf. It also starts an NmeaBroadcaster thread whenever a
 * server is started and no running broadcaster exists. Most methods hold the servers map lock.
 * State events are built on a one-thread executor and posted to the default EventBus, and
 * listening counts go to an optional ServerCountListener. The constructor restores saved servers
 * and adds one on a free port when none come back, so at least one server exists after
 * construction. Ids start at 1 and only ever increase.
 */
package com.valnovia.netgps.service.server;

import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;
import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.model.PrefCodec;
import com.valnovia.netgps.service.EventBundle;
import com.valnovia.netgps.service.GpsTracker;
import com.valnovia.netgps.service.ServiceMain;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles NmeaBroadcaster and list of TcpServers
 * Also handles config read/save and encoding/decoding
 */

public class ServerManager
{
    public final String tag = this.getClass().getName();
    Logger logger;

    private final ServiceMain service;
    /**
     * setPort accepts 1024 to 65534 inclusive, so 1023 and 65535 both return 2. findFreePort
     * starts its scan at 6000.
     */
    private final int defaultPort = 6000;
    private final int minPort = 1024;
    private final int maxPort = 65534;

    /**
     * Guarded by synchronizing on the map itself. As a HashMap it gives no defined order, so saved
     * lists and getServerIds follow no insertion order.
     */
    private HashMap<Integer, TcpServer> servers = new HashMap<>();
    /**
     * Last id handed out. nextServerId increments before returning, so the first id is 1.
     */
    private volatile Integer nextId = 0;

    /**
     * Volatile because releaseAll, updateBroadcaster and removeServer read it without the servers
     * lock.
     */
    private volatile NmeaBroadcaster broadcaster;
    private volatile Thread broadcastThread;
    /**
     * Only startServer and stopServer notify it, passing the number of listening servers after the
     * change.
     */
    private ServerCountListener countListener;
    /** One thread at a time, in call order, so a later state is never overtaken by an older one. */
    private final ExecutorService stateThread =
            new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * The logger must be set before restoreServers, whose failure paths log.
     */
    public ServerManager(ServiceMain service)
    {
        this.service = service;
        this.logger = service.getLogger();
        restoreServers();

        if (servers.isEmpty())
        {
            addServer();
        }
    }

    /**
     * Skips the server's own entry, so setting a server to its current port is allowed. If server
     * 1 is on 6000, setting 1 to 6000 is not a conflict, but setting server 2 to 6000 is.
     */
    private boolean isPortUsedByOther(int serverId, int port)
    {
        synchronized (servers)
        {
            for (HashMap.Entry<Integer, TcpServer> entry : servers.entrySet())
            {
                if (entry.getKey() == serverId)
                {
                    continue;
                }
                if (port == entry.getValue().getPort())
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Matches by identity and returns -1 when the server is no longer in the map, which
     * broadcastServerState then ignores.
     */
    private int findServerId(TcpServer server)
    {
        synchronized (servers)
        {
            for (Map.Entry<Integer, TcpServer> entry : servers.entrySet())
            {
                if (entry.getValue() == server)
                {
                    return entry.getKey();
                }
            }
            return -1;
        }
    }

    private boolean isPortUsed(int port)
    {
        synchronized (servers)
        {
            for (TcpServer server : servers.values())
            {
                if (port == server.getPort())
                {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * State is copied under the servers lock on the state thread, and the Bundle is built outside
     * the lock. A negative id, or an id removed before the thread runs, produces no event.
     */
    private void broadcastServerState(final int serverId)
    {
        if (serverId < 0)
        {
            return;
        }
        stateThread.execute(new Runnable()
        {
            @Override
            public void run()
            {
                boolean listening;
                int port;
                int lastError;
                ArrayList<String> clients;
                synchronized (servers)
                {
                    TcpServer server = servers.get(serverId);
                    if (server == null)
                    {
                        return;
                    }
                    clients = server.getClientList();
                    listening = server.isListening();
                    port = server.getPort();
                    lastError = server.getLastError();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("m_svr_id", serverId);
                bundle.putBoolean("m_svr_islisten", listening);
                bundle.putInt("m_svr_lerr", lastError);
                bundle.putInt("m_svr_port", port);
                bundle.putStringArrayList("m_svr_clist", clients);
                ServerStateEvent event = new ServerStateEvent();
                event.data = bundle;
                EventBus.getDefault().post(event);
            }
        });

    }

    /**
     * Scans upward from 6000 and returns the first port no server holds; with 6000 and 6001 taken
     * it returns 6002. It has no upper bound and does not check whether the system has the port
     * free.
     */
    private int findFreePort()
    {
        int proposed = defaultPort;
        while (isPortUsed(proposed))
        {
            proposed++;
        }
        return proposed;
    }

    /**
     * Ids are not stored: restore gives the saved servers fresh ids in list order, because the
     * saved data holds only ports.
     */
    private int nextServerId()
    {
        synchronized (nextId)
        {
            nextId++;
            return nextId;
        }
    }

    private int countListening()
    {
        synchronized (servers)
        {
            int count = 0;
            for (TcpServer server : servers.values())
            {
                if (server.isListening())
                {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * A missing or empty stored string means nothing to restore. The bytes are parsed before any
     * server is added, so a parse failure logs and leaves the map untouched. Restored servers get
     * their saved ports but are not started.
     */
    private void restoreServers()
    {
        synchronized (this)
        {
            if (service != null)
            {
                String raw = service.getLocalStore().getString("prefs_server_settings_bundle", "");
                if (raw == null || raw.isEmpty())
                {
                    return;
                }
                byte[] data = PrefCodec.decodeBase64(raw);
                try
                {
                    ServerSettingsProto.ServerList serverList = ServerSettingsProto.ServerList
                            .parseFrom(data);
                    // An empty list returns here, and the constructor then adds a default server.
                    if (serverList.getServersCount() == 0)
                    {
                        return;
                    }
                    TcpServer tcpServer;
                    synchronized (servers)
                    {
                        int id;
                        for (ServerSettingsProto.Server server : serverList.getServersList())
                        {
                            tcpServer = new TcpServer(this);
                            // Stored ports are applied as read, without the range or duplicate
                            // checks that setPort makes.
                            tcpServer.setPort(server.getPort());
                            id = nextServerId();
                            servers.put(id, tcpServer);
                        }
                    }
                }
                catch (InvalidProtocolBufferException e)
                {
                    logger.log(tag, 2, "serversRestore: failed to parse");
                    logger.log(tag, 2, e);
                }
            }
            else
            {
                logger.log(tag, 2, "serversSave failed: service NULL");
            }
        }
    }

    /**
     * Writes the whole current map on every call. An empty map removes the key instead of storing
     * an empty list, so the next restore finds nothing and the constructor adds a default server.
     */
    private void saveServers()
    {
        synchronized (this)
        {
            if (service != null)
            {
                ServerSettingsProto.ServerList.ServerListBuilder builder = ServerSettingsProto.ServerList.newBuilder();
                synchronized (servers)
                {
                    if (servers.size() == 0)
                    {
                        service.getLocalStore().remove("prefs_server_settings_bundle");
                        service.getLocalStore().commit(true);
                        return;
                    }
                    for (TcpServer server : servers.values())
                    {
                        // Each TcpServer supplies its own Server message holding its port.
                        builder.addServer(server.getSettings());
                    }
                }
                String settings = PrefCodec.encodeBase64(builder.build().toByteArray());
                service.getLocalStore().putString("prefs_server_settings_bundle", settings);
                service.getLocalStore().commit(true);
            }
            else
            {
                logger.log(tag, 2, "serversSave failed: service NULL");
            }
        }
    }

    /**
     * Returns -1 for an unknown id.
     */
    public int getPort(int id)
    {
        synchronized (servers)
        {
            TcpServer server = servers.get(id);
            if (server == null)
            {
                return -1;
            }
            return server.getPort();
        }
    }

    /**
     * Returns 0 on success, 1 for an unknown id, 2 for a port out of range, and 3 for a port held
     * by another server. Range and conflict are checked before existence, so setPort(7, 80) on a
     * missing id returns 2, not 1. On success the change is persisted at once.
     */
    public int setPort(int id, int port)
    {
        synchronized (servers)
        {
            if (port < minPort || port > maxPort)
            {
                return 2;
            }
            if (isPortUsedByOther(id, port))
            {
                return 3;
            }
            TcpServer server = servers.get(id);
            if (server == null)
            {
                return 1;
            }
            server.setPort(port);
            saveServers();
            return 0;
        }
    }

    /**
     * releaseAll clears the map without saving, so the stored server list survives shutdown and is
     * restored next time.
     */
    public void shutdown()
    {
        releaseAll();
    }

    public void setCountListener(ServerCountListener listener)
    {
        this.countListener = listener;
    }

    public void onServerUpdated(TcpServer server)
    {
    }

    /**
     * The broadcaster treats a null result as no data for that pass.
     */
    public GpsTracker getGpsSource()
    {
        return service.getLocationController().getTracker();
    }

    /**
     * Existence is checked here, but the state thread checks again because the server can be
     * removed before that thread runs.
     */
    public void sendServerState(int id)
    {
        synchronized (servers)
        {
            TcpServer server = servers.get(id);
            if (server == null)
            {
                return;
            }
            broadcastServerState(id);
        }
    }

    /**
     * A server that is no longer in the map resolves to -1, so no event is posted for it.
     */
    public void notifyServerChanged(TcpServer server)
    {
        broadcastServerState(findServerId(server));
    }

    public Logger getLogger()
    {
        return logger;
    }

    /**
     * Stops and removes the server, then saves. The broadcaster stops only once the map is empty,
     * checked after the lock is released. No state event or count callback is sent.
     */
    public boolean removeServer(int serverId)
    {
        synchronized (servers)
        {
            TcpServer server = servers.get(serverId);
            if (server == null)
            {
                return false;
            }
            servers.remove(serverId);
            server.stop();
            // saved under the servers lock, the order that setPort and addServer take the locks in
            saveServers();
        }
        if (servers.isEmpty())
        {
            if (this.broadcaster != null)
            {
                this.broadcaster.stop();
            }
        }
        return true;
    }

    /**
     * The new server is not started. It gets the lowest free port from 6000 upward and is saved
     * before its id is returned.
     */
    public int addServer()
    {
        synchronized (servers)
        {
            TcpServer server = new TcpServer(this);
            int newPort = findFreePort();
            server.setPort(newPort);
            int newId = nextServerId();
            servers.put(newId, server);
            saveServers();
            return newId;
        }
    }

    /**
     * Returns the result of server.start(). The broadcaster is created and the state and count are
     * posted even when that start fails.
     */
    public boolean startServer(int serverId)
    {
        synchronized (servers)
        {
            TcpServer server = servers.get(serverId);
            if (server == null)
            {
                return false;
            }
            boolean started = server.start();
            // A new broadcaster is needed if none was ever made, releaseAll dropped it, or
            // removeServer stopped it after the map emptied.
            if (broadcastThread == null || broadcaster == null || !broadcaster.isRunning())
            {
                broadcaster = new NmeaBroadcaster(this);
                broadcaster.loadSettings(service);
                broadcastThread = new Thread(broadcaster);
                broadcastThread.start();
            }
            broadcastServerState(serverId);
            if (countListener != null)
            {
                countListener.onCountChanged(countListening());
            }
            return started;
        }
    }

    /**
     * Returns a copy made under the lock, so callers can iterate while servers are added or
     * removed.
     */
    public LinkedList<TcpServer> getServers()
    {
        synchronized (servers)
        {
            return new LinkedList<TcpServer>(servers.values());
        }
    }

    /**
     * The broadcaster keeps running even when no server is listening. Only an emptied map in
     * removeServer, or releaseAll, stops it.
     */
    public boolean stopServer(int serverId)
    {
        synchronized (servers)
        {
            TcpServer server = servers.get(serverId);
            if (server == null)
            {
                return false;
            }
            server.stop();
            broadcastServerState(serverId);
            if (countListener != null)
            {
                countListener.onCountChanged(countListening());
            }
            return true;
        }
    }

    /**
     * Returns null rather than an empty array when there are no servers.
     */
    public int[] getServerIds()
    {
        synchronized (servers)
        {
            if (servers.isEmpty())
            {
                return null;
            }
            Integer[] keys = servers.keySet().toArray(new Integer[servers.size()]);
            int[] ids = new int[keys.length];
            for (int i = 0; i < ids.length; i++)
            {
                if (keys[i] == null)
                {
                    ids[i] = -1;
                }
                else
                {
                    ids[i] = keys[i];
                }
            }
            return ids;
        }
    }

    public boolean isAnyListening()
    {
        synchronized (servers)
        {
            for (TcpServer server : servers.values())
            {
                if (server.isListening())
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * With no broadcaster nothing happens, and the next startServer loads the settings anyway.
     */
    public void updateBroadcaster()
    {
        if (broadcaster != null)
        {
            broadcaster.loadSettings(service);
        }
    }

    /**
     * Only sets the broadcaster's stop flag and drops the references. The thread is not joined, so
     * its current pass may still finish. The map is cleared but not saved.
     */
    public void releaseAll()
    {
        if (broadcaster != null)
        {
            broadcaster.stop();
            broadcaster = null;
            broadcastThread = null;
        }
        synchronized (servers)
        {
            for (TcpServer server : servers.values())
            {
                server.stop();
            }
            servers.clear();
        }
    }

    /**
     * stopServer re-enters the same lock and does not change the map, so iterating the key set
     * stays valid. One state event and one count callback are sent per server.
     */
    public void stopAllServers()
    {
        synchronized (servers)
        {
            for (Integer id : servers.keySet())
            {
                stopServer(id);
            }
        }
    }

    /**
     * Receives the number of listening servers after each start or stop.
     */
    public interface ServerCountListener
    {
        void onCountChanged(int listening);
    }

    /**
     * Its data field carries the Bundle built by broadcastServerState.
     */
    public static class ServerStateEvent extends EventBundle {}
}
