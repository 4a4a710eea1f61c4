/*
 * Wraps one accepted socket for a TcpServer. The constructor turns on keep-alive and opens an
 * output stream, send writes text to it, and close shuts the socket and drops the references. A
 * failed write reports the client to the server through onClientError and returns false. After
 * close, send returns false without touching the socket. The input stream is never opened, so data
 * only flows out.
 */
package com.valnovia.netgps.service.server;

import com.valnovia.netgps.model.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Class represents a connected TCP/IP socket client
 */

public class SocketClient
{
    public final String tag = this.getClass().getName();

    private final TcpServer server;
    private Socket socket;
    private DataOutputStream output;
    private DataInputStream input;


    /**
     * Setup failures are printed and swallowed. If getOutputStream fails, output stays null and
     * every send returns false.
     */
    public SocketClient(TcpServer server, Socket socket)
    {
        this.server = server;
        this.socket = socket;
        try
        {
            socket.setKeepAlive(true);
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
        try
        {
            output = new DataOutputStream(socket.getOutputStream());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public String getRemoteAddress()
    {
        if (socket == null)
        {
            return null;
        }
        InetAddress inetAddress = socket.getInetAddress();
        if (inetAddress == null)
        {
            return null;
        }
        // Gives the host address and remote port joined by a colon, or null once the client is
        // closed.
        return inetAddress.getHostAddress() + ":" + socket.getPort();
    }

    /**
     * Clears the fields after closing, so getRemoteAddress then returns null and send returns
     * false.
     */
    public void close(Logger logger)
    {
        closeStreams(logger);
        socket = null;
        output = null;
        input = null;
    }

    public boolean send(Logger logger, String message)
    {
        if (this.output == null)
        {
            return false;
        }
        try
        {
            // writeBytes sends only the low byte of each char, so only single-byte characters
            // arrive intact.
            output.writeBytes(message);
            return true;
        }
        catch (IOException e)
        {
            // The server is told before logging. Depending on how it handles the error, this
            // client may be closed by the time false is returned.
            server.onClientError(this);
            if (logger != null)
                logger.log(tag, 4, e);
            return false;
        }
    }

    /**
     * Returns early when the socket is already null or closed, so a second call does nothing.
     */
    public void closeStreams(Logger logger)
    {
        if (socket == null)
        {
            return;
        }
        if (socket.isClosed())
        {
            return;
        }
        try
        {
            socket.close();
            if (output != null)
            {
                output.close();
            }
            if (input != null)
            {
                input.close();
            }
        }
        catch (IOException e)
        {
            if (logger != null)
                logger.log(tag, 4, e);
        }
    }

}
