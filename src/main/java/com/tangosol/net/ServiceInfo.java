package com.tangosol.net;

import java.util.Set;

/**
 * What a cluster knows of a service: its name, type and members.
 */
public interface ServiceInfo
    {
    String getServiceName();

    String getServiceType();

    Set getServiceMembers();

    Member getOldestMember();

    Member getServiceMember(int nId);

    String getServiceVersion(Member member);
    }
