package com.tangosol.coherence.component.net.message.requestMessage;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ReplicatedCache;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.SimpleCache$Response;

/**
 * The poll of a lease request: its result is the value of the response (null if the addressee
 * left first). The poll of a forwarded request answers the origin request when it closes.
 */
public class LeaseRequest$Poll
        extends Poll
    {
    public LeaseRequest$Poll()
        {
        this(null, null, true);
        }

    public LeaseRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return LeaseRequest$Poll.class;
        }

    public void onResponse(Message msg)
        {
        if (msg instanceof SimpleCache$Response)
            {
            setResult(((SimpleCache$Response) msg).getValue());
            }
        super.onResponse(msg);
        }

    protected void onCompletion()
        {
        LeaseRequest msgOrigin = ((LeaseRequest) getRequestMessage()).getOriginRequest();
        if (msgOrigin != null)
            {
            ((ReplicatedCache) getService()).respond(msgOrigin, Boolean.TRUE);
            }
        super.onCompletion();
        }
    }
