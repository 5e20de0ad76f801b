package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.util.JmsUtil;
import com.tangosol.util.Base;
import com.tangosol.util.MapListenerSupport;

import java.util.HashSet;

import javax.jms.Queue;
import javax.jms.QueueConnection;

/**
* NamedCache client-side implementation backed by JMS messaging.
*/
public abstract class NamedCacheStub
        extends com.tangosol.coherence.component.comm.stub.JmsStub
        implements com.tangosol.net.MemberListener,
                   com.tangosol.net.NamedCache,
                   com.tangosol.net.cache.CacheStore
    {
    // ----- fields ---------------------------------------------------------
    
    /**
    * Property MapListenerInfo
    *
    */
    private java.util.Set __m_MapListenerInfo;
    
    /**
    * Property MapListenerProxy
    *
    */
    private NamedCacheStub$MapListenerProxy __m_MapListenerProxy;
    
    /**
    * Property MapListenerSupport
    *
    */
    private com.tangosol.util.MapListenerSupport __m_MapListenerSupport;
    
    /**
    * Property PeerDestinationOut
    *
    * The destination of the peer, set by establishPeer.
    *
    */
    private javax.jms.Destination __m_PeerDestinationOut;
    
    /**
    * Property PeerMemberUid
    *
    * UID of the cluster member hosting the peer; used to detect when that
    * member leaves the cluster.
    *
    */
    private com.tangosol.util.UID __m_PeerMemberUid;
    
    /**
    * Property SyncMapListenerInfo
    *
    */
    private java.util.Set __m_SyncMapListenerInfo;
    
    /**
    * Property SyncMapListenerSupport
    *
    */
    private com.tangosol.util.MapListenerSupport __m_SyncMapListenerSupport;
    
    // Static initializer
    static
        {
        // Fills the static child map before any instance exists; _newChild and get_ChildClasses
        // look children up by these names.
        __initStatic();
        }
    
    // Default static initializer
    private static void __initStatic()
        {
        // state initialization: static fields
        var mapChildren = new com.tangosol.util.ListMap();
        com.tangosol.coherence.component.comm.stub.jmsStub.NamedCacheStub.__mapChildren = mapChildren;
        
        // register child classes
        mapChildren.put("EntrySet", NamedCacheStub$EntrySet.get_CLASS());
        // Each name must match the string later passed to _newChild, or no child of that class is
        // made.
        mapChildren.put("KeySet", NamedCacheStub$KeySet.get_CLASS());
        mapChildren.put("MapListenerInfo", NamedCacheStub$MapListenerInfo.get_CLASS());
        mapChildren.put("Values", NamedCacheStub$Values.get_CLASS());
        }
    
    // Initializing constructor
    public NamedCacheStub(String sName, Component compParent, boolean fCompleting)
        {
        super(sName, compParent, false);
        }
    
    protected void __initPrivate()
        {
        super.__initPrivate();
        }
    
    //++ getter for static property _CLASS
    /**
    * Getter for property _CLASS.<p>
    * Property containing the proper class object for the Component.
    */
    public static java.lang.Class get_CLASS()
        {
        Class clz;
        try
            {
            // The name is written with slashes and turned into a dotted class name at run time. A
            // missing class becomes NoClassDefFoundError, an Error, so callers need no checked
            // handling.
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/NamedCacheStub".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    /**
    * Getter for property _ChildClasses.<p>
    * Map of child component names to their classes.
    */
    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }
    
    //++ getter for autogen property _Module
    /**
    * This is an auto-generated method that returns the global
    * [design time] parent component.
    */
    private final com.tangosol.coherence.Component get_Module()
        {
        return this;
        }
    
    // ----- data members ---------------------------------------------------
    
    /**
    * Name of the cache.
    */
    private String __m_CacheName;
    
    /**
    * The cache service that owns this cache.
    */
    private com.tangosol.net.CacheService __m_CacheService;
    
    /**
    * Map of child component names to their classes.
    */
    private static com.tangosol.util.ListMap __mapChildren;
    
    public void addIndex(com.tangosol.util.ValueExtractor extractor, boolean fOrdered, java.util.Comparator comparator)
        {
        }
    
    public synchronized void addMapListener(com.tangosol.util.MapListener listener)
        {
        // A plain null here resolves to the Filter overload, because Filter is more specific than
        // Object.
        addMapListener(listener, null, false);
        }
    
    /**
     * Synchronous listeners go into their own info set and support, and fSync is passed through so
     * they are registered apart from the others. A null listener is ignored. A remote registration
     * is sent only when the filter had no listeners, or had only lite ones and a standard one is
     * being added. Example: a lite listener registers lite remotely; a second lite one sends
     * nothing; a later standard one registers again as standard.
     */
    public synchronized void addMapListener(com.tangosol.util.MapListener listener, com.tangosol.util.Filter filter, boolean fLite)
        {
        boolean            fSync;
        java.util.Set      setInfo;
        MapListenerSupport support;
        
        if (listener instanceof MapListenerSupport.SynchronousListener)
            {
            fSync   = true;
            setInfo = getSyncMapListenerInfo();
            support = getSyncMapListenerSupport();
            }
        else
            {
            fSync   = false;
            setInfo = getMapListenerInfo();
            support = getMapListenerSupport();
            }
        
        if (listener != null)
            {
            boolean fWasEmpty = support.isEmpty(filter);
            // True when there are no listeners yet or only lite ones for this filter.
            boolean fWasLite  = fWasEmpty || !support.containsStandardListeners(filter);
        
            if (fWasEmpty || fWasLite && !fLite)
                {
                // The remote call comes before any local change, so if it throws, the info set and
                // support are left as they were.
                addRemoteMapListener(filter, fLite, fSync);
                NamedCacheStub$MapListenerInfo info = createMapListenerInfo(filter, null, fLite);
                // replace any existing registration so that its lite flag is current
                setInfo.remove(info);
                // Set.add keeps an existing equal element, and MapListenerInfo equality ignores
                // the lite flag. Without the remove the old flag would stay.
                setInfo.add(info);
                }
        
            // The local listener is always added, whether or not a remote registration was sent.
            support.addListener(listener, filter, fLite);
            }
        }
    
    /**
     * Same rules as the filter overload, but tracked by key. The info has a null filter, and
     * establishPeer replays entries with a non-null key as key registrations.
     */
    public synchronized void addMapListener(com.tangosol.util.MapListener listener, Object oKey, boolean fLite)
        {
        boolean            fSync;
        java.util.Set      setInfo;
        MapListenerSupport support;
        
        if (listener instanceof MapListenerSupport.SynchronousListener)
            {
            fSync   = true;
            setInfo = getSyncMapListenerInfo();
            support = getSyncMapListenerSupport();
            }
        else
            {
            fSync   = false;
            setInfo = getMapListenerInfo();
            support = getMapListenerSupport();
            }
        
        if (listener != null)
            {
            boolean fWasEmpty = support.isEmpty(oKey);
            boolean fWasLite  = fWasEmpty || !support.containsStandardListeners(oKey);
        
            if (fWasEmpty || fWasLite && !fLite)
                {
                addRemoteMapListener(oKey, fLite, fSync);
                // A null key builds the same info as a null filter, so establishPeer replays it as
                // a filter registration.
                NamedCacheStub$MapListenerInfo info = createMapListenerInfo(null, oKey, fLite);
                // replace any existing registration so that its lite flag is current
                setInfo.remove(info);
                setInfo.add(info);
                }
        
            support.addListener(listener, oKey, fLite);
            }
        }
    
    /**
    * Register a remote MapListener for the passed Filter.
    *
    * @param filter  The filter to associate with the MapListener.
    * @param fLite  true to associate a lite MapListener with the filter,
    *               otherwise, false.
    * @param fSync  true if the registration is for synchronous listeners
    */
    protected void addRemoteMapListener(com.tangosol.util.Filter filter, boolean fLite, boolean fSync)
        {
        }
    
    /**
    * Register a remote MapListener for the passed Key.
    *
    * @param oKey  The key to associate with the MapListener.
    * @param fLite  true to associate a lite MapListener with the Key,
    *               otherwise, false.
    * @param fSync  true if the registration is for synchronous listeners
    */
    protected void addRemoteMapListener(Object oKey, boolean fLite, boolean fSync)
        {
        }
    
    public Object aggregate(com.tangosol.util.Filter filter, com.tangosol.util.InvocableMap.EntryAggregator agent)
        {
        return null;
        }
    
    public Object aggregate(java.util.Collection collKeys, com.tangosol.util.InvocableMap.EntryAggregator agent)
        {
        return null;
        }
    
    protected synchronized void assertOpen()
            throws IllegalStateException
        {
        super.assertOpen();
        }
    
    public void clear()
        {
        }
    
    public synchronized void close()
        {
        close(true);
        }
    
    /**
    * Close this NamedCacheStub, releasing its JMS resources.
    *
    * @param fClearListeners  if true, also clears all registered listeners
    *                         and the class loader
    */
    protected void close(boolean fClearListeners)
        {
        // When already closed, only the class loader is cleared.
        if (isOpen())
            {
            // The proxy was opened on a connection from this stub's session pool, so it is closed
            // before the pool.
            NamedCacheStub$MapListenerProxy proxy = getMapListenerProxy();
            if (proxy != null)
                {
                proxy.close();
                }
        
            // close(false) is used when a member event closes the stub. The registrations are kept
            // so establishPeer can replay them after a reopen.
            if (fClearListeners)
                {
                getMapListenerInfo()       .clear();
                getMapListenerSupport()    .clear();
                getSyncMapListenerInfo()   .clear();
                getSyncMapListenerSupport().clear();
            
                getCacheService().
                    removeMemberListener(this);
            
                setClassLoader(null);
                }
        
            getSessionPool().close();
            JmsUtil.delete(this.getDestinationIn());
            // The open flag is cleared only after the pool and incoming destination have been
            // released.
            setOpen(false);
        
            if (isDebug())
                _trace("NamedCacheStub.close()");
            }
        else
            {
            setClassLoader(null);
            }
        }
    
    public boolean containsKey(Object oKey)
        {
        return false;
        }
    
    public boolean containsValue(Object oValue)
        {
        return false;
        }
    
    /**
    * Instantiate a new MapListenerInfo object with the passed filter, key,
    * and lite attributes.
    *
    * @param filter  the Filter object of the MapListenerInfo
    * @param oKey    the Key object of the MapListenerInfo
    * @param fLite   the boolean lite flag of the MapListenerInfo
    *
    * @return a new MapListenerInfo object with the passed attributes
    */
    protected NamedCacheStub$MapListenerInfo createMapListenerInfo(com.tangosol.util.Filter filter, Object oKey, boolean fLite)
        {
        // The child is created by its registered name. removeMapListener also uses such an object
        // as a lookup probe, relying on equality that ignores the lite flag.
        NamedCacheStub$MapListenerInfo info = (NamedCacheStub$MapListenerInfo) _newChild("MapListenerInfo");
        
        info.setFilter(filter);
        info.setKey(oKey);
        info.setLite(fLite);
        
        return info;
        }
    
    public void destroy()
        {
        }
    
    /**
    * Dispatch the passed event to the registered listeners.
    *
    * @param evt   the MapEvent to be dispatched
    * @param fSync if true, dispatch the event to the synchronous listeners,
    *              otherwise to the other listeners
    */
    public void dispatch(com.tangosol.util.MapEvent evt, boolean fSync)
        {
        // A null event is dropped.
        if (evt != null)
            {
            MapListenerSupport support;
            
            if (fSync)
                {
                // Events are delivered only to the support that matches fSync, so sync and async
                // listeners never see each other's events.
                support = getSyncMapListenerSupport();
                }
            else
                {
                support = getMapListenerSupport();
                }
        
            support.fireEvent(evt, true);
            }
        }
    
    public java.util.Set entrySet()
        {
        // A new view child is returned on each call. It holds no entries and delegates every
        // operation to this cache.
        return (NamedCacheStub$EntrySet) _newChild("EntrySet");
        }
    
    public java.util.Set entrySet(com.tangosol.util.Filter filter)
        {
        return entrySet(filter, null);
        }
    
    public java.util.Set entrySet(com.tangosol.util.Filter filter, java.util.Comparator comparator)
        {
        return null;
        }
    
    /**
    * Removes the mapping for the specified key, if present.
    *
    * @param oKey the key whose mapping is to be removed from the map
    */
    public void erase(Object oKey)
        {
        // A single key is wrapped in a one-element list so that erase goes through eraseAll.
        java.util.List listTemp =
                new java.util.ArrayList(1);        
        listTemp.add(oKey); 
        eraseAll(listTemp);
        }
    
    public void eraseAll(java.util.Collection colKeys)
        {
        }
    
    /**
    * Connect to the passed peer and re-register all known listeners
    * with it.
    */
    public synchronized void establishPeer(javax.jms.Destination destination, com.tangosol.util.UID uid)
            throws javax.jms.JMSException
        {
        // The peer uid is stored first so memberLeft can match the peer's member. Both values stay
        // set even if reopening the proxy throws below.
        setPeerDestinationOut(destination);
        setPeerMemberUid(uid);
        
        NamedCacheStub$MapListenerProxy proxy = getMapListenerProxy();
        // The proxy is reopened on every call so it uses the session pool's current connection.
        if (proxy.isOpen())
            {
            proxy.close();
            }
        proxy.open((javax.jms.QueueConnection) getSessionPool().getConnection(),
                getClassLoader());
        proxy.setAdapter(getAdapter());
        
        // All known registrations are replayed with their stored lite flags: the plain ones first,
        // then the synchronous ones. An entry with a null key is treated as a filter registration.
        for (java.util.Iterator iter = getMapListenerInfo().iterator();
                iter.hasNext(); )
            {
            NamedCacheStub$MapListenerInfo info = (NamedCacheStub$MapListenerInfo) iter.next();
        
            Object oKey = info.getKey();
            if (oKey == null)
                {
                addRemoteMapListener(info.getFilter(), info.isLite(), false);
                }
            else
                {
                addRemoteMapListener(oKey, info.isLite(), false);
                }
            }
        
        for (java.util.Iterator iter = getSyncMapListenerInfo().iterator();
                iter.hasNext(); )
            {
            NamedCacheStub$MapListenerInfo info = (NamedCacheStub$MapListenerInfo) iter.next();
        
            Object oKey = info.getKey();
            if (oKey == null)
                {
                addRemoteMapListener(info.getFilter(), info.isLite(), true);
                }
            else
                {
                addRemoteMapListener(oKey, info.isLite(), true);
                }
            }
        }
    
    public Object get(Object oKey)
        {
        return null;
        }
    
    public java.util.Map getAll(java.util.Collection colKeys)
        {
        return null;
        }
    
    /**
    * Getter for property CacheName.<p>
    * The name of the cache.
    */
    public String getCacheName()
        {
        return __m_CacheName;
        }
    
    /**
    * Getter for property CacheService.<p>
    * The cache service that owns this cache.
    */
    public com.tangosol.net.CacheService getCacheService()
        {
        return __m_CacheService;
        }
    
    // Accessor for the property "MapListenerInfo"
    /**
    * Getter for property MapListenerInfo.<p>
    */
    protected java.util.Set getMapListenerInfo()
        {
        return __m_MapListenerInfo;
        }
    
    // Accessor for the property "MapListenerProxy"
    /**
    * Getter for property MapListenerProxy.<p>
    */
    public NamedCacheStub$MapListenerProxy getMapListenerProxy()
        {
        return (NamedCacheStub$MapListenerProxy) this._findChild("MapListenerProxy");
        }
    
    // Accessor for the property "MapListenerSupport"
    /**
    * Getter for property MapListenerSupport.<p>
    */
    protected com.tangosol.util.MapListenerSupport getMapListenerSupport()
        {
        return __m_MapListenerSupport;
        }
    
    // Accessor for the property "PeerDestinationOut"
    /**
    * Getter for property PeerDestinationOut.<p>
    * The destination of the peer, set by establishPeer.
    */
    protected javax.jms.Destination getPeerDestinationOut()
        {
        return __m_PeerDestinationOut;
        }
    
    // Accessor for the property "PeerMemberUid"
    /**
    * Getter for property PeerMemberUid.<p>
    * UID of the cluster member hosting the peer; used to detect when that
    * member leaves the cluster.
    */
    protected com.tangosol.util.UID getPeerMemberUid()
        {
        return __m_PeerMemberUid;
        }
    
    // Accessor for the property "SyncMapListenerInfo"
    /**
    * Getter for property SyncMapListenerInfo.<p>
    */
    protected java.util.Set getSyncMapListenerInfo()
        {
        return __m_SyncMapListenerInfo;
        }
    
    // Accessor for the property "SyncMapListenerSupport"
    /**
    * Getter for property SyncMapListenerSupport.<p>
    */
    protected com.tangosol.util.MapListenerSupport getSyncMapListenerSupport()
        {
        return __m_SyncMapListenerSupport;
        }
    
    /**
    * Used by operations that are not supported, such as lock() and
    * unlock(); always throws.
    *
    * @throws UnsupportedOperationException always
    */
    protected com.tangosol.net.NamedCache getUnsupported()
        {
        throw new UnsupportedOperationException();
        }
    
    /**
    * Initialize the stub after it has been opened or its peer has left
    * the cluster.
    */
    protected void init()
            throws javax.jms.JMSException
        {
        }
    
    public Object invoke(Object oKey, com.tangosol.util.InvocableMap.EntryProcessor agent)
        {
        return null;
        }
    
    public java.util.Map invokeAll(com.tangosol.util.Filter filter, com.tangosol.util.InvocableMap.EntryProcessor agent)
        {
        return null;
        }
    
    public java.util.Map invokeAll(java.util.Collection collKeys, com.tangosol.util.InvocableMap.EntryProcessor agent)
        {
        return null;
        }
    
    /**
    * Returns true if this client is currently open.
    *
    * @return true if this client is active
    */
    public synchronized boolean isActive()
        {
        // True only while the stub is open.
        return isOpen();
        }
    
    /**
    * Returns <tt>true</tt> if this cache contains no key-value mappings.
    *
    * @return boolean <tt>true</tt> if this cache contains no key-value
    *               mappings
    */
    public boolean isEmpty()
        {
        // The answer comes from size() alone.
        return size() == 0;
        }
    
    /**
    * Returns a set view of the keys contained in this cache.
    *
    * @return a set view of the keys contained in this cache
    */
    public java.util.Set keySet()
        {
        return (NamedCacheStub$KeySet) _newChild("KeySet");
        }
    
    public java.util.Set keySet(com.tangosol.util.Filter filter)
        {
        return null;
        }
    
    /**
    * Load the specified key.
    *
    * @param oKey the key whose mapping is to be loaded
    */
    public Object load(Object oKey)
        {
        // CacheStore reads are served from this cache: load maps to get, and loadAll to getAll.
        return get(oKey);
        }
    
    /**
    * Load the specified keys.
    *
    * @param colKeys the keys whose mappings are to be loaded
    */
    public java.util.Map loadAll(java.util.Collection colKeys)
        {
        return getAll(colKeys);
        }
    
    public boolean lock(Object oKey)
        {
        // getUnsupported always throws UnsupportedOperationException, so the cast and call never
        // run. unlock behaves the same way.
        return getUnsupported().lock(oKey);
        }
    
    public boolean lock(Object oKey, long cWait)
        {
        return getUnsupported().lock(oKey, cWait);
        }
    
    /**
    * Invoked when a member has joined the cluster; if the local member
    * joined while this stub is closed, the stub is reopened.
    *
    * @param evt  the MemberEvent that identifies the member who has joined
    */
    public void memberJoined(com.tangosol.net.MemberEvent evt)
        {
        // Only a join of the local member reopens the stub. The test is repeated under the monitor
        // because another thread may have reopened it in the meantime.
        if (!isOpen() && evt.isLocal())
            {
            synchronized (this)
                {
                if (!isOpen())
                    {
                    _trace("Attempting to reinitialize the JMS NamedCache Adapter.", 4);
                    try
                        {
                        // Reopens with the same connection, outgoing queue, cache name, class
                        // loader and timeout as before.
                        open((QueueConnection) getSessionPool().getConnection(),
                                (Queue) getDestinationOut(), getCacheName(),
                                getClassLoader(), getTimeout());
                        _trace("JMS NamedCache Adapter reinitialized. Using JMS Connection: "
                                + getSessionPool().getConnection(), 3);
                        }
                    catch (Exception e)
                        {
                        // Listeners and the member listener are kept, so a later local join can
                        // try again.
                        close(false);
                        _trace(e);
                        _trace("Failed to reinitialize the JMS NamedCache Adapter. The JMS"
                                + " Adapter has been closed. JMS Adapter operations"
                                + " that utilize JMS resources may now fail.", 1);
                        }
                    }
                }
            }
        }
    
    /**
    * Invoked when a member is leaving the cluster.
    *
    * @param evt  the MemberEvent that identifies the member who is leaving
    */
    public void memberLeaving(com.tangosol.net.MemberEvent evt)
        {
        // NO-OP
        }
    
    /**
    * Invoked when a member has left the cluster.
    *
    * @param evt  the MemberEvent that identifies the member who has left the
    *             cluster
    */
    public void memberLeft(com.tangosol.net.MemberEvent evt)
        {
        // Two cases: the peer's member left while the stub is open, so init() re-establishes it;
        // or the local member left, so the stub closes and keeps its listeners.
        com.tangosol.net.Member member  = evt.getMember();
        com.tangosol.util.UID   uidOut  = member.getUid();
        
        if (isOpen() && Base.equals(uidOut, getPeerMemberUid()))
            {
            synchronized (this)
                {
                // Checked again under the monitor, because a concurrent event may have closed the
                // stub or changed the peer.
                if (isOpen() && Base.equals(uidOut, getPeerMemberUid()))
                    {
                    try
                        {
                        _trace(member + " left the cluster. Attempting to"
                            + " reinitialize the JMS NamedCache Adapter.", 4);
                        init();
                        _trace("JMS NamedCache Adapter initialized.", 4);
                        }
                    
                    catch (javax.jms.JMSException e)
                        {
                        // Only JMSException is caught here; other exceptions from init propagate
                        // to whoever delivered the member event.
                        close(false);
                        _trace("Failed to reinitialize the JMS NamedCache Adapter. The"
                                + " JMS Adapter has been closed. JMS Adapter operations"
                                + " that utilize JMS resources may now fail.", 1);
                        }
                    }
                }
            }
        // the local member left; close the stub but keep the listeners
        else if (evt.isLocal())
            {
            // Listeners are kept, so memberJoined can restore them once the local member rejoins.
            synchronized (this)
                {
                if (isOpen())
                    {
                    close(false);
                    }
                }
            }
        }
    
    public void onInit()
        {
        super.onInit();
        // Both info sets are HashSets keyed by MapListenerInfo equality, which uses filter and key
        // but not the lite flag.
        setMapListenerInfo(new HashSet());
        setMapListenerSupport(new MapListenerSupport());
        setSyncMapListenerInfo(new HashSet());
        setSyncMapListenerSupport(new MapListenerSupport());
        }
    
    /**
    * Open the JMS NamedCache Adapter.
    *
    * @param connection  the JMS Connection
    */
    public synchronized void open(javax.jms.QueueConnection connection, javax.jms.Queue queue, String sCacheName, ClassLoader loader, long cTimeout)
            throws javax.jms.JMSException
        {
        // Does nothing when already open. The cache name is set only after the base open succeeds.
        if (!isOpen())
            {
            open(connection, queue, loader, cTimeout, "NamedCache");
            setCacheName(sCacheName);
        
            getCacheService().
                addMemberListener(this);
            init();
            if (isDebug())
                _trace("NamedCacheStub.open()");
            }
        }
    
    public Object put(Object oKey, Object oValue)
        {
        // Puts with the cache's default expiry.
        return put(oKey, oValue, com.tangosol.net.cache.CacheMap.EXPIRY_DEFAULT);
        }
    
    public Object put(Object oKey, Object oValue, long cMillis)
        {
        return null;
        }
    
    public void putAll(java.util.Map mapEntries)
        {
        }
    
    public java.util.Collection realizeValues()
        {
        return null;
        }
    
    /**
    * Release the NamedCache by closing this stub.
    */
    public synchronized void release()
        {
        // Same as close(): the listeners are cleared as well.
        close();
        }
    
    public Object remove(Object oKey)
        {
        return null;
        }
    
    public void removeIndex(com.tangosol.util.ValueExtractor extractor)
        {
        }
    
    public synchronized void removeMapListener(com.tangosol.util.MapListener listener)
        {
        // A plain null resolves to the Filter overload.
        removeMapListener(listener, null);
        }
    
    /**
     * The probe info is built with lite false; because equality ignores lite, it finds the
     * registration whatever its flag. Remote changes happen only if the filter was registered
     * remotely. Example: standard A and lite B are registered. Removing A downgrades the remote
     * registration to lite; removing B then unsubscribes.
     */
    public synchronized void removeMapListener(com.tangosol.util.MapListener listener, com.tangosol.util.Filter filter)
        {
        boolean            fSync;
        java.util.Set      setInfo;
        MapListenerSupport support;
        
        if (listener instanceof MapListenerSupport.SynchronousListener)
            {
            fSync   = true;
            setInfo = getSyncMapListenerInfo();
            support = getSyncMapListenerSupport();
            }
        else
            {
            fSync   = false;
            setInfo = getMapListenerInfo();
            support = getMapListenerSupport();
            }
        
        if (listener != null)
            {
            NamedCacheStub$MapListenerInfo info = createMapListenerInfo(filter, null, false);
            boolean fWasRegistered = setInfo.contains(info);
        
            // remember whether standard listeners were present before the removal
        
            boolean fWasStandard = support.containsStandardListeners(filter);
        
            // remove the listener
        
            support.removeListener(listener, filter);
        
            // if the filter was registered remotely
        
            if (fWasRegistered)
                {
                // if all the listeners for filter are now gone, send an
                // unsubscribe to remote
        
                if (support.isEmpty(filter))
                    {
                    removeRemoteMapListener(filter, fSync);
                    setInfo.remove(info);
                    }
        
                // otherwise check if we need to change the client
                // subscription from standard to lite
        
                else if (fWasStandard &&
                    !(support.containsStandardListeners(filter)))
                    {
                    // The flag is set on the probe, which then replaces the stored entry.
                    info.setLite(true);
                    removeRemoteMapListener(filter, fSync);            // remove the standard subscription
                    addRemoteMapListener(filter, true, fSync);         // ..and subscribe as lite instead
                    // The remove is needed because add would keep the equal old entry with its
                    // standard flag.
                    setInfo.remove(info);
                    setInfo.add(info);
                    }
                }
            }
        }
    
    /**
     * Same rules as the filter overload, applied to a single key.
     */
    public synchronized void removeMapListener(com.tangosol.util.MapListener listener, Object oKey)
        {
        boolean            fSync;
        java.util.Set      setInfo;
        MapListenerSupport support;
        
        if (listener instanceof MapListenerSupport.SynchronousListener)
            {
            fSync   = true;
            setInfo = getSyncMapListenerInfo();
            support = getSyncMapListenerSupport();
            }
        else
            {
            fSync   = false;
            setInfo = getMapListenerInfo();
            support = getMapListenerSupport();
            }
        
        if (listener != null)
            {
            NamedCacheStub$MapListenerInfo info = createMapListenerInfo(null, oKey, false);
            boolean fWasRegistered = setInfo.contains(info);
        
            // remember whether standard listeners were present before the removal
        
            boolean fWasStandard = support.containsStandardListeners(oKey);
        
            // remove the listener
        
            support.removeListener(listener, oKey);
        
            // if the key was registered remotely
        
            if (fWasRegistered)
                {
                // if all the listeners for the key are now gone, send an
                // unsubscribe to remote
        
                if (support.isEmpty(oKey))
                    {
                    removeRemoteMapListener(oKey, fSync);
                    setInfo.remove(info);
                    }
        
                // otherwise check if we need to change the client
                // subscription from standard to lite
        
                else if (fWasStandard &&
                    !(support.containsStandardListeners(oKey)))
                    {
                    info.setLite(true);
                    removeRemoteMapListener(oKey, fSync);            // remove the standard subscription
                    addRemoteMapListener(oKey, true, fSync);         // ..and subscribe as lite instead
                    setInfo.remove(info);
                    setInfo.add(info);
                    }
                }
            }
        }
    
    /**
    * Unregister a remote MapListener for the passed Filter.
    *
    * @param filter  The filter associated with the MapListener.
    * @param fSync  true if the registration is for synchronous listeners
    */
    protected void removeRemoteMapListener(com.tangosol.util.Filter filter, boolean fSync)
        {
        }
    
    /**
    * Unregister a remote MapListener for the passed Key.
    *
    * @param oKey  The key associated with the MapListener.
    * @param fSync  true if the registration is for synchronous listeners
    */
    protected void removeRemoteMapListener(Object oKey, boolean fSync)
        {
        }
    
    // Accessor for the property "CacheName"
    /**
    * Setter for property CacheName.<p>
    * The name of the cache.
    */
    protected void setCacheName(String sName)
        {
        this.__m_CacheName = sName;
        }
    
    // Accessor for the property "CacheService"
    /**
    * Setter for property CacheService.<p>
    * The cache service that owns this cache.
    */
    public void setCacheService(com.tangosol.net.CacheService service)
        {
        __m_CacheService = (service);
        }
    
    // Accessor for the property "MapListenerInfo"
    /**
    * Setter for property MapListenerInfo.<p>
    */
    protected void setMapListenerInfo(java.util.Set setInfo)
        {
        __m_MapListenerInfo = setInfo;
        }
    
    // Accessor for the property "MapListenerProxy"
    /**
    * Setter for property MapListenerProxy.<p>
    */
    protected void setMapListenerProxy(NamedCacheStub$MapListenerProxy proxy)
        {
        __m_MapListenerProxy = proxy;
        }
    
    // Accessor for the property "MapListenerSupport"
    /**
    * Setter for property MapListenerSupport.<p>
    */
    protected void setMapListenerSupport(com.tangosol.util.MapListenerSupport support)
        {
        __m_MapListenerSupport = support;
        }
    
    // Accessor for the property "PeerDestinationOut"
    /**
    * Setter for property PeerDestinationOut.<p>
    * The destination of the peer, set by establishPeer.
    */
    protected void setPeerDestinationOut(javax.jms.Destination destinationOut)
        {
        __m_PeerDestinationOut = (destinationOut);
        }
    
    // Accessor for the property "PeerMemberUid"
    /**
    * Setter for property PeerMemberUid.<p>
    * UID of the cluster member hosting the peer; used to detect when that
    * member leaves the cluster.
    */
    protected void setPeerMemberUid(com.tangosol.util.UID uid)
        {
        this.__m_PeerMemberUid = uid;
        }
    
    // Accessor for the property "SyncMapListenerInfo"
    /**
    * Setter for property SyncMapListenerInfo.<p>
    */
    protected void setSyncMapListenerInfo(java.util.Set setInfo)
        {
        __m_SyncMapListenerInfo = setInfo;
        }
    
    // Accessor for the property "SyncMapListenerSupport"
    /**
    * Setter for property SyncMapListenerSupport.<p>
    */
    protected void setSyncMapListenerSupport(com.tangosol.util.MapListenerSupport support)
        {
        __m_SyncMapListenerSupport = support;
        }
    
    public int size()
        {
        return 0;
        }
    
    /**
    * Store the specified value under the specified key.
    *
    * @param oKey the key to store
    * @param oValue the value to store
    */
    public void store(Object oKey, Object oValue)
        {
        // A single entry is wrapped in a one-entry map so that store goes through putAll.
        java.util.Map mapTemp = new com.tangosol.util.LiteMap();
        mapTemp.put(oKey, oValue);
        putAll(mapTemp);
        }
    
    /**
    * Store multiple cache entries.
    *
    * @param mapEntries the mappings to store
    */
    public void storeAll(java.util.Map mapEntries)
        {
        putAll(mapEntries);
        }
    
    public boolean unlock(Object oKey)
        {
        return getUnsupported().unlock(oKey);
        }
    
    /**
    * Returns a collection view of the values contained in this cache.
    *
    * @return a collection view of the values contained in this cache
    */
    public java.util.Collection values()
        {
        return (NamedCacheStub$Values) _newChild("Values");
        }
    }
