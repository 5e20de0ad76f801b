/*
 * Tells a member that is still announcing who the senior of an existing cluster is. The receiver
 * restarts its broadcast counter and adds the senior as an extra broadcast target. The senior
 * travels as a serialized member after the base message fields. It is rebuilt on read through the
 * parent ClusterService's instantiateMember.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sent by a member that is not the senior to a member that keeps announcing itself: there is a
 * cluster, and this is its senior. The announcer waits (restarts its countdown) and announces
 * itself to the senior as well.
 */
public class ClusterService$NewMemberAnnounceWait
        extends com.tangosol.coherence.component.net.message.DiscoveryMessage
    {
    private Member __m_SeniorMember;

    public ClusterService$NewMemberAnnounceWait()
        {
        this(null, null, true);
        }

    public ClusterService$NewMemberAnnounceWait(String sName, Component compParent, boolean fInit)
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
            setMessageType(9);
            }
        catch (Exception e)
            {
            throw new WrapperException(e);
            }
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberAnnounceWait.class;
        }

    public static Component get_Instance()
        {
        return new ClusterService$NewMemberAnnounceWait();
        }

    public Member getSeniorMember()
        {
        return __m_SeniorMember;
        }

    public void setSeniorMember(Member member)
        {
        __m_SeniorMember = member;
        }

    public String getDescription()
        {
        return "SeniorMember=" + getSeniorMember();
        }

    public void onReceived()
        {
        super.onReceived();

        ClusterService service = (ClusterService) getService();
        // An unreadable message is treated as coming from an incompatible sender: the sender is
        // rejected with code -2 and the message is dropped.
        if (isReadError())
            {
            service.onMemberRejected(-2, getFromMember());
            throw new EventDeathException("Version mismatch");
            }
        // Outside STATE_ANNOUNCE the hint has no use and is ignored.
        if (service.getState() == ClusterService.STATE_ANNOUNCE)
            {
            // The reason text and this message are passed along with the reset;
            // addDynamicBroadcast then adds the senior to the targets of this member's
            // announcements.
            service.resetBroadcastCounter("the senior " + getSeniorMember() + " being busy", this);
            service.addDynamicBroadcast(getSeniorMember());
            }
        }

    public void read(DataInputStream stream)
            throws IOException
        {
        super.read(stream);
        // The member object comes from the owning ClusterService, so the message must be a child
        // of one when it is read.
        Member member = ((ClusterService) get_Parent()).instantiateMember();
        member.readExternal(stream);
        setSeniorMember(member);
        ensureEOS(stream);
        }

    public void write(DataOutputStream stream)
            throws IOException
        {
        super.write(stream);
        // The senior must be set before sending; a null senior fails here during serialization.
        getSeniorMember().writeExternal(stream);
        }
    }
