package com.tangosol.coherence.component.util.daemon;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.coherence.component.net.socket.TcpSocket;

/**
 * The TCP ring's link to one member: its socket (none while the link is broken), a byte of a
 * member id read ahead of the rest, whether an id has come over it yet, when it was made, and
 * how many socket failures it had.
 */
public class TcpRingListener$Connector
        extends Util
    {
    private boolean   __m_Buffered;
    private byte      __m_BufferedInput;
    private boolean   __m_Established;
    private int       __m_FailureCount;
    private TcpSocket __m_Socket;
    private long      __m_Timestamp;

    public TcpRingListener$Connector()
        {
        this(null, null, true);
        }

    public TcpRingListener$Connector(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return TcpRingListener$Connector.class;
        }

    public static Component get_Instance()
        {
        return new TcpRingListener$Connector();
        }

    /** Count a socket failure; return the count. */
    public int addFailure()
        {
        return ++__m_FailureCount;
        }

    public byte getBufferedInput()
        {
        return __m_BufferedInput;
        }

    public TcpSocket getSocket()
        {
        return __m_Socket;
        }

    /** True while the link has lost its socket. */
    public boolean isBroken()
        {
        return getSocket() == null;
        }

    public boolean isBuffered()
        {
        return __m_Buffered;
        }

    public boolean isEstablished()
        {
        return __m_Established;
        }

    public void setBuffered(boolean fBuffered)
        {
        __m_Buffered = fBuffered;
        }

    public void setBufferedInput(byte b)
        {
        __m_BufferedInput = b;
        }

    public void setEstablished(boolean fEstablished)
        {
        __m_Established = fEstablished;
        }

    public void setSocket(TcpSocket socket)
        {
        __m_Socket = socket;
        }

    public void setTimestamp(long ldt)
        {
        __m_Timestamp = ldt;
        }
    }
