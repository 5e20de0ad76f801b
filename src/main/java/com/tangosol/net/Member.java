/*
 * Declares how a cluster member identifies itself: address, port, ids, timestamp and UID.
 */
package com.tangosol.net;

import com.tangosol.util.UID;

import java.net.InetAddress;

/**
 * A member of a cluster.
 */
public interface Member
    {
    InetAddress getAddress();

    int getPort();

    int getId();

    int getMachineId();

    long getTimestamp();

    UID getUid();
    }
