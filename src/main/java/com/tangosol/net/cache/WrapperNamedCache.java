/*
 * Adapts any Map to the NamedCache contract by passing each call to the wrapped map and filling in
 * what the map lacks. Listeners, locks, expiry, bulk gets and indexes go to the map when it
 * implements the matching interface. Otherwise events are raised here from changes made through
 * this wrapper, locks are per-thread entries in a local table, and indexes are ignored. Queries
 * scan every entry. invoke locks the keys, hands snapshot Entry objects to the processor, then
 * commits the changed ones through put and remove, so those writes raise events too.
 */
package com.tangosol.net.cache;

import com.tangosol.net.CacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.util.ConcurrentMap;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;
import com.tangosol.util.MapListenerSupport;
import com.tangosol.util.ObservableMap;
import com.tangosol.util.QueryMap;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.filter.EntryFilter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A NamedCache over a Map. Listeners and locks go to the map when it is an ObservableMap or a
 * ConcurrentMap, and are kept here otherwise (the events then come of the changes made through
 * this cache, the locks are those of this process). Queries apply the filter to each value;
 * invoke locks the keys, runs the processor on entries and writes back what it changed.
 */
public class WrapperNamedCache
        extends AbstractMap
        implements NamedCache
    {
    /**
     * The wrapped map itself, not a copy; changes made to it directly reach this cache but raise
     * no events here.
     */
    protected final Map    m_map;
    /**
     * Returned by getCacheName and used in exception messages.
     */
    protected final String m_sName;

    /** The listeners, when the map is not an ObservableMap. */
    protected final MapListenerSupport m_support = new MapListenerSupport();

    /** Key to the Thread that holds its lock, when the map is not a ConcurrentMap. */
    private final Map m_mapLocks = new HashMap();

    public WrapperNamedCache(Map map, String sName)
        {
        m_map   = map;
        m_sName = sName;
        }

    // ----- Map -------------------------------------------------------------

    public int size()
        {
        return m_map.size();
        }

    public boolean containsKey(Object oKey)
        {
        return m_map.containsKey(oKey);
        }

    public boolean containsValue(Object oValue)
        {
        return m_map.containsValue(oValue);
        }

    public Object get(Object oKey)
        {
        return m_map.get(oKey);
        }

    public Object put(Object oKey, Object oValue)
        {
        return put(oKey, oValue, EXPIRY_DEFAULT);
        }

    public Object put(Object oKey, Object oValue, long cMillis)
        {
        // fUpdate is taken before the write so the event can tell an insert from an update; the
        // lookup is skipped when no event will be fired.
        boolean fFire   = isFiring();
        boolean fUpdate = fFire && m_map.containsKey(oKey);
        Object  oOld;
        // Only a CacheMap can honour an expiry. For other maps a positive expiry is refused before
        // anything is written, while EXPIRY_DEFAULT (0) and EXPIRY_NEVER (-1) both fall through to
        // a plain put; e.g. put(k, v, -1) on a HashMap just stores the pair.
        if (m_map instanceof CacheMap)
            {
            oOld = ((CacheMap) m_map).put(oKey, oValue, cMillis);
            }
        else if (cMillis > 0L)
            {
            throw new UnsupportedOperationException("expiry needs a CacheMap: " + m_sName);
            }
        else
            {
            oOld = m_map.put(oKey, oValue);
            }
        // A key already mapped, even to null, yields ENTRY_UPDATED with the previous value; a new
        // key yields ENTRY_INSERTED with an old value of null.
        if (fFire)
            {
            fire(fUpdate ? MapEvent.ENTRY_UPDATED : MapEvent.ENTRY_INSERTED, oKey, oOld, oValue);
            }
        return oOld;
        }

    public void putAll(Map map)
        {
        // With listeners to serve, each pair goes through put so every one raises its own insert
        // or update event; otherwise the map's bulk putAll is used.
        if (isFiring())
            {
            for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                put(entry.getKey(), entry.getValue());
                }
            }
        else
            {
            m_map.putAll(map);
            }
        }

    public Object remove(Object oKey)
        {
        if (isFiring())
            {
            // An absent key returns null with no event, so listeners only hear of removals that
            // changed the map.
            if (!m_map.containsKey(oKey))
                {
                return null;
                }
            Object oOld = m_map.remove(oKey);
            fire(MapEvent.ENTRY_DELETED, oKey, oOld, null);
            return oOld;
            }
        return m_map.remove(oKey);
        }

    public void clear()
        {
        if (isFiring())
            {
            // The keys are copied first because remove changes the map while the loop runs, and
            // iterating a fail-fast key set such as HashMap's would then throw. Each removal fires
            // its own delete event.
            for (Iterator iter = new ArrayList(m_map.keySet()).iterator(); iter.hasNext(); )
                {
                remove(iter.next());
                }
            }
        else
            {
            m_map.clear();
            }
        }

    /**
     * These views are the map's own, so changes made through them raise no events here.
     */
    public Set entrySet()
        {
        return m_map.entrySet();
        }

    public Set keySet()
        {
        return m_map.keySet();
        }

    public Collection values()
        {
        return m_map.values();
        }

    /**
     * Without a CacheMap, keys are checked with containsKey, so absent keys are left out while
     * keys mapped to null are kept.
     */
    public Map getAll(Collection colKeys)
        {
        if (m_map instanceof CacheMap)
            {
            return ((CacheMap) m_map).getAll(colKeys);
            }
        Map map = new HashMap();
        for (Iterator iter = colKeys.iterator(); iter.hasNext(); )
            {
            Object oKey = iter.next();
            if (m_map.containsKey(oKey))
                {
                map.put(oKey, m_map.get(oKey));
                }
            }
        return map;
        }

    // ----- ObservableMap ---------------------------------------------------

    public void addMapListener(MapListener listener)
        {
        // Delegates to the filter overload with a null filter and full rather than lite events.
        addMapListener(listener, (Filter) null, false);
        }

    public void removeMapListener(MapListener listener)
        {
        removeMapListener(listener, (Filter) null);
        }

    /**
     * Each registration goes either to the wrapped ObservableMap or to m_support, never both.
     * Removal follows the same route because the final map's type never changes.
     */
    public void addMapListener(MapListener listener, Object oKey, boolean fLite)
        {
        if (m_map instanceof ObservableMap)
            {
            ((ObservableMap) m_map).addMapListener(listener, oKey, fLite);
            }
        else
            {
            m_support.addListener(listener, oKey, fLite);
            }
        }

    public void removeMapListener(MapListener listener, Object oKey)
        {
        if (m_map instanceof ObservableMap)
            {
            ((ObservableMap) m_map).removeMapListener(listener, oKey);
            }
        else
            {
            m_support.removeListener(listener, oKey);
            }
        }

    public void addMapListener(MapListener listener, Filter filter, boolean fLite)
        {
        if (m_map instanceof ObservableMap)
            {
            ((ObservableMap) m_map).addMapListener(listener, filter, fLite);
            }
        else
            {
            m_support.addListener(listener, filter, fLite);
            }
        }

    public void removeMapListener(MapListener listener, Filter filter)
        {
        if (m_map instanceof ObservableMap)
            {
            ((ObservableMap) m_map).removeMapListener(listener, filter);
            }
        else
            {
            m_support.removeListener(listener, filter);
            }
        }

    /**
     * Events are raised here only when the map cannot raise its own and someone is listening;
     * otherwise put, remove, putAll and clear take their plain paths.
     */
    protected boolean isFiring()
        {
        return !(m_map instanceof ObservableMap) && !m_support.isEmpty();
        }

    protected void fire(int nId, Object oKey, Object oOld, Object oNew)
        {
        m_support.fireEvent(new MapEvent(this, nId, oKey, oOld, oNew), false);
        }

    // ----- ConcurrentMap ---------------------------------------------------

    public boolean lock(Object oKey)
        {
        // A wait of 0 makes a single attempt: the deadline is already reached, so a lock held by
        // another thread returns false at once.
        return lock(oKey, 0L);
        }

    public boolean lock(Object oKey, long cWait)
        {
        if (m_map instanceof ConcurrentMap)
            {
            return ((ConcurrentMap) m_map).lock(oKey, cWait);
            }
        // The local locks are one table guarded by its own monitor, mapping each key to the thread
        // holding it. The same thread can lock again, but one unlock then releases the key, since
        // no hold count is kept.
        Thread thread = Thread.currentThread();
        long   ldtEnd = System.currentTimeMillis() + cWait;
        synchronized (m_mapLocks)
            {
            while (true)
                {
                Object oHolder = m_mapLocks.get(oKey);
                if (oHolder == null || oHolder == thread)
                    {
                    m_mapLocks.put(oKey, thread);
                    return true;
                    }
                // A negative wait means no deadline: cRemain is 0, which wait treats as waiting
                // until notified. Otherwise, e.g. with cWait 500 and 200 ms gone, the thread waits
                // at most 300 ms and then checks the holder again.
                long cRemain = cWait < 0L ? 0L : ldtEnd - System.currentTimeMillis();
                if (cWait >= 0L && cRemain <= 0L)
                    {
                    return false;
                    }
                try
                    {
                    // wait releases the monitor so unlock can enter; a wake-up may be for another
                    // key, so the loop rechecks.
                    m_mapLocks.wait(cRemain);
                    }
                catch (InterruptedException e)
                    {
                    // The interrupt status is restored and the attempt is reported as failed, so
                    // callers see false rather than an exception.
                    Thread.currentThread().interrupt();
                    return false;
                    }
                }
            }
        }

    public boolean unlock(Object oKey)
        {
        if (m_map instanceof ConcurrentMap)
            {
            return ((ConcurrentMap) m_map).unlock(oKey);
            }
        synchronized (m_mapLocks)
            {
            // Only the holding thread can release a key; any other caller, or a key that is not
            // locked, gets false and nothing changes.
            if (m_mapLocks.get(oKey) != Thread.currentThread())
                {
                return false;
                }
            m_mapLocks.remove(oKey);
            // All waiters share one monitor whatever their key, so all are woken and each rechecks
            // its own key.
            m_mapLocks.notifyAll();
            return true;
            }
        }

    // ----- QueryMap --------------------------------------------------------

    public Set keySet(Filter filter)
        {
        Set set = new LinkedHashSet();
        for (Iterator iter = entrySet(filter).iterator(); iter.hasNext(); )
            {
            set.add(((Map.Entry) iter.next()).getKey());
            }
        return set;
        }

    public Set entrySet(Filter filter)
        {
        // Every entry is scanned: an EntryFilter sees the whole entry, any other filter only the
        // value, and a null filter matches all. The result is a snapshot of immutable entries, so
        // changing it never reaches the map.
        Set set = new LinkedHashSet();
        for (Iterator iter = m_map.entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry  = (Map.Entry) iter.next();
            Object    oValue = entry.getValue();
            if (filter == null || (filter instanceof EntryFilter
                    ? ((EntryFilter) filter).evaluateEntry(entry) : filter.evaluate(oValue)))
                {
                set.add(new SimpleImmutableEntry(entry.getKey(), oValue));
                }
            }
        return set;
        }

    public Set entrySet(Filter filter, final Comparator comparator)
        {
        List list = new ArrayList(entrySet(filter));
        // Entries are ordered by value, so with no comparator the values must be Comparable to one
        // another; the LinkedHashSet keeps the sorted order.
        Collections.sort(list, new Comparator()
            {
            public int compare(Object o1, Object o2)
                {
                Object oV1 = ((Map.Entry) o1).getValue();
                Object oV2 = ((Map.Entry) o2).getValue();
                return comparator == null ? ((Comparable) oV1).compareTo(oV2)
                                          : comparator.compare(oV1, oV2);
                }
            });
        return new LinkedHashSet(list);
        }

    /**
     * An index only speeds up queries; a map that is not a QueryMap is searched entry by entry.
     */
    public void addIndex(ValueExtractor extractor, boolean fOrdered, Comparator comparator)
        {
        if (m_map instanceof QueryMap)
            {
            ((QueryMap) m_map).addIndex(extractor, fOrdered, comparator);
            }
        }

    public void removeIndex(ValueExtractor extractor)
        {
        if (m_map instanceof QueryMap)
            {
            ((QueryMap) m_map).removeIndex(extractor);
            }
        }

    // ----- InvocableMap ----------------------------------------------------

    public Object invoke(Object oKey, EntryProcessor agent)
        {
        // A one-key invokeAll; with a single entry invokeAll calls process rather than processAll,
        // and the result is picked back out by key.
        return invokeAll(Collections.singletonList(oKey), agent).get(oKey);
        }

    public Map invokeAll(Filter filter, EntryProcessor agent)
        {
        // Keys are chosen before any lock is taken, so an entry may change between the match and
        // the processing.
        return invokeAll(keySet(filter), agent);
        }

    /**
     * Lock the keys (waiting as long as it takes), run the processor on their entries, write
     * back the changed entries and unlock.
     */
    public Map invokeAll(Collection collKeys, EntryProcessor agent)
        {
        // Keys are recorded as their locks are taken so the finally block releases exactly those,
        // even when a later lock or the processor throws.
        List listLocked = new ArrayList();
        try
            {
            Set setEntries = new LinkedHashSet();
            for (Iterator iter = collKeys.iterator(); iter.hasNext(); )
                {
                Object oKey = iter.next();
                // A wait of -1 has no deadline; with the local lock table this only fails when the
                // thread is interrupted, which is turned into an exception here.
                if (!lock(oKey, -1L))
                    {
                    throw new IllegalStateException("failed to lock " + oKey + " in " + m_sName);
                    }
                listLocked.add(oKey);
                // Each Entry reads its key's value now, while the lock is held, and keeps its own
                // copy for the processor.
                setEntries.add(new Entry(oKey));
                }

            // One entry goes to process, with its result keyed by the one locked key; any other
            // count, including none, goes to processAll.
            Map mapResult = setEntries.size() == 1
                ? Collections.singletonMap(listLocked.get(0),
                        agent.process((Entry) setEntries.iterator().next()))
                : agent.processAll(setEntries);

            // Changes are written only after the processor returns normally, so a throwing
            // processor leaves the map untouched. Commits go through put and remove and so raise
            // events when firing.
            for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
                {
                ((Entry) iter.next()).commit();
                }
            return mapResult;
            }
        finally
            {
            for (Iterator iter = listLocked.iterator(); iter.hasNext(); )
                {
                unlock(iter.next());
                }
            }
        }

    public Object aggregate(Collection collKeys, EntryAggregator agent)
        {
        // Aggregation takes no locks and reads each key once; absent keys are left out, so the
        // agent only sees entries that exist.
        Set setEntries = new LinkedHashSet();
        for (Iterator iter = collKeys.iterator(); iter.hasNext(); )
            {
            Entry entry = new Entry(iter.next());
            if (entry.isPresent())
                {
                setEntries.add(entry);
                }
            }
        return agent.aggregate(setEntries);
        }

    public Object aggregate(Filter filter, EntryAggregator agent)
        {
        return aggregate(keySet(filter), agent);
        }

    /**
     * An entry of this cache handed to an agent; its changes are written by commit.
     */
    protected class Entry
            implements InvocableMap.Entry
        {
        private final Object m_oKey;
        /**
         * m_fPresent tracks whether the key is in the map as this entry sees it; m_fChanged marks
         * that commit must write.
         */
        private Object       m_oValue;
        private boolean      m_fPresent;
        private boolean      m_fChanged;

        protected Entry(Object oKey)
            {
            m_oKey     = oKey;
            // The value is read only for a present key, so a key mapped to null still counts as
            // present with a null value.
            m_fPresent = m_map.containsKey(oKey);
            m_oValue   = m_fPresent ? m_map.get(oKey) : null;
            }

        public Object getKey()
            {
            return m_oKey;
            }

        public Object getValue()
            {
            return m_oValue;
            }

        public Object setValue(Object oValue)
            {
            Object oOld = m_oValue;
            m_oValue   = oValue;
            // Setting a value makes the entry present even if it was absent, so commit will insert
            // it.
            m_fPresent = true;
            m_fChanged = true;
            return oOld;
            }

        public boolean isPresent()
            {
            return m_fPresent;
            }

        public void remove(boolean fSynthetic)
            {
            // The synthetic flag is not used; the entry becomes absent and commit will remove the
            // key.
            m_oValue   = null;
            m_fPresent = false;
            m_fChanged = true;
            }

        protected void commit()
            {
            // Unchanged entries write nothing. The last of setValue and remove wins, e.g. setValue
            // then remove ends in a removal. Removing a key that was never present ends in a
            // remove that finds nothing and fires no event.
            if (m_fChanged)
                {
                if (m_fPresent)
                    {
                    // Written with the default expiry through this wrapper's put, so listeners
                    // served here are told.
                    WrapperNamedCache.this.put(m_oKey, m_oValue);
                    }
                else
                    {
                    WrapperNamedCache.this.remove(m_oKey);
                    }
                }
            }

        public String toString()
            {
            return "Entry{" + m_oKey + "=" + m_oValue + "}";
            }
        }

    // ----- NamedCache ------------------------------------------------------

    public String getCacheName()
        {
        return m_sName;
        }

    /**
     * @return null: this cache belongs to no service
     */
    public CacheService getCacheService()
        {
        return null;
        }

    public boolean isActive()
        {
        // Only destroy clears the flag; no other method here checks it.
        return m_fActive;
        }

    /**
     * Nothing is held for this handle beyond the map itself.
     */
    public void release()
        {
        }

    public void destroy()
        {
        // clear runs first, so when firing, listeners served here get a delete event per key
        // before the cache turns inactive.
        clear();
        m_fActive = false;
        }

    /**
     * volatile so a destroy on one thread is seen by isActive on others.
     */
    private volatile boolean m_fActive = true;
    }
