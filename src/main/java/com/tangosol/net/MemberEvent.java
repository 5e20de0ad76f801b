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

    public String toString()
        {
        int nId = getId();
        return "MemberEvent{Member=" + getMember() + ", Event="
            + DESCRIPTIONS[nId >= 1 && nId <= 3 ? nId : 0] + '}';
        }
    }
