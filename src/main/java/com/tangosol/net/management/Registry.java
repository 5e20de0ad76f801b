package com.tangosol.net.management;

/**
 * The management registry of a cluster.
 */
public interface Registry
    {
    }
