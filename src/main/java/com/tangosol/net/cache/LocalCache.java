package com.tangosol.net.cache;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A cache held in this process: at most a number of entries (the least recently used goes
 * first), each of which may expire.
 */
public class LocalCache
        extends AbstractMap
        implements CacheMap
    {
    /** The most entries held; 0 for no limit. */
    private final int m_cUnits;

    /** The entries, least recently used first. */
    private final LinkedHashMap m_map;

    /** Key to the Long time at which the entry expires. */
    private final Map m_mapExpiry = new HashMap();

    public LocalCache(int cUnits)
        {
        m_cUnits = cUnits;
        m_map    = new LinkedHashMap(16, 0.75f, true)
            {
            protected boolean removeEldestEntry(Map.Entry entry)
                {
                boolean fEvict = m_cUnits > 0 && size() > m_cUnits;
                if (fEvict)
                    {
                    m_mapExpiry.remove(entry.getKey());
                    }
                return fEvict;
                }
            };
        }

    public synchronized int size()
        {
        evictExpired();
        return m_map.size();
        }

    public synchronized boolean containsKey(Object oKey)
        {
        evictExpired();
        return m_map.containsKey(oKey);
        }

    public synchronized Object get(Object oKey)
        {
        evictExpired();
        return m_map.get(oKey);
        }

    public synchronized Object put(Object oKey, Object oValue)
        {
        return put(oKey, oValue, EXPIRY_DEFAULT);
        }

    public synchronized Object put(Object oKey, Object oValue, long cMillis)
        {
        evictExpired();
        if (cMillis > 0L)
            {
            m_mapExpiry.put(oKey, Long.valueOf(System.currentTimeMillis() + cMillis));
            }
        else
            {
            m_mapExpiry.remove(oKey);
            }
        return m_map.put(oKey, oValue);
        }

    public synchronized Object remove(Object oKey)
        {
        evictExpired();
        m_mapExpiry.remove(oKey);
        return m_map.remove(oKey);
        }

    public synchronized void clear()
        {
        m_map.clear();
        m_mapExpiry.clear();
        }

    public synchronized Map getAll(Collection colKeys)
        {
        Map map = new HashMap();
        for (Iterator iter = colKeys.iterator(); iter.hasNext(); )
            {
            Object oKey = iter.next();
            if (containsKey(oKey))
                {
                map.put(oKey, m_map.get(oKey));
                }
            }
        return map;
        }

    /**
     * A view of the entries that are not expired; a removal through it leaves the expiry of
     * the key, which a later put replaces.
     */
    public synchronized Set entrySet()
        {
        evictExpired();
        return m_map.entrySet();
        }

    protected void evictExpired()
        {
        if (!m_mapExpiry.isEmpty())
            {
            long ldtNow = System.currentTimeMillis();
            for (Iterator iter = m_mapExpiry.entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                if (((Long) entry.getValue()).longValue() <= ldtNow)
                    {
                    m_map.remove(entry.getKey());
                    iter.remove();
                    }
                }
            }
        }
    }
