package com.tangosol.net;

/**
 * Gives caches and services by name, as a cache configuration maps them.
 */
public interface ConfigurableCacheFactory
    {
    NamedCache ensureCache(String sCacheName, ClassLoader loader);

    /** Start (if it does not run) the service of the name that a scheme of the configuration names. */
    Service ensureService(String sServiceName);
    }
