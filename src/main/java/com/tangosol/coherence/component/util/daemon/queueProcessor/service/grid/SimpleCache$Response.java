/*
 * Carries one value back to a member of a SimpleCache service that sent a request: respond() sets
 * the value and sends it, write() serializes it and read() restores it on the receiving member,
 * and onReceived() passes the message to the service's onResponse(). That method uses the value
 * only when it is a Map and the member is not yet synchronized; it then replaces all local
 * resources with the value.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The response to a request of a cache service, carrying a value.
 */
public class SimpleCache$Response
        extends Message
    {
    private Object __m_Value;

    public SimpleCache$Response()
        {
        this(null, null, true);
        }

    public SimpleCache$Response(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        // Type 1 tells this message apart from ResourceRequest, which uses type 2.
        setMessageType(1);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return SimpleCache$Response.class;
        }

    public Object getValue()
        {
        return __m_Value;
        }

    public void setValue(Object oValue)
        {
        __m_Value = oValue;
        }

    public String getDescription()
        {
        // A Map value is the whole resource set of the service, so it is summarized instead of
        // printed entry by entry.
        return "Value=" + (__m_Value instanceof java.util.Map ? "(resources)" : String.valueOf(__m_Value));
        }

    public void onReceived()
        {
        super.onReceived();
        ((SimpleCache) getService()).onResponse(this);
        }

    public void read(DataInputStream stream)
            throws IOException
        {
        setValue(readObject(stream));
        }

    public void write(DataOutputStream stream)
            throws IOException
        {
        writeObject(stream, getValue());
        }
    }
