package com.tangosol.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The listeners of an ObservableMap, registered for all events (a null filter), for the events a
 * filter accepts, or for one key, each standard or lite; fireEvent hands an event to each
 * listener that it concerns.
 */
public class MapListenerSupport
    {
    /** Filter (or null) to a map of listener to Boolean (lite). */
    protected Map m_mapFilters = new LinkedHashMap();

    /** Key to a map of listener to Boolean (lite). */
    protected Map m_mapKeys = new HashMap();

    public synchronized void addListener(MapListener listener, Filter filter, boolean fLite)
        {
        add(m_mapFilters, filter, listener, fLite);
        }

    public synchronized void addListener(MapListener listener, Object oKey, boolean fLite)
        {
        add(m_mapKeys, oKey, listener, fLite);
        }

    public synchronized void removeListener(MapListener listener, Filter filter)
        {
        remove(m_mapFilters, filter, listener);
        }

    public synchronized void removeListener(MapListener listener, Object oKey)
        {
        remove(m_mapKeys, oKey, listener);
        }

    public synchronized void clear()
        {
        m_mapFilters.clear();
        m_mapKeys.clear();
        }

    public synchronized boolean isEmpty()
        {
        return m_mapFilters.isEmpty() && m_mapKeys.isEmpty();
        }

    public synchronized boolean isEmpty(Filter filter)
        {
        return !m_mapFilters.containsKey(filter);
        }

    public synchronized boolean isEmpty(Object oKey)
        {
        return !m_mapKeys.containsKey(oKey);
        }

    /**
     * @return true if a listener that is not lite is registered for the filter
     */
    public synchronized boolean containsStandardListeners(Filter filter)
        {
        return containsStandard((Map) m_mapFilters.get(filter));
        }

    public synchronized boolean containsStandardListeners(Object oKey)
        {
        return containsStandard((Map) m_mapKeys.get(oKey));
        }

    /**
     * Dispatch the event to the listeners of its key and to those whose filter (if any) accepts
     * it; a listener registered more than once gets it once. A listener's exception goes to the
     * caller when fStrict, and is traced otherwise.
     */
    public void fireEvent(MapEvent evt, boolean fStrict)
        {
        Set setListeners = new LinkedHashSet();
        synchronized (this)
            {
            for (Iterator iter = m_mapFilters.entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry entry  = (Map.Entry) iter.next();
                Filter    filter = (Filter) entry.getKey();
                if (filter == null || filter.evaluate(evt))
                    {
                    setListeners.addAll(((Map) entry.getValue()).keySet());
                    }
                }
            Map mapKey = (Map) m_mapKeys.get(evt.getKey());
            if (mapKey != null)
                {
                setListeners.addAll(mapKey.keySet());
                }
            }

        for (Iterator iter = setListeners.iterator(); iter.hasNext(); )
            {
            try
                {
                evt.dispatch((MapListener) iter.next());
                }
            catch (RuntimeException e)
                {
                if (fStrict)
                    {
                    throw e;
                    }
                com.tangosol.coherence.Component._trace(e, "A MapListener failed on " + evt);
                }
            }
        }

    /**
     * A MapListener that wants its events on the thread that raised them.
     */
    public interface SynchronousListener
            extends MapListener
        {
        }

    private static void add(Map map, Object oKey, MapListener listener, boolean fLite)
        {
        Map mapListeners = (Map) map.get(oKey);
        if (mapListeners == null)
            {
            map.put(oKey, mapListeners = new LinkedHashMap());
            }
        Boolean FLite = (Boolean) mapListeners.get(listener);
        // a listener added both standard and lite stays standard
        mapListeners.put(listener, Boolean.valueOf(fLite && (FLite == null || FLite.booleanValue())));
        }

    private static void remove(Map map, Object oKey, MapListener listener)
        {
        Map mapListeners = (Map) map.get(oKey);
        if (mapListeners != null)
            {
            mapListeners.remove(listener);
            if (mapListeners.isEmpty())
                {
                map.remove(oKey);
                }
            }
        }

    private static boolean containsStandard(Map mapListeners)
        {
        return mapListeners != null && mapListeners.containsValue(Boolean.FALSE);
        }
    }
