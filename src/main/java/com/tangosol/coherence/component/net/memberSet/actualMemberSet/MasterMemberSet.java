package com.tangosol.coherence.component.net.memberSet.actualMemberSet;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.memberSet.ActualMemberSet;
import com.tangosol.util.UUID;

import java.util.Iterator;

/**
 * The cluster's members as this member knows them: this member, the oldest member (the senior)
 * and the set of members that have left (the recycle set, whose ids are not given out again).
 */
public class MasterMemberSet
        extends ActualMemberSet
    {
    private Member    __m_ThisMember;
    private MemberSet __m_RecycleSet;

    public MasterMemberSet()
        {
        this(null, null, true);
        }

    public MasterMemberSet(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        setRecycleSet(new MemberSet());
        }

    public static Class get_CLASS()
        {
        return MasterMemberSet.class;
        }

    public static Component get_Instance()
        {
        return new MasterMemberSet();
        }

    public Member getThisMember()
        {
        return __m_ThisMember;
        }

    public void setThisMember(Member member)
        {
        __m_ThisMember = member;
        }

    public MemberSet getRecycleSet()
        {
        return __m_RecycleSet;
        }

    protected void setRecycleSet(MemberSet set)
        {
        __m_RecycleSet = set;
        }

    /** The oldest member of the set; null if the set is empty. */
    public Member getOldestMember()
        {
        Member memberOldest = null;
        for (Iterator iter = iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (memberOldest == null || member.compareTo(memberOldest) < 0)
                {
                memberOldest = member;
                }
            }
        return memberOldest;
        }

    /** The member with the unique id; null if none. */
    public Member getMember(UUID uid)
        {
        for (Iterator iter = iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (member.getUid32().equals(uid))
                {
                return member;
                }
            }
        return null;
        }

    /** The lowest id that neither a member nor a recycled member holds. */
    public int getFirstFreeId()
        {
        MemberSet setRecycle = getRecycleSet();
        int nId = 1;
        while (getMember(nId) != null || setRecycle.getMember(nId) != null)
            {
            nId++;
            }
        return nId;
        }

    /** The recycled (dead) member that is the given member; null if it is not known dead. */
    public Member findDeadMember(Member member)
        {
        Member memberDead = getRecycleSet().getMember(member.getId());
        return memberDead != null && memberDead.isDead() && memberDead.equals(member)
            ? memberDead : null;
        }
    }
