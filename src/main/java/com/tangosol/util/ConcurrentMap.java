package com.tangosol.util;

import java.util.Map;

/**
 * A map whose keys can be locked. A lock is held by the thread that took it (on this member);
 * taking it again from the same thread succeeds; one unlock releases it.
 */
public interface ConcurrentMap
        extends Map
    {
    /**
     * @param cWait  milliseconds to wait for the lock: 0 not at all, -1 for ever
     */
    boolean lock(Object oKey, long cWait);

    boolean lock(Object oKey);

    boolean unlock(Object oKey);
    }
