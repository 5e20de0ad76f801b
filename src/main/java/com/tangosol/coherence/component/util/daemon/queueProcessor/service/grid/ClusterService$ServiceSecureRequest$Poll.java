package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;

/**
 * The poll of a secure request: its result is the answer of the senior, Boolean.TRUE or the
 * exception that refuses the request.
 */
public class ClusterService$ServiceSecureRequest$Poll
        extends Poll
    {
    public ClusterService$ServiceSecureRequest$Poll()
        {
        this(null, null, true);
        }

    public ClusterService$ServiceSecureRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceSecureRequest$Poll.class;
        }

    public void onResponse(Message msg)
        {
        if (msg instanceof ClusterService$ServiceUpdateResponse)
            {
            setResult(((ClusterService$ServiceUpdateResponse) msg).getValue());
            }
        super.onResponse(msg);
        }
    }
