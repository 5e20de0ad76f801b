/*
 * Completes a joining member's welcome round. The poll belongs to a NewMemberWelcomeRequest, and
 * when it completes it calls ClusterService.onWelcomed. That method moves the service from joining
 * to joined only if it is still joining.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;

/**
 * The welcomes a joining member waits for: when every other member has answered (or left),
 * the member has joined.
 */
public class ClusterService$NewMemberWelcomeRequest$Poll
        extends com.tangosol.coherence.component.net.Poll
    {
    public ClusterService$NewMemberWelcomeRequest$Poll()
        {
        this(null, null, true);
        }

    public ClusterService$NewMemberWelcomeRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberWelcomeRequest$Poll.class;
        }

    public static Component get_Instance()
        {
        return new ClusterService$NewMemberWelcomeRequest$Poll();
        }

    protected void onCompletion()
        {
        // The base class's completion handling runs first, and only then is the join finalized.
        super.onCompletion();
        ((ClusterService) getService()).onWelcomed();
        }
    }
