/*
 * Binds a java.net ServerSocket to the configured local address and port, then wraps each accepted
 * connection in a new TcpSocket through setSocket, which applies that TcpSocket's stored options
 * to it. open() writes the bound port back into LocalPort, so a port of 0 becomes the port the
 * system chose. close() only closes the server socket, and accept() tells that end apart from
 * other failures by checking whether the server socket is closed.
 */
package com.tangosol.coherence.component.net.socket;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;
import com.tangosol.net.messaging.ConnectionException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens for TCP connections over java.net on the local address and port (0: any free port)
 * and hands each one over as a TcpSocket.
 */
public class TcpSocketAccepter
        extends Net
    {
    private InetAddress           __m_LocalInetAddress;
    private int                   __m_LocalPort;
    /**
     * Volatile because accept() and close() read it without the lock that open() holds, so they
     * see the socket that open() publishes.
     */
    private volatile ServerSocket __m_ServerSocket;

    public TcpSocketAccepter()
        {
        this(null, null, true);
        }

    public TcpSocketAccepter(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return TcpSocketAccepter.class;
        }

    public static Component get_Instance()
        {
        return new TcpSocketAccepter();
        }

    /**
     * Wait for the next connection. Throws ConnectionException once the accepter is closed (or
     * was never opened); another failure as a RuntimeException.
     */
    public TcpSocket accept()
        {
        // Read once into a local so the null check, the accept and the closed check in the catch
        // all refer to the same server socket, even if open() replaces the field meanwhile.
        ServerSocket socketServer = __m_ServerSocket;
        try
            {
            if (socketServer == null)
                {
                throw new IOException("Not open");
                }
            TcpSocket socket = new TcpSocket();
            // Blocks until a client connects, or until close() closes the server socket, which
            // makes this call throw.
            Socket socketAccepted = socketServer.accept();
            try
                {
                socket.setSocket(socketAccepted);
                }
            catch (IOException e)
                {
                // Closes the accepted connection when applying its options fails, so it is not
                // left open; the error then reaches the outer catch, where an open server socket
                // turns it into a RuntimeException.
                socketAccepted.close();
                throw e;
                }
            return socket;
            }
        catch (IOException e)
            {
            // A null server socket means open() was never called, and a closed one means close()
            // ended the wait; both become a ConnectionException, while any other failure goes
            // through ensureRuntimeException.
            if (socketServer == null || socketServer.isClosed())
                {
                throw new ConnectionException("Closed: " + this, e);
                }
            throw ensureRuntimeException(e);
            }
        }

    /** Stop accepting; a waiting accept() ends with a ConnectionException. */
    public void close()
        {
        ServerSocket socketServer = __m_ServerSocket;
        if (socketServer != null)
            {
            try
                {
                socketServer.close();
                }
            catch (IOException e)
                {
                }
            }
        }

    public InetAddress getLocalInetAddress()
        {
        return __m_LocalInetAddress;
        }

    /** The port listened on: the bound one once open. */
    public int getLocalPort()
        {
        return __m_LocalPort;
        }

    /** Bind to the local address and port. */
    public synchronized void open()
            throws IOException
        {
        ServerSocket socketServer = new ServerSocket();
        try
            {
            socketServer.bind(new InetSocketAddress(getLocalInetAddress(), getLocalPort()));
            }
        catch (IOException e)
            {
            // Closes the unbound server socket on failure; the field is not touched, so whatever
            // server socket it held before stays in place.
            socketServer.close();
            throw e;
            }
        // With a configured port of 0 the system picks a free port, and this stores that real port
        // so getLocalPort reports it.
        setLocalPort(socketServer.getLocalPort());
        // Published only after a successful bind, so accept() never sees an unbound server socket.
        __m_ServerSocket = socketServer;
        }

    public void setLocalInetAddress(InetAddress addr)
        {
        __m_LocalInetAddress = addr;
        }

    public void setLocalPort(int nPort)
        {
        __m_LocalPort = nPort;
        }

    public String toString()
        {
        InetAddress  addr         = getLocalInetAddress();
        ServerSocket socketServer = __m_ServerSocket;
        // A null address is bound as the wildcard address, shown here as "*".
        return "TcpSocketAccepter{Local=" + (addr == null ? "*" : addr.getHostAddress()) + ':'
            + getLocalPort() + (socketServer == null || socketServer.isClosed() ? ", closed" : "") + '}';
        }
    }
