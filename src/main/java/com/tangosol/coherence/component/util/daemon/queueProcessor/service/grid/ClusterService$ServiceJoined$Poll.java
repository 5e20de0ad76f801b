/*
 * When the poll of the senior's ServiceJoined announcement completes, it answers the originating
 * ServiceJoinRequest. The answer is a ServiceUpdateResponse holding the join time as a Long, and
 * the requester's poll takes that value as its result.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Poll;

/**
 * The poll of the senior's announcement of a join: once every other member has recorded the
 * join, the join request is answered with the time of the join.
 */
public class ClusterService$ServiceJoined$Poll
        extends Poll
    {
    public ClusterService$ServiceJoined$Poll()
        {
        this(null, null, true);
        }

    public ClusterService$ServiceJoined$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceJoined$Poll.class;
        }

    protected void onCompletion()
        {
        ClusterService$ServiceJoined      msgJoined  = (ClusterService$ServiceJoined) getRequestMessage();
        ClusterService$ServiceJoinRequest msgRequest = msgJoined.getJoinRequest();
        // A null join request means there is no requester to answer, so only the base completion
        // runs.
        if (msgRequest != null)
            {
            ClusterService                       service = (ClusterService) getService();
            ClusterService$ServiceUpdateResponse msg     = (ClusterService$ServiceUpdateResponse) service.instantiateMessage("ServiceUpdateResponse");
            // The value must be a Long because the requester's poll accepts only a Long. For
            // example, a join time of 1000 becomes Long 1000, which the requester then records as
            // its join time.
            msg.setValue(Long.valueOf(msgJoined.getServiceJoined()));
            msg.respondTo(msgRequest);
            service.send(msg);
            }
        super.onCompletion();
        }
    }
