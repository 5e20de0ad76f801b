package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.util.ListMap;

import java.util.Map;

/**
 * A member that joined the service asks the oldest member for all its resources; the answer
 * is a Response whose value maps each cache name to its map of key to Binary value.
 */
public class SimpleCache$ResourceRequest
        extends RequestMessage
    {
    private static ListMap __mapChildren;

    static
        {
        __mapChildren = new ListMap();
        __mapChildren.put("Poll", SimpleCache$ResourceRequest$Poll.get_CLASS());
        }

    public SimpleCache$ResourceRequest()
        {
        this(null, null, true);
        }

    public SimpleCache$ResourceRequest(String sName, Component compParent, boolean fInit)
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
        setMessageType(2);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return SimpleCache$ResourceRequest.class;
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public void onReceived()
        {
        super.onReceived();
        ((SimpleCache) getService()).onResourceRequest(this);
        }
    }
