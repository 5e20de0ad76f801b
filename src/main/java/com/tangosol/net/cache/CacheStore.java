package com.tangosol.net.cache;

import java.util.Collection;
import java.util.Map;

/**
 * A store behind a cache: loads, stores and erases entries by key.
 */
public interface CacheStore
    {
    Object load(Object oKey);

    Map loadAll(Collection colKeys);

    void store(Object oKey, Object oValue);

    void storeAll(Map mapEntries);

    void erase(Object oKey);

    void eraseAll(Collection colKeys);
    }
