/*
 * Gives the local, oldest and all members and the cluster time; lifecycle calls come from
 * Controllable.
 */
package com.tangosol.net;

import com.tangosol.util.Controllable;

import java.util.Set;

/**
 * A cluster of members.
 */
public interface Cluster
        extends Controllable
    {
    Member getLocalMember();

    Set getMemberSet();

    Member getOldestMember();

    long getTimeMillis();
    }
