/*
 * A clustered service exposes its cluster and service info, and registers member listeners.
 */
package com.tangosol.net;

import com.tangosol.util.Controllable;

/**
 * A clustered service.
 */
public interface Service
        extends Controllable
    {
    Cluster getCluster();

    ServiceInfo getInfo();

    void addMemberListener(MemberListener listener);

    void removeMemberListener(MemberListener listener);
    }
