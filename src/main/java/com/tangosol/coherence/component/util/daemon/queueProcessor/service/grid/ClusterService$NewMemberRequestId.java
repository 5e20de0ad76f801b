/*
 * Handles a join request on the senior. It checks that the request was readable and that this
 * member is the joined, oldest member, then looks the sender up by its uid. A sender not yet known
 * evicts any other member at the same address and port, takes the first free id and the current
 * cluster time, is added with this service's version, and suspends membership. Whether new or
 * known, the sender gets back a snapshot of all members with their service versions, plus the list
 * of services.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.util.WrapperException;

import java.util.Iterator;
import java.util.List;

/**
 * Sent by a joining member to the senior that answered its announcement: give this member an id.
 * The senior (one join at a time) assigns the lowest free id and the cluster time of the join,
 * adds the member and answers with NewMemberAcceptIdReply: every member with the version of its
 * cluster service, and every service.
 */
public class ClusterService$NewMemberRequestId
        extends com.tangosol.coherence.component.net.message.DiscoveryMessage
    {
    public ClusterService$NewMemberRequestId()
        {
        this(null, null, true);
        }

    public ClusterService$NewMemberRequestId(String sName, Component compParent, boolean fInit)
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
            setMessageType(12);
            }
        catch (Exception e)
            {
            throw new WrapperException(e);
            }
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberRequestId.class;
        }

    public static Component get_Instance()
        {
        return new ClusterService$NewMemberRequestId();
        }

    public void onReceived()
        {
        super.onReceived();

        ClusterService  service    = (ClusterService) getService();
        MasterMemberSet setMember  = service.getClusterMemberSet();
        Member          memberThis = setMember.getThisMember();
        if (isReadError())
            {
            service.onMemberRejected(-2, getFromMember());
            throw new EventDeathException("Version mismatch");
            }
        // Only the oldest member of a joined cluster hands out ids; any other receiver drops the
        // request.
        if (service.getState() != ClusterService.STATE_JOINED || memberThis != setMember.getOldestMember())
            {
            throw new EventDeathException("Not the senior");
            }

        Member memberNew = getFromMember();
        // Looking up by uid makes a repeated request answer the existing member again, with no
        // second id and no second suspension.
        Member member    = setMember.getMember(memberNew.getUid32());
        if (member == null)
            {
            // While membership is suspended, a sender not yet known is dropped.
            if (service.isMembershipSuspended())
                {
                throw new EventDeathException("Membership is suspended");
                }
            // a member at the same address and port is gone
            for (Iterator iter = setMember.iterator(); iter.hasNext(); )
                {
                Member memberOld = (Member) iter.next();
                // This member is excluded, so the senior never evicts itself; each matching member
                // is removed before the new id is chosen.
                if (memberOld != memberThis && memberOld.getPort() == memberNew.getPort()
                        && memberOld.getAddress().equals(memberNew.getAddress()))
                    {
                    service.doMemberLeft(memberOld);
                    }
                }
            // Example: with members 1, 2 and 4 present, the lowest free id is 3.
            memberNew.setId(setMember.getFirstFreeId());
            memberNew.setTimestamp(service.getTimestamp());
            member = service.ensureMember(memberNew, service.getServiceVersion());
            // Blocks further new joins until membership is resumed, so ids are handed out one join
            // at a time.
            service.setMembershipSuspended(true);
            }

        ClusterService$NewMemberAcceptIdReply msg = (ClusterService$NewMemberAcceptIdReply)
            service.instantiateMessage("NewMemberAcceptIdReply");
        // Addressed to the joiner itself, whether it was just added or was already known.
        msg.setToMember(member);

        // The member and version entries share indexes, so entry i of each describes the same
        // member.
        List             listMember = setMember.toList();
        ServiceMemberSet setService = service.getServiceMemberSet();
        msg.setMemberCount(listMember.size());
        for (int i = 0, c = listMember.size(); i < c; i++)
            {
            Member memberEach = (Member) listMember.get(i);
            msg.setMember(i, memberEach);
            msg.setServiceVersion(i, setService.getServiceVersion(memberEach.getId()));
            }

        // Every service registered with the cluster service is sent, with its id, name and type at
        // the same index.
        List listInfo = service.getServiceInfoList();
        msg.setServiceCount(listInfo.size());
        for (int i = 0, c = listInfo.size(); i < c; i++)
            {
            ServiceInfo info = (ServiceInfo) listInfo.get(i);
            msg.setServiceId(i, info.getServiceId());
            msg.setServiceName(i, info.getServiceName());
            msg.setServiceType(i, info.getServiceType());
            }
        service.send(msg);
        }
    }
