/*
 * Registers this listener with a named cache, by key or by filter, and passes every insert, update
 * and delete event to send, whose body here is empty. Registered keys and filters are tracked in
 * two lists, so that removing the last one can fire onStopListening and close can remove every
 * remaining registration. The cache is not held: CacheFactory looks it up by name on each call.
 * The registration methods and close synchronize on this listener, so each list change and its
 * cache call happen together.
 */
package com.tangosol.coherence.component.comm.util;

import com.tangosol.coherence.Component;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.MapEvent;

import java.util.Iterator;
import java.util.List;

public abstract class MapListener
        extends com.tangosol.coherence.component.comm.Util
        implements com.tangosol.util.MapListener
    {
    // ---- fields ----
    
    private String __m_CacheName;
    private javax.jms.Destination __m_Destination;
    /**
     * Both lists hold each key or filter at most once, compared with equals. They stay null until
     * onInit, setFilters or setKeys installs them, so registering before that throws
     * NullPointerException.
     */
    private List __m_Filters;
    private List __m_Keys;
    
    // ---- control methods ----

    public MapListener(String sName, Component compParent, boolean fInit)
        {
        // The fInit flag is ignored and false is passed on, so construction alone does not create
        // the key and filter lists.
        super(sName, compParent, false);
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    @SuppressWarnings({"unchecked"})
    public void onInit()
        {
        setFilters(new java.util.LinkedList());
        setKeys   (new java.util.LinkedList());
        }

    
    /**
    * The onStopListening method is invoked after the last key or filter
    * registration has been removed from the NamedCache and provides an
    * opportunity for the MapListener to perform clean-up functions while
    * holding the MapListener's lock.
    */
    protected void onStopListening()
        {
        }

    // ---- close ----
    
    public synchronized void close()
        {
        // Every key registration is removed first, then every filter registration, each from the
        // cache named at this moment. Both lists are then cleared, so a second close finds nothing
        // to remove.
        NamedCache            cache     = getNamedCache();
        List<Object>          listKeys  = getKeys();
        
        if (!listKeys.isEmpty())
            {
            Iterator iterKeys = listKeys.iterator();
            while (iterKeys.hasNext())
                {
                Object oKey = iterKeys.next();
                
                cache.removeMapListener(this, oKey);
                }
                
            listKeys.clear();
            }
                
        List<Filter> listFilters = getFilters();
        if (!listFilters.isEmpty())
            {
            Iterator iterFilters = listFilters.iterator();
            while (iterFilters.hasNext())
                {
                Filter filter = (Filter) iterFilters.next();
                cache.removeMapListener(this, filter);
                }
            
            listFilters.clear();
            }
        }

    // ---- MapListener implementation ----
    
    public void entryDeleted(MapEvent evt)
        {
        send(evt);
        }

    public void entryInserted(MapEvent evt)
        {
        send(evt);
        }

    public void entryUpdated(MapEvent evt)
        {
        send(evt);
        }

    // ---- accessors ----
    
    public String getCacheName()
        {
        return __m_CacheName;
        }

    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer();
        sb.append("CacheName=").append(getCacheName());
        sb.append(", Filters=").append(getFilters().size());
        sb.append(", Keys=").append(getKeys().size());
        sb.append(", Destination=").append(getDestination());
        return sb.toString();
        }
    
    public javax.jms.Destination getDestination()
        {
        return __m_Destination;
        }

    protected List getFilters()
        {
        return __m_Filters;
        }

    protected List getKeys()
        {
        return __m_Keys;
        }

    protected NamedCache getNamedCache()
        {
        // The cache is looked up by name on every call. The cache name must therefore stay the
        // same between registering and unregistering or closing; otherwise the removals go to a
        // different cache.
        return CacheFactory.getCache(getCacheName());
        }

    // ---- Component pattern implementation ----

    static public Class get_CLASS()
        {
        Class clz;
        try
            {
            // The slash-separated name becomes a dotted class name, and a missing class is
            // reported as NoClassDefFoundError.
            clz = Class.forName("com/tangosol/coherence/component/comm/util/MapListener".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    private final Component get_Module()
        {
        return this;
        }

    // ---- registration ----
    
    public synchronized void registerMapListener(Filter filter, boolean fLite)
        {
        List listFilters = getFilters();
        // A duplicate filter is not added to the list again, but addMapListener still runs.
        // Registering the same filter twice leaves one list entry, so a single unregister call
        // empties it.
        if (!listFilters.contains(filter))
            {
            listFilters.add(filter);
            }
            
        getNamedCache().addMapListener(this, filter, fLite);
        }
    
    public synchronized void registerMapListener(Object oKey, boolean fLite)
        {
        List listKeys = getKeys();
        if (!listKeys.contains(oKey))
            {
            listKeys.add(oKey);
            }
            
        getNamedCache().addMapListener(this, oKey, fLite);
        }

    /**
     * All three event callbacks end here with the event unchanged. This empty body discards them
     * unless a subclass overrides it.
     */
    protected void send(MapEvent evt)
        {
        }
    
    // ---- accessors ----

    public void setCacheName(String sCacheName)
        {
        __m_CacheName = sCacheName;
        }

    public void setDestination(javax.jms.Destination dest)
        {
        __m_Destination = dest;
        }

    protected void setFilters(List listFilters)
        {
        __m_Filters = listFilters;
        }

    protected void setKeys(List listKeys)
        {
        __m_Keys = listKeys;
        }

    // ---- unregistration ----

    public synchronized void unregisterMapListener(Filter filter)
        {
        getNamedCache().removeMapListener(this, filter);
        
        getFilters().remove(filter);
        
        // The hook fires whenever this removal leaves both lists empty. For example, with keys [A]
        // and no filters, unregistering A calls onStopListening. Unregistering something never
        // registered while both lists are already empty calls it as well.
        if (getKeys().isEmpty() && getFilters().isEmpty())
            {
            onStopListening();
            }
        }
    
    public synchronized void unregisterMapListener(Object oKey)
        {
        // The cache removal comes before the list update, and it is made even for a key that was
        // never registered.
        getNamedCache().removeMapListener(this, oKey);
        
        getKeys().remove(oKey);
        
        if (getKeys().isEmpty() && getFilters().isEmpty())
            {
            onStopListening();
            }
        }
    }
