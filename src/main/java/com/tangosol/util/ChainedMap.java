/*
 * Shows two caller-owned maps as one view in which the first map's entries shadow the second's.
 * Reads check the first map, then the second. put moves the key into the first map and drops it
 * from the second. remove clears the key from both maps. The entry set is a view rebuilt on each
 * call: size counts the second map's unshadowed keys, and the iterator walks the first map, then
 * the unshadowed entries of the second.
 */
package com.tangosol.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Two maps seen as one: a key of the first map hides the same key of the second. New entries go
 * to the first map; a removal removes the key from both.
 */
public class ChainedMap
        extends AbstractMap
    {
    public ChainedMap(Map mapFirst, Map mapSecond)
        {
        m_mapFirst  = mapFirst;
        m_mapSecond = mapSecond;
        }

    public boolean containsKey(Object oKey)
        {
        return m_mapFirst.containsKey(oKey) || m_mapSecond.containsKey(oKey);
        }

    public Object get(Object oKey)
        {
        // containsKey is used rather than a null test, so a key mapped to null in the first map
        // still hides the second map's value.
        return m_mapFirst.containsKey(oKey) ? m_mapFirst.get(oKey) : m_mapSecond.get(oKey);
        }

    public Object put(Object oKey, Object oValue)
        {
        // The old value comes from get, so it is the shadowing value: with first {a=1} and second
        // {a=2}, put(a, 3) returns 1 and removes a from the second map.
        Object oOld = get(oKey);
        m_mapSecond.remove(oKey);
        m_mapFirst.put(oKey, oValue);
        return oOld;
        }

    public Object remove(Object oKey)
        {
        Object oOld = get(oKey);
        // The key is removed from both maps, so a hidden value cannot reappear.
        m_mapFirst.remove(oKey);
        m_mapSecond.remove(oKey);
        return oOld;
        }

    public Set entrySet()
        {
        return new AbstractSet()
            {
            public int size()
                {
                // With first {a, b} and second {b, c}, b is shadowed, so the size is 2 + 1 = 3.
                int c = m_mapFirst.size();
                for (Iterator iter = m_mapSecond.keySet().iterator(); iter.hasNext(); )
                    {
                    if (!m_mapFirst.containsKey(iter.next()))
                        {
                        ++c;
                        }
                    }
                return c;
                }

            public Iterator iterator()
                {
                return new Iterator()
                    {
                    public boolean hasNext()
                        {
                        // The loop reads ahead until an entry is buffered. In the second phase it
                        // skips keys the first map holds. It switches to the second map when the
                        // first is exhausted. Repeated calls do not advance, because a buffered
                        // entry ends the loop at once.
                        while (m_entryNext == null)
                            {
                            if (m_iter.hasNext())
                                {
                                Map.Entry entry = (Map.Entry) m_iter.next();
                                if (!m_fSecond || !m_mapFirst.containsKey(entry.getKey()))
                                    {
                                    m_entryNext = entry;
                                    }
                                }
                            else if (m_fSecond)
                                {
                                return false;
                                }
                            else
                                {
                                m_fSecond = true;
                                m_iter    = m_mapSecond.entrySet().iterator();
                                }
                            }
                        return true;
                        }

                    public Object next()
                        {
                        if (!hasNext())
                            {
                            throw new NoSuchElementException();
                            }
                        // The producing iterator is kept because m_iter may switch maps during a
                        // later hasNext.
                        m_entryLast = m_entryNext;
                        m_iterLast  = m_iter;
                        m_entryNext = null;
                        return m_entryLast;
                        }

                    public void remove()
                        {
                        if (m_entryLast == null)
                            {
                            throw new IllegalStateException();
                            }
                        Object oKey = m_entryLast.getKey();
                        // Removal goes through the producing iterator only when no read-ahead has
                        // moved it past the returned entry. The key is then removed from both maps
                        // by the map-level remove.
                        if (m_entryNext == null)
                            {
                            m_iterLast.remove();
                            }
                        ChainedMap.this.remove(oKey);
                        // Clearing the entry allows only one remove per next.
                        m_entryLast = null;
                        }

                    // Iteration starts on the first map; m_fSecond marks the phase that filters
                    // out shadowed keys.
                    private Iterator  m_iter = m_mapFirst.entrySet().iterator();
                    private Iterator  m_iterLast;
                    private boolean   m_fSecond;
                    private Map.Entry m_entryNext;
                    private Map.Entry m_entryLast;
                    };
                }
            };
        }

    protected final Map m_mapFirst;
    protected final Map m_mapSecond;
    }
