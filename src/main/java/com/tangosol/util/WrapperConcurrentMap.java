package com.tangosol.util;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A ConcurrentMap over a Map: key locks held by threads (re-entrant), and the Map's content.
 * With locking enforced, a change of a key waits for its lock as lock(key, wait) does.
 */
public class WrapperConcurrentMap
        extends AbstractMap
        implements ConcurrentMap
    {
    private final Map     m_map;
    private final boolean m_fEnforceLocking;
    private final long    m_cWaitMillis;
    /** The locks: key to {owner thread, count}. */
    private final Map     m_mapLock = new HashMap();

    /**
     * @param map              the Map to wrap
     * @param fEnforceLocking  true if put and remove must take the key's lock
     * @param cWaitMillis      how long such a change waits for the lock (-1 for ever)
     */
    public WrapperConcurrentMap(Map map, boolean fEnforceLocking, long cWaitMillis)
        {
        m_map             = map;
        m_fEnforceLocking = fEnforceLocking;
        m_cWaitMillis     = cWaitMillis;
        }

    public boolean containsKey(Object oKey)
        {
        return m_map.containsKey(oKey);
        }

    public Set entrySet()
        {
        return m_map.entrySet();
        }

    public Object get(Object oKey)
        {
        return m_map.get(oKey);
        }

    public boolean lock(Object oKey)
        {
        return lock(oKey, 0L);
        }

    /**
     * Lock the key for the calling thread, waiting up to cWait ms (-1 for ever).
     */
    public synchronized boolean lock(Object oKey, long cWait)
        {
        Thread thread = Thread.currentThread();
        long   ldtEnd = cWait > 0 ? System.currentTimeMillis() + cWait : 0L;
        while (true)
            {
            Object[] ao = (Object[]) m_mapLock.get(oKey);
            if (ao == null)
                {
                m_mapLock.put(oKey, new Object[] {thread, 1});
                return true;
                }
            if (ao[0] == thread)
                {
                ao[1] = (Integer) ao[1] + 1;
                return true;
                }
            long cRemain = cWait < 0 ? 0L : ldtEnd - System.currentTimeMillis();
            if (cWait == 0 || cWait > 0 && cRemain <= 0)
                {
                return false;
                }
            try
                {
                wait(cRemain);
                }
            catch (InterruptedException e)
                {
                Thread.currentThread().interrupt();
                return false;
                }
            }
        }

    public Object put(Object oKey, Object oValue)
        {
        lockEnforced(oKey);
        try
            {
            return m_map.put(oKey, oValue);
            }
        finally
            {
            unlockEnforced(oKey);
            }
        }

    public Object remove(Object oKey)
        {
        lockEnforced(oKey);
        try
            {
            return m_map.remove(oKey);
            }
        finally
            {
            unlockEnforced(oKey);
            }
        }

    /**
     * Release one hold of the calling thread on the key's lock; false if it held none.
     */
    public synchronized boolean unlock(Object oKey)
        {
        Object[] ao = (Object[]) m_mapLock.get(oKey);
        if (ao == null || ao[0] != Thread.currentThread())
            {
            return false;
            }
        int c = (Integer) ao[1] - 1;
        if (c == 0)
            {
            m_mapLock.remove(oKey);
            notifyAll();
            }
        else
            {
            ao[1] = c;
            }
        return true;
        }

    private void lockEnforced(Object oKey)
        {
        if (m_fEnforceLocking && !lock(oKey, m_cWaitMillis))
            {
            throw new java.util.ConcurrentModificationException("Failed to lock key: " + oKey);
            }
        }

    private void unlockEnforced(Object oKey)
        {
        if (m_fEnforceLocking)
            {
            unlock(oKey);
            }
        }
    }
