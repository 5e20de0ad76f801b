package com.tangosol.net;

import java.util.EventObject;

/**
 * An event of a member joining, leaving or having left a service.
 */
public class MemberEvent
        extends EventObject
    {
    public static final int MEMBER_JOINED  = 1;
    public static final int MEMBER_LEAVING = 2;
    public static final int MEMBER_LEFT    = 3;

    private static final String[] DESCRIPTIONS = {"<unknown>", "JOINED", "LEAVING", "LEFT"};

    protected int    m_nId;
    protected Member m_member;

    public MemberEvent(Object oSource, int nId, Member member)
        {
        super(oSource);
        m_nId    = nId;
        m_member = member;
        }

    public int getId()
        {
        return m_nId;
        }

    public Member getMember()
        {
        return m_member;
        }

    public Service getService()
        {
        return (Service) getSource();
        }

    /** Call the listener's method that matches this event. */
    public void dispatch(MemberListener listener)
        {
        switch (getId())
            {
            case MEMBER_JOINED:
                listener.memberJoined(this);
                break;
            case MEMBER_LEAVING:
                listener.memberLeaving(this);
                break;
            case MEMBER_LEFT:
                listener.memberLeft(this);
                break;
            }
        }

    /** Call the matching method of each MemberListener among the listeners. */
    public void dispatch(com.tangosol.util.Listeners listeners)
        {
        java.util.EventListener[] aListener = listeners.listeners();
        for (int i = 0; i < aListener.length; i++)
            {
            if (aListener[i] instanceof MemberListener)
                {
                dispatch((MemberListener) aListener[i]);
                }
            }
        }

    /**
     * True if the event's member is the local member of the service's cluster. The source is the
     * service, or a component of it (a daemon that raises events on the service's behalf).
     */
    public boolean isLocal()
        {
        Object oSource = getSource();
        while (oSource instanceof com.tangosol.coherence.Component && !(oSource instanceof Service))
            {
            oSource = ((com.tangosol.coherence.Component) oSource).get_Parent();
            }
        return oSource instanceof Service && getMember() != null
            && getMember().equals(((Service) oSource).getCluster().getLocalMember());
        }

    public String toString()
        {
        int nId = getId();
        return "MemberEvent{Member=" + getMember() + ", Event="
            + DESCRIPTIONS[nId >= MEMBER_JOINED && nId <= MEMBER_LEFT ? nId : 0] + '}';
        }
    }
