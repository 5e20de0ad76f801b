package com.tangosol.net;

/**
 * A cache service that partitions its entries among the members that store them.
 */
public interface DistributedCacheService
        extends CacheService
    {
    Member getKeyOwner(Object oKey);

    boolean isLocalStorageEnabled();
    }
