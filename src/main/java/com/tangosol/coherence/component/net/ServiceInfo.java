package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;

import java.util.Set;

/**
 * What the cluster knows of a service: its id, name, type and members.
 */
public class ServiceInfo
        extends Net
        implements com.tangosol.net.ServiceInfo
    {
    private int              __m_ServiceId;
    private String           __m_ServiceName;
    private String           __m_ServiceType;
    private ServiceMemberSet __m_MemberSet;

    public ServiceInfo()
        {
        this(null, null, true);
        }

    public ServiceInfo(String sName, Component compParent, boolean fInit)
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
        setMemberSet(new ServiceMemberSet());
        }

    public static Class get_CLASS()
        {
        return ServiceInfo.class;
        }

    public static Component get_Instance()
        {
        return new ServiceInfo();
        }

    public int getServiceId()
        {
        return __m_ServiceId;
        }

    public void setServiceId(int nId)
        {
        __m_ServiceId = nId;
        }

    public String getServiceName()
        {
        return __m_ServiceName;
        }

    public void setServiceName(String sName)
        {
        __m_ServiceName = sName;
        }

    public String getServiceType()
        {
        return __m_ServiceType;
        }

    public void setServiceType(String sType)
        {
        __m_ServiceType = sType;
        }

    public ServiceMemberSet getMemberSet()
        {
        return __m_MemberSet;
        }

    public void setMemberSet(ServiceMemberSet set)
        {
        __m_MemberSet = set;
        }

    public Set getServiceMembers()
        {
        return getMemberSet();
        }

    public com.tangosol.net.Member getOldestMember()
        {
        return getMemberSet().getOldestMember();
        }

    public com.tangosol.net.Member getServiceMember(int nId)
        {
        return getMemberSet().getMember(nId);
        }

    public String getServiceVersion(com.tangosol.net.Member member)
        {
        return getMemberSet().getServiceVersion(member.getId());
        }

    public String toString()
        {
        return "ServiceInfo(Id=" + getServiceId() + ", Name=" + getServiceName()
            + ", Type=" + getServiceType() + ", " + getMemberSet() + ')';
        }
    }
