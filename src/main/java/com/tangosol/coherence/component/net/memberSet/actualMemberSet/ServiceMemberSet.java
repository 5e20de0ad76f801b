package com.tangosol.coherence.component.net.memberSet.actualMemberSet;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.memberSet.ActualMemberSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The members of a service, each with the version of the service it runs, the cluster time it
 * joined the service, whether it is leaving it, and its configuration map.
 */
public class ServiceMemberSet
        extends ActualMemberSet
    {
    private final Map __m_ServiceVersion   = new HashMap();
    private final Map __m_ServiceJoined    = new HashMap();
    private final Map __m_ServiceLeaving   = new HashMap();
    private final Map __m_MemberConfigMap  = new HashMap();

    public ServiceMemberSet()
        {
        this(null, null, true);
        }

    public ServiceMemberSet(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return ServiceMemberSet.class;
        }

    public static Component get_Instance()
        {
        return new ServiceMemberSet();
        }

    public synchronized boolean remove(Object o)
        {
        if (super.remove(o))
            {
            Integer nId = ((Member) o).getId();
            __m_ServiceVersion.remove(nId);
            __m_ServiceJoined.remove(nId);
            __m_ServiceLeaving.remove(nId);
            __m_MemberConfigMap.remove(nId);
            return true;
            }
        return false;
        }

    public synchronized String getServiceVersion(int nId)
        {
        return (String) __m_ServiceVersion.get(nId);
        }

    public synchronized void setServiceVersion(int nId, String sVersion)
        {
        __m_ServiceVersion.put(nId, sVersion);
        }

    public synchronized long getServiceJoined(int nId)
        {
        Long L = (Long) __m_ServiceJoined.get(nId);
        return L == null ? 0L : L;
        }

    public synchronized void setServiceJoined(int nId, long ldt)
        {
        __m_ServiceJoined.put(nId, ldt);
        }

    public synchronized boolean isServiceLeaving(int nId)
        {
        return Boolean.TRUE.equals(__m_ServiceLeaving.get(nId));
        }

    public synchronized void setServiceLeaving(int nId, boolean fLeaving)
        {
        __m_ServiceLeaving.put(nId, fLeaving);
        }

    public synchronized Map getMemberConfigMap(int nId)
        {
        return (Map) __m_MemberConfigMap.get(nId);
        }

    public synchronized void setMemberConfigMap(int nId, Map map)
        {
        __m_MemberConfigMap.put(nId, map);
        }

    /** The member that joined the service first; null if none. */
    public Member getOldestMember()
        {
        Member memberOldest = null;
        long   ldtOldest    = Long.MAX_VALUE;
        for (Iterator iter = iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            long   ldt    = getServiceJoined(member.getId());
            if (memberOldest == null || ldt < ldtOldest
                    || ldt == ldtOldest && member.compareTo(memberOldest) < 0)
                {
                memberOldest = member;
                ldtOldest    = ldt;
                }
            }
        return memberOldest;
        }
    }
