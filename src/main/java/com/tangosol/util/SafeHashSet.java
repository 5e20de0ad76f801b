package com.tangosol.util;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * A hash set that can be read and iterated while other threads change it.
 */
public class SafeHashSet
        extends AbstractSet
    {
    public boolean add(Object o)
        {
        return m_map.put(o, Boolean.TRUE) == null;
        }

    public boolean contains(Object o)
        {
        return m_map.containsKey(o);
        }

    public boolean remove(Object o)
        {
        return m_map.remove(o) != null;
        }

    public Iterator iterator()
        {
        return m_map.keySet().iterator();
        }

    public int size()
        {
        return m_map.size();
        }

    private final SafeHashMap m_map = new SafeHashMap();
    }
