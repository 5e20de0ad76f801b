package com.tangosol.coherence.component.net.socket;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection over java.net: either opened to the remote address and port, or handed over
 * by a TcpSocketAccepter. The options set before open() apply when it opens; the time-out also
 * limits the connect.
 */
public class TcpSocket
        extends Net
    {
    private InetAddress __m_RemoteInetAddress;
    private int         __m_RemotePort;
    private int         __m_SoLinger = -1;
    private int         __m_SoTimeout;
    private boolean     __m_TcpNoDelay;
    private Socket      __m_Socket;

    public TcpSocket()
        {
        this(null, null, true);
        }

    public TcpSocket(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return TcpSocket.class;
        }

    public static Component get_Instance()
        {
        return new TcpSocket();
        }

    /** Close the connection; errors are ignored. */
    public synchronized void close()
        {
        Socket socket = __m_Socket;
        if (socket != null)
            {
            try
                {
                socket.close();
                }
            catch (IOException e)
                {
                }
            }
        }

    public InputStream getInputStream()
            throws IOException
        {
        return ensureSocket().getInputStream();
        }

    public OutputStream getOutputStream()
            throws IOException
        {
        return ensureSocket().getOutputStream();
        }

    public InetAddress getRemoteInetAddress()
        {
        return __m_RemoteInetAddress;
        }

    public int getRemotePort()
        {
        return __m_RemotePort;
        }

    /** The open java.net socket. */
    protected Socket ensureSocket()
            throws IOException
        {
        Socket socket = __m_Socket;
        if (socket == null)
            {
            throw new IOException("Not open: " + this);
            }
        return socket;
        }

    /** Connect to the remote address and port, within the time-out (0: no limit). */
    public synchronized void open()
            throws IOException
        {
        Socket socket = new Socket();
        try
            {
            socket.connect(new InetSocketAddress(getRemoteInetAddress(), getRemotePort()), __m_SoTimeout);
            setSocket(socket);
            }
        catch (IOException e)
            {
            socket.close();
            throw e;
            }
        }

    public void setRemoteInetAddress(InetAddress addr)
        {
        __m_RemoteInetAddress = addr;
        }

    public void setRemotePort(int nPort)
        {
        __m_RemotePort = nPort;
        }

    /** Take the connected java.net socket (of an accept, or of open) and apply the options. */
    protected synchronized void setSocket(Socket socket)
            throws IOException
        {
        __m_Socket = socket;
        setRemoteInetAddress(socket.getInetAddress());
        setRemotePort(socket.getPort());
        setSoLinger(__m_SoLinger);
        setSoTimeout(__m_SoTimeout);
        setTcpNoDelay(__m_TcpNoDelay);
        }

    /** The linger time in seconds; negative: off. */
    public void setSoLinger(int cSecs)
            throws IOException
        {
        __m_SoLinger = cSecs;
        Socket socket = __m_Socket;
        if (socket != null)
            {
            socket.setSoLinger(cSecs >= 0, Math.max(cSecs, 0));
            }
        }

    /** The read time-out in milliseconds; 0: none. */
    public void setSoTimeout(int cMillis)
            throws IOException
        {
        __m_SoTimeout = cMillis;
        Socket socket = __m_Socket;
        if (socket != null)
            {
            socket.setSoTimeout(cMillis);
            }
        }

    public void setTcpNoDelay(boolean fNoDelay)
            throws IOException
        {
        __m_TcpNoDelay = fNoDelay;
        Socket socket = __m_Socket;
        if (socket != null)
            {
            socket.setTcpNoDelay(fNoDelay);
            }
        }

    /** Stop reading: the socket reads the end of the stream from now on. */
    public void shutdownInput()
            throws IOException
        {
        ensureSocket().shutdownInput();
        }

    public String toString()
        {
        Socket socket = __m_Socket;
        InetAddress addr = getRemoteInetAddress();
        return "TcpSocket{" + (socket == null ? "" : "Local=" + socket.getLocalSocketAddress() + ", ")
            + "Remote=" + (addr == null ? "?" : addr.getHostAddress()) + ':' + getRemotePort()
            + (socket != null && socket.isClosed() ? ", closed" : "") + '}';
        }
    }
