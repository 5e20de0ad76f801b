/*
 * Turns the senior's ServiceRegister reply into the registration poll's result, the service id
 * boxed as an Integer. ensureService reads that result and treats null as the senior having left.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;

/**
 * The poll of a registration request: its result is the id (an Integer) that the senior
 * registered the service under.
 */
public class ClusterService$ServiceRegisterRequest$Poll
        extends Poll
    {
    public ClusterService$ServiceRegisterRequest$Poll()
        {
        this(null, null, true);
        }

    public ClusterService$ServiceRegisterRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceRegisterRequest$Poll.class;
        }

    public void onResponse(Message msg)
        {
        // A response of any other type sets no result, so the poll can end with null. Every
        // response is still passed to the base class.
        if (msg instanceof ClusterService$ServiceRegister)
            {
            setResult(Integer.valueOf(((ClusterService$ServiceRegister) msg).getServiceId()));
            }
        super.onResponse(msg);
        }
    }
