/*
 * Handles a kill order. If the cluster service is running and the sender is in its cluster member
 * set, it traces the order and stops the service through onStopRunning. A service that is not
 * running ignores the order, and an unknown sender causes an EventDeathException.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.util.WrapperException;

/**
 * Sent to a member that the senior reported dead (in a panic): the member, should it still run,
 * stops its cluster service.
 */
public class ClusterService$SeniorMemberKill
        extends com.tangosol.coherence.component.net.Message
    {
    public ClusterService$SeniorMemberKill()
        {
        this(null, null, true);
        }

    public ClusterService$SeniorMemberKill(String sName, Component compParent, boolean fInit)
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
        try
            {
            setMessageType(18);
            }
        catch (Exception e)
            {
            throw new WrapperException(e);
            }
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$SeniorMemberKill.class;
        }

    public static Component get_Instance()
        {
        return new ClusterService$SeniorMemberKill();
        }

    public void onReceived()
        {
        super.onReceived();

        ClusterService service = (ClusterService) getService();
        Member         memberFrom = getFromMember();
        // A service that is not running returns before the sender is checked.
        if (!service.isRunning())
            {
            return;
            }
        // Because this check comes after isRunning, a stopped service never throws for an unknown
        // sender. The exception also keeps onStopRunning from being reached, so the service stays
        // running.
        if (!service.getClusterMemberSet().contains(memberFrom))
            {
            throw new EventDeathException("Kill request from an unknown member " + memberFrom);
            }
        _trace("Received a kill request from " + memberFrom
            + "; stopping the cluster service", 1);
        service.onStopRunning();
        }
    }
