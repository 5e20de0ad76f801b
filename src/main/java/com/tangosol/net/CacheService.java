package com.tangosol.net;

import java.util.Enumeration;

/**
 * A service that holds caches by name.
 */
public interface CacheService
        extends Service
    {
    String TYPE_REPLICATED  = "ReplicatedCache";
    String TYPE_DISTRIBUTED = "DistributedCache";

    BackingMapManager getBackingMapManager();

    void setBackingMapManager(BackingMapManager manager);

    NamedCache ensureCache(String sName, ClassLoader loader);

    Enumeration getCacheNames();

    void releaseCache(NamedCache cache);

    void destroyCache(NamedCache cache);

    /** An object that the users of the service share on this member. */
    Object getUserContext();

    void setUserContext(Object oCtx);
    }
