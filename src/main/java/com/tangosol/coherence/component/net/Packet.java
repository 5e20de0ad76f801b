package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;

/**
 * A unit of data received from the transport: the bytes of one serialized message and the
 * local time at which they arrived.
 */
public class Packet
        extends Net
    {
    private byte[] __m_Bytes;
    private long   __m_ReceivedMillis;

    public Packet()
        {
        this(null, null, true);
        }

    public Packet(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return Packet.class;
        }

    public static Component get_Instance()
        {
        return new Packet();
        }

    public byte[] getBytes()
        {
        return __m_Bytes;
        }

    public void setBytes(byte[] ab)
        {
        __m_Bytes = ab;
        }

    public long getReceivedMillis()
        {
        return __m_ReceivedMillis;
        }

    public void setReceivedMillis(long ldt)
        {
        __m_ReceivedMillis = ldt;
        }
    }
