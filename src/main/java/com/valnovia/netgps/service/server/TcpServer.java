package com.valnovia.netgps.service.server;

import com.valnovia.netgps.model.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * One TCP server: listens on its port on all interfaces, accepts clients on its own thread and
 * sends each NMEA sentence to every connected client
 */

public class TcpServer
{
    public final String tag = this.getClass().getName();

    private final ServerManager manager;
    private final Logger logger;

    private volatile int port;
    private volatile int lastError = 0;
    private volatile ServerSocket serverSocket;
    private final ArrayList<SocketClient> clients = new ArrayList<>();

    public TcpServer(ServerManager manager)
    {
        this.manager = manager;
        this.logger = manager.getLogger();
    }

    /**
     * Takes effect on the next start; a listening server keeps its socket.
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * 0 after a successful start, 1 when the port could not be opened (for example, in use).
     */
    public int getLastError()
    {
        return lastError;
    }

    public boolean isListening()
    {
        ServerSocket socket = serverSocket;
        return socket != null && socket.isBound() && !socket.isClosed();
    }

    /**
     * A server that already listens stays as it is and returns true.
     */
    public boolean start()
    {
        synchronized (clients)
        {
            if (isListening())
            {
                return true;
            }
            final ServerSocket socket;
            try
            {
                socket = new ServerSocket(port);
            }
            catch (IOException e)
            {
                lastError = 1;
                logger.log(tag, 3, "listen on " + port + " failed");
                logger.log(tag, 3, e);
                return false;
            }
            lastError = 0;
            serverSocket = socket;
            Thread acceptThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    acceptClients(socket);
                }
            });
            acceptThread.start();
            return true;
        }
    }

    /**
     * Ends when the socket is closed. A client accepted while stop runs is closed, not kept.
     */
    private void acceptClients(ServerSocket socket)
    {
        while (true)
        {
            Socket accepted;
            try
            {
                accepted = socket.accept();
            }
            catch (IOException e)
            {
                if (!socket.isClosed())
                {
                    logger.log(tag, 3, e);
                }
                return;
            }
            SocketClient client = new SocketClient(this, accepted);
            synchronized (clients)
            {
                if (socket.isClosed())
                {
                    client.close(logger);
                    return;
                }
                clients.add(client);
            }
            manager.notifyServerChanged(this);
        }
    }

    /**
     * Closes the listening socket, which ends the accept thread, and every client.
     */
    public void stop()
    {
        synchronized (clients)
        {
            if (serverSocket != null)
            {
                try
                {
                    serverSocket.close();
                }
                catch (IOException e)
                {
                    logger.log(tag, 3, e);
                }
                serverSocket = null;
            }
            for (SocketClient client : clients)
            {
                client.close(logger);
            }
            clients.clear();
        }
    }

    public ArrayList<String> getClientList()
    {
        synchronized (clients)
        {
            ArrayList<String> list = new ArrayList<>(clients.size());
            for (SocketClient client : clients)
            {
                list.add(client.getRemoteAddress());
            }
            return list;
        }
    }

    public ServerSettingsProto.Server getSettings()
    {
        return ServerSettingsProto.Server.newBuilder().setPort(port).build();
    }

    /**
     * Sends to a copy of the client list, so a client that fails and is dropped through
     * onClientError does not disturb the loop.
     */
    public void send(String message)
    {
        if (message == null || message.isEmpty())
        {
            return;
        }
        ArrayList<SocketClient> targets;
        synchronized (clients)
        {
            targets = new ArrayList<>(clients);
        }
        for (SocketClient client : targets)
        {
            client.send(logger, message);
        }
    }

    /**
     * Called by a client whose write failed: it is dropped and closed.
     */
    public void onClientError(SocketClient client)
    {
        boolean removed;
        synchronized (clients)
        {
            removed = clients.remove(client);
        }
        client.close(logger);
        if (removed)
        {
            manager.notifyServerChanged(this);
        }
    }
}
