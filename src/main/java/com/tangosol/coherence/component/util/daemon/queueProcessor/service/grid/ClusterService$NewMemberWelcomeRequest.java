/*
 * Carries a newly numbered member's cluster-service version and configuration map to each existing
 * member. On receipt, a joined member first records the sender through ensureMember and stores the
 * sender's configuration map under its id in the cluster service's member set. If the receiver is
 * the senior, it lifts the membership suspension. It then replies with a NewMemberWelcome that
 * describes every other service this member belongs to. write and read must keep the same field
 * order: the version string, then the map, then the end of the stream.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.util.ListMap;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sent by a member that got its id to every other member: add me (with the version of my
 * cluster service). Each answers with NewMemberWelcome, listing the services it runs; when all
 * have answered (or left), the poll completes the join.
 */
public class ClusterService$NewMemberWelcomeRequest
        extends com.tangosol.coherence.component.net.message.RequestMessage
    {
    /**
     * Maps child component names to classes; only Poll is registered, and get_ChildClasses returns
     * this map.
     */
    private static ListMap __mapChildren;

    private Map    __m_MemberConfigMap;
    private String __m_ServiceVersion;

    static
        {
        __mapChildren = new ListMap();
        __mapChildren.put("Poll", ClusterService$NewMemberWelcomeRequest$Poll.get_CLASS());
        }

    public ClusterService$NewMemberWelcomeRequest()
        {
        this(null, null, true);
        }

    public ClusterService$NewMemberWelcomeRequest(String sName, Component compParent, boolean fInit)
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
            setMessageType(16);
            }
        catch (Exception e)
            {
            throw new WrapperException(e);
            }
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberWelcomeRequest.class;
        }

    public static Component get_Instance()
        {
        return new ClusterService$NewMemberWelcomeRequest();
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    /** The sender's configuration map (for instance, where its TCP ring listens). */
    public Map getMemberConfigMap()
        {
        return __m_MemberConfigMap;
        }

    public void setMemberConfigMap(Map map)
        {
        __m_MemberConfigMap = map;
        }

    public String getServiceVersion()
        {
        return __m_ServiceVersion;
        }

    public void setServiceVersion(String sVersion)
        {
        __m_ServiceVersion = sVersion;
        }

    public String getDescription()
        {
        return "ServiceVersion=" + getServiceVersion();
        }

    public void onReceived()
        {
        super.onReceived();

        ClusterService service = (ClusterService) getService();
        // Only a joined member answers; any other state drops the request without a reply.
        if (service.getState() != ClusterService.STATE_JOINED)
            {
            return;
            }
        Member memberThis = service.getThisMember();
        // ensureMember returns early if this same member already holds the id; if a different
        // member held it, that one is handled as having left first.
        service.ensureMember(getFromMember(), getServiceVersion());
        // A null map leaves any configuration already stored for that id as it is.
        if (getMemberConfigMap() != null)
            {
            service.getServiceMemberSet().setMemberConfigMap(getFromMember().getId(), getMemberConfigMap());
            }
        if (memberThis == service.getClusterOldestMember())
            {
            // the member the senior admitted has been given its id: admit the next one
            service.setMembershipSuspended(false);
            }

        ClusterService$NewMemberWelcome msg = (ClusterService$NewMemberWelcome)
            service.instantiateMessage("NewMemberWelcome");
        // respondTo links the reply to this request so that the sender's poll can count the
        // answer.
        msg.respondTo(this);
        msg.setFromMemberUid(memberThis.getUid32());

        // the services (other than the cluster service) that this member runs
        List listInfo = new ArrayList();
        for (Iterator iter = service.getServiceInfoList().iterator(); iter.hasNext(); )
            {
            ServiceInfo info = (ServiceInfo) iter.next();
            // Excludes the cluster service's own info and any service whose member set does not
            // contain this member.
            if (info.getServiceId() != service.getServiceId() && info.getMemberSet().contains(memberThis))
                {
                listInfo.add(info);
                }
            }
        // Reply indexes are positions in listInfo, not service ids. For example, if this member
        // runs services 3 and 7, index 0 carries id 3 and index 1 carries id 7, and
        // setServiceCount(2) is called before the per-index setters.
        int nThis = memberThis.getId();
        msg.setServiceCount(listInfo.size());
        for (int i = 0, c = listInfo.size(); i < c; i++)
            {
            ServiceInfo      info = (ServiceInfo) listInfo.get(i);
            ServiceMemberSet set  = info.getMemberSet();
            msg.setServiceId(i, info.getServiceId());
            msg.setServiceName(i, info.getServiceName());
            msg.setServiceType(i, info.getServiceType());
            // The version, join time and leaving flag are this member's own entries in each
            // service member set, looked up by its id.
            msg.setServiceVersion(i, set.getServiceVersion(nThis));
            msg.setServiceJoined(i, set.getServiceJoined(nThis));
            msg.setServiceLeaving(i, set.isServiceLeaving(nThis));
            }
        service.send(msg);
        }

    public void read(DataInputStream stream)
            throws IOException
        {
        // Reads in the order write emits: the UTF version, then the object map, then ensureEOS.
        setServiceVersion(stream.readUTF());
        setMemberConfigMap((Map) readObject(stream));
        ensureEOS(stream);
        }

    /**
     * Writes the service's current version rather than the ServiceVersion field. The concurrent
     * config map is copied into a HashMap before writeObject serializes it.
     */
    public void write(DataOutputStream stream)
            throws IOException
        {
        // the version of the sender's cluster service
        stream.writeUTF(getService().getServiceVersion());
        // and its configuration map
        writeObject(stream, new HashMap(((ClusterService) getService()).getThisMemberConfigMap()));
        }
    }
