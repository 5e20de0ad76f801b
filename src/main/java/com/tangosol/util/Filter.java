package com.tangosol.util;

/**
 * A condition on an object: a cache query applies it to each value, a map listener's filter to
 * each MapEvent.
 */
public interface Filter
    {
    boolean evaluate(Object o);
    }
