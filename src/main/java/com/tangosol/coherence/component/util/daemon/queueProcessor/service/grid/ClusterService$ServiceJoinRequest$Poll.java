package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;

/**
 * The poll of a service join request: the senior answers with the time (cluster time) it
 * recorded for the join, which becomes the result; this member then records itself as a member
 * of the service (unless, being the senior, it did so on the request). Without an answer the
 * service stops.
 */
public class ClusterService$ServiceJoinRequest$Poll
        extends Poll
    {
    public ClusterService$ServiceJoinRequest$Poll()
        {
        this(null, null, true);
        }

    public ClusterService$ServiceJoinRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceJoinRequest$Poll.class;
        }

    public void onResponse(Message msg)
        {
        Object oValue = msg instanceof ClusterService$ServiceUpdateResponse
            ? ((ClusterService$ServiceUpdateResponse) msg).getValue() : null;
        if (oValue instanceof Long)
            {
            ClusterService                     service    = (ClusterService) getService();
            ClusterService$ServiceJoinRequest  msgRequest = (ClusterService$ServiceJoinRequest) getRequestMessage();
            ServiceInfo                        info       = service.getServiceInfo(msgRequest.getServiceId());
            Member                             memberThis = service.getThisMember();
            ServiceMemberSet                   setMember  = info.getMemberSet();
            if (setMember.add(memberThis))
                {
                setMember.setServiceVersion(memberThis.getId(), msgRequest.getServiceVersion());
                setMember.setServiceJoined(memberThis.getId(), ((Long) oValue).longValue());
                service.onServiceJoined(info, memberThis, msgRequest.getMemberConfigMap(), true);
                }
            setResult(oValue);
            }
        super.onResponse(msg);
        }

    /** Closed without a join time (an unknown service, or the senior left): the service stops. */
    protected void onCompletion()
        {
        super.onCompletion();
        if (getResult() == null)
            {
            ((ClusterService) getService()).onServiceJoinRefused(
                ((ClusterService$ServiceJoinRequest) getRequestMessage()).getServiceId());
            }
        }
    }
