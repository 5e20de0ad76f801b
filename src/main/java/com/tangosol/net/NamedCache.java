package com.tangosol.net;

import com.tangosol.net.cache.CacheMap;
import com.tangosol.util.ConcurrentMap;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ObservableMap;
import com.tangosol.util.QueryMap;

/**
 * A cache by name, held by a cache service.
 */
public interface NamedCache
        extends ObservableMap, CacheMap, ConcurrentMap, QueryMap, InvocableMap
    {
    String getCacheName();

    CacheService getCacheService();

    boolean isActive();

    /**
     * Let go of this handle; the cache's contents stay.
     */
    void release();

    /**
     * Remove the cache and its contents from the service (on all members).
     */
    void destroy();
    }
