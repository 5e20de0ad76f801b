package com.tangosol.net.cache;

import java.util.Collection;
import java.util.Map;

/**
 * A map of a cache: bulk reads and writes that expire.
 */
public interface CacheMap
        extends Map
    {
    /** The cache's own expiry. */
    long EXPIRY_DEFAULT = 0L;

    /** Never expires. */
    long EXPIRY_NEVER = -1L;

    /**
     * @return the present ones of the keys with their values
     */
    Map getAll(Collection colKeys);

    /**
     * @param cMillis  milliseconds until the entry expires, or EXPIRY_DEFAULT, EXPIRY_NEVER
     */
    Object put(Object oKey, Object oValue, long cMillis);
    }
