package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Lease;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.message.requestMessage.LeaseRequest;
import com.tangosol.net.BackingMapManager;
import com.tangosol.net.CacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.net.cache.WrapperNamedCache;
import com.tangosol.net.internal.LockHolderLookup;
import com.tangosol.util.Binary;
import com.tangosol.util.ConcurrentMap;
import com.tangosol.util.Filter;
import com.tangosol.util.ListMap;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;
import com.tangosol.util.MapListenerSupport;
import com.tangosol.util.ObservableMap;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * The replicated cache service: every member of the service holds all the caches. The oldest
 * member of the service issues the leases (locks) of the resources and puts the updates in
 * order: a member sends its lock (LeaseLockRequest) and its update (LeaseUpdateRequest) to the
 * issuer; the issuer grants a lease that is free or held by the same member and thread (a lease
 * held by another waits, a lock request no longer than it asks), applies an update and forwards
 * it to the other members, and answers once they all have it. A clear that leaves the other
 * caches of the service empty is forwarded as a ResourceRemoveAll. The leases live on the
 * issuer only: those held by a member that leaves are released, and they are lost with the
 * issuer. Listeners of a cache hear its changes on this member, on an event thread.
 */
public class ReplicatedCache
        extends SimpleCache
        implements CacheService
    {
    /** The LeaseMillis of a LeaseLockRequest that gives the lease up (unlock). */
    public static final long LEASE_RELEASE = 0L;

    /** The LeaseMillis of a lock held until it is given up. */
    public static final long LEASE_UNLIMITED = -1L;

    private static ListMap __mapChildren;

    /** On the issuer: (cache name, key) to the Lease granted. */
    private final Map  __m_Leases          = new HashMap();
    /** On the issuer: the lease requests waiting for a lease, in order. */
    private final List __m_PendingRequests = new ArrayList();
    private final Map  __m_CacheHandlers   = new ConcurrentHashMap();
    private final Map  __m_ListenerSupport = new ConcurrentHashMap();
    private BackingMapManager __m_BackingMapManager;
    private volatile Object   __m_UserContext;
    private ExecutorService   __m_EventDispatcher;
    private Binary            __m_BinaryNull;
    /** True if the leases are held by the member (any of its threads), not by the thread. */
    private boolean           __m_LeaseGranularityMember;

    static
        {
        __initStatic();
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        __mapChildren.put("LeaseHolderRequest", ReplicatedCache$LeaseHolderRequest.get_CLASS());
        __mapChildren.put("LeaseLockRequest", ReplicatedCache$LeaseLockRequest.get_CLASS());
        __mapChildren.put("LeaseUpdateRequest", ReplicatedCache$LeaseUpdateRequest.get_CLASS());
        __mapChildren.put("ResourceRemoveAll", SimpleCache$ResourceRemoveAll.get_CLASS());
        __mapChildren.put("ResourceRequest", SimpleCache$ResourceRequest.get_CLASS());
        __mapChildren.put("Response", SimpleCache$Response.get_CLASS());
        }

    public ReplicatedCache()
        {
        this(null, null, true);
        }

    public ReplicatedCache(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        // wake up to time out the lock requests that wait
        setWaitMillis(50L);
        set_Constructed(true);
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public static Class get_CLASS()
        {
        return ReplicatedCache.class;
        }

    public static Component get_Instance()
        {
        return new ReplicatedCache();
        }

    // ---- the issuer (on the service thread) ------------------------------------------

    public boolean isIssuer()
        {
        return getOldestActiveMember() == getThisMember();
        }

    public void onLeaseLockRequest(ReplicatedCache$LeaseLockRequest msg)
        {
        if (!isIssuer())
            {
            respond(msg, null);  // the requestor asks the issuer it sees then
            }
        else if (!processLeaseRequest(msg))
            {
            if (msg.getWaitMillis() == 0L)
                {
                respond(msg, Boolean.FALSE);
                }
            else
                {
                __m_PendingRequests.add(msg);
                }
            }
        }

    /** Answer with the id of the member that holds the lease of the resource; 0 if none. */
    public void onLeaseHolderRequest(ReplicatedCache$LeaseHolderRequest msg)
        {
        if (!isIssuer())
            {
            respond(msg, null);
            return;
            }
        Lease lease     = msg.getLease();
        Lease leaseHeld = (Lease) __m_Leases.get(Arrays.asList(lease.getCacheName(), lease.getResourceKey()));
        boolean fHeld   = leaseHeld != null && leaseHeld.getExpirationTime() > getClusterService().getTimestamp();
        respond(msg, Integer.valueOf(fHeld ? leaseHeld.getHolderId() : 0));
        }

    public void onLeaseUpdateRequest(ReplicatedCache$LeaseUpdateRequest msg, Object oResource, Binary binResource)
        {
        if (msg.isForwarded())
            {
            applyUpdate(msg.getLease(), binResource);
            respond(msg, Boolean.TRUE);
            }
        else if (!isIssuer())
            {
            respond(msg, null);
            }
        else if (!processLeaseRequest(msg))
            {
            // an update waits for the lease that another holds
            __m_PendingRequests.add(msg);
            }
        }

    /** Grant, give up or use the lease of the request; false if another holds it. */
    protected boolean processLeaseRequest(LeaseRequest msg)
        {
        Lease  lease     = msg.getLease();
        List   listKey   = Arrays.asList(lease.getCacheName(), lease.getResourceKey());
        Lease  leaseHeld = (Lease) __m_Leases.get(listKey);
        long   ldtNow    = getClusterService().getTimestamp();
        if (leaseHeld != null && leaseHeld.getExpirationTime() <= ldtNow)
            {
            __m_Leases.remove(listKey);
            leaseHeld = null;
            }

        if (msg instanceof ReplicatedCache$LeaseLockRequest)
            {
            long cLease = ((ReplicatedCache$LeaseLockRequest) msg).getLeaseMillis();
            if (cLease == LEASE_RELEASE)
                {
                boolean fHeld = leaseHeld != null && leaseHeld.isSameHolder(lease);
                if (fHeld)
                    {
                    __m_Leases.remove(listKey);
                    }
                respond(msg, Boolean.valueOf(fHeld));
                if (fHeld)
                    {
                    retryPending();
                    }
                return true;
                }
            if (leaseHeld != null && !leaseHeld.isSameHolder(lease))
                {
                return false;
                }
            lease.setExpirationTime(cLease < 0L ? Long.MAX_VALUE : ldtNow + cLease);
            __m_Leases.put(listKey, lease);
            respond(msg, Boolean.TRUE);
            return true;
            }

        if (leaseHeld != null && !leaseHeld.isSameHolder(lease))
            {
            return false;
            }
        processUpdate((ReplicatedCache$LeaseUpdateRequest) msg);
        return true;
        }

    /** Apply the update here and forward it to the other members of the service. */
    protected void processUpdate(ReplicatedCache$LeaseUpdateRequest msg)
        {
        Lease  lease = msg.getLease();
        Binary bin   = msg.getResourceBinary();
        applyUpdate(lease, bin);

        MemberSet setOthers = new MemberSet();
        setOthers.addAll(getServiceMemberSet());
        setOthers.remove(getThisMember());
        if (setOthers.isEmpty())
            {
            respond(msg, Boolean.TRUE);
            }
        else if (lease.getResourceKey() == null && isOnlyCache(lease.getCacheName()))
            {
            SimpleCache$ResourceRemoveAll msgAll = (SimpleCache$ResourceRemoveAll) instantiateMessage("ResourceRemoveAll");
            msgAll.setToMemberSet(setOthers);
            send(msgAll);
            // sent before the response: the requestor has removed all when it hears
            respond(msg, Boolean.TRUE);
            }
        else
            {
            ReplicatedCache$LeaseUpdateRequest msgForward = (ReplicatedCache$LeaseUpdateRequest) instantiateMessage("LeaseUpdateRequest");
            msgForward.setLease(lease);
            msgForward.setForwarded(true);
            msgForward.setResourceBinary(bin);
            msgForward.setResourceExpiry(msg.getResourceExpiry());
            msgForward.setOriginRequest(msg);
            msgForward.setToMemberSet(setOthers);
            send(msgForward);
            }
        }

    /** True if no cache of this service but the one holds a resource. */
    protected boolean isOnlyCache(String sCache)
        {
        for (Iterator iter = getResourceMapNames().iterator(); iter.hasNext(); )
            {
            String sName = (String) iter.next();
            if (!sName.equals(sCache) && !getResourceMap(sName).isEmpty())
                {
                return false;
                }
            }
        return true;
        }

    /** Process the waiting requests whose lease has come free. */
    protected void retryPending()
        {
        for (Iterator iter = new ArrayList(__m_PendingRequests).iterator(); iter.hasNext(); )
            {
            LeaseRequest msg = (LeaseRequest) iter.next();
            if (__m_PendingRequests.contains(msg) && processLeaseRequest(msg))
                {
                __m_PendingRequests.remove(msg);
                }
            }
        }

    protected void onInterval()
        {
        super.onInterval();
        if (!__m_PendingRequests.isEmpty())
            {
            long ldtNow = getClusterService().getTimestamp();
            for (Iterator iter = __m_PendingRequests.iterator(); iter.hasNext(); )
                {
                Object msg = iter.next();
                if (msg instanceof ReplicatedCache$LeaseLockRequest
                        && ((ReplicatedCache$LeaseLockRequest) msg).getWaitTimeout() <= ldtNow)
                    {
                    iter.remove();
                    respond((LeaseRequest) msg, Boolean.FALSE);
                    }
                }
            // a lease that expired frees its resource
            retryPending();
            }
        }

    /** The leases of a member that left are released, its waiting requests dropped. */
    protected void onMemberLeft(Member member)
        {
        int nId = member.getId();
        __m_Leases.values().removeIf(o -> ((Lease) o).getHolderId() == nId);
        __m_PendingRequests.removeIf(o -> ((LeaseRequest) o).getFromMember().equals(member));
        if (isIssuer())
            {
            retryPending();
            }
        }

    // ---- the resources on this member ------------------------------------------------------

    /** Apply an update: a resource (null: remove it), or with no key the removal of the cache's resources. */
    protected void applyUpdate(Lease lease, Binary bin)
        {
        String sCache = lease.getCacheName();
        Object oKey   = lease.getResourceKey();
        Map    map    = ensureResourceMap(sCache);
        if (oKey == null)
            {
            removeAll(sCache);
            }
        else if (bin == null || bin.equals(getBinaryNull()))
            {
            Binary binOld = (Binary) map.remove(oKey);
            if (binOld != null)
                {
                onResourceRemoved(sCache, oKey, binOld);
                }
            }
        else
            {
            Binary binOld = (Binary) map.put(oKey, bin);
            fireEvent(sCache, binOld == null ? MapEvent.ENTRY_INSERTED : MapEvent.ENTRY_UPDATED, oKey, binOld, bin);
            }
        }

    protected synchronized Binary getBinaryNull()
        {
        Binary bin = __m_BinaryNull;
        if (bin == null)
            {
            __m_BinaryNull = bin = toBinary(null);
            }
        return bin;
        }

    protected void onResourceRemoved(String sCache, Object oKey, Binary binOld)
        {
        fireEvent(sCache, MapEvent.ENTRY_DELETED, oKey, binOld, null);
        }

    protected Map instantiateResourceMap(String sCache)
        {
        BackingMapManager manager = getBackingMapManager();
        return manager == null ? super.instantiateResourceMap(sCache) : manager.instantiateBackingMap(sCache);
        }

    protected MapListenerSupport ensureListenerSupport(String sCache)
        {
        return (MapListenerSupport) __m_ListenerSupport.computeIfAbsent(sCache, s -> new MapListenerSupport());
        }

    /** Tell the listeners of the cache (on the event thread). */
    protected void fireEvent(final String sCache, final int nId, final Object oKey, final Binary binOld, final Binary binNew)
        {
        final MapListenerSupport support = (MapListenerSupport) __m_ListenerSupport.get(sCache);
        final ObservableMap      cache   = (ObservableMap) __m_CacheHandlers.get(sCache);
        if (support != null && !support.isEmpty() && cache != null)
            {
            ensureEventDispatcher().execute(() -> support.fireEvent(
                new MapEvent(cache, nId, oKey, fromBinary(binOld), fromBinary(binNew)), false));
            }
        }

    protected synchronized ExecutorService ensureEventDispatcher()
        {
        if (__m_EventDispatcher == null)
            {
            __m_EventDispatcher = Executors.newSingleThreadExecutor(r ->
                {
                Thread thread = new Thread(r, getServiceName() + ":EventDispatcher");
                thread.setDaemon(true);
                return thread;
                });
            }
        return __m_EventDispatcher;
        }

    protected void onServiceStopped()
        {
        synchronized (this)
            {
            if (__m_EventDispatcher != null)
                {
                __m_EventDispatcher.shutdown();
                }
            }
        super.onServiceStopped();
        }

    // ---- the requests of this member (on a client thread) -----------------------------------

    /** Send requests made by the supplier to the issuer until one answers; return the answer. */
    protected Object request(Supplier supplier)
        {
        while (true)
            {
            if (!isRunning())
                {
                throw new IllegalStateException("Service " + getServiceName() + " is not running");
                }
            LeaseRequest msg = (LeaseRequest) supplier.get();
            msg.setToMember(getOldestActiveMember());
            Object oResult = poll(msg);
            if (oResult != null)
                {
                return oResult;
                }
            // the issuer left, or another is the issuer now
            try
                {
                Thread.sleep(10L);
                }
            catch (InterruptedException e)
                {
                Thread.currentThread().interrupt();
                throw ensureRuntimeException(e);
                }
            }
        }

    /** "thread" (the default): a lease is held by a thread; "member": by the member, any of its threads. */
    public void setLeaseGranularity(String sGranularity)
        {
        __m_LeaseGranularityMember = "member".equals(sGranularity);
        }

    /** A lease of the resource held by this member (and the calling thread, unless member granularity). */
    protected Lease instantiateLease(String sCache, Object oKey)
        {
        Lease lease = Lease.instantiate(sCache, oKey, getThisMember().getId());
        if (__m_LeaseGranularityMember)
            {
            lease.setHolderThreadId(0L);
            }
        return lease;
        }

    /** The id of the member that holds the lock of the key of the cache; null if none does. */
    public Integer getLeaseHolderId(final String sCache, final Object oKey)
        {
        Integer NId = (Integer) request(() ->
            {
            ReplicatedCache$LeaseHolderRequest msg = (ReplicatedCache$LeaseHolderRequest) instantiateMessage("LeaseHolderRequest");
            msg.setLease(instantiateLease(sCache, oKey));
            return msg;
            });
        return NId.intValue() == 0 ? null : NId;
        }

    /** Lock the key of the cache for the calling thread; wait at most cWait ms (-1: for ever). */
    public boolean lock(final String sCache, final Object oKey, final long cWait)
        {
        return ((Boolean) request(() ->
            {
            ReplicatedCache$LeaseLockRequest msg = (ReplicatedCache$LeaseLockRequest) instantiateMessage("LeaseLockRequest");
            msg.setLease(instantiateLease(sCache, oKey));
            msg.setWaitMillis(cWait);
            msg.setLeaseMillis(LEASE_UNLIMITED);
            return msg;
            })).booleanValue();
        }

    /** Give up the lock of the key that the calling thread holds; false if it holds none. */
    public boolean unlock(final String sCache, final Object oKey)
        {
        return ((Boolean) request(() ->
            {
            ReplicatedCache$LeaseLockRequest msg = (ReplicatedCache$LeaseLockRequest) instantiateMessage("LeaseLockRequest");
            msg.setLease(instantiateLease(sCache, oKey));
            msg.setLeaseMillis(LEASE_RELEASE);
            return msg;
            })).booleanValue();
        }

    /**
     * Put the value under the key of the cache on every member (a null value removes it, a null
     * key removes all of the cache); return once every member has it.
     */
    public void update(final String sCache, final Object oKey, final Object oValue)
        {
        request(() ->
            {
            ReplicatedCache$LeaseUpdateRequest msg = (ReplicatedCache$LeaseUpdateRequest) instantiateMessage("LeaseUpdateRequest");
            msg.setLease(instantiateLease(sCache, oKey));
            msg.setResource(oValue);
            return msg;
            });
        }

    // ---- CacheService --------------------------------------------------------------------

    public BackingMapManager getBackingMapManager()
        {
        return __m_BackingMapManager;
        }

    public void setBackingMapManager(BackingMapManager manager)
        {
        __m_BackingMapManager = manager;
        }

    public Object getUserContext()
        {
        return __m_UserContext;
        }

    public void setUserContext(Object oCtx)
        {
        __m_UserContext = oCtx;
        }

    /** The cache of the name (its values are read with this service's class loader). */
    public NamedCache ensureCache(String sName, ClassLoader loader)
        {
        if (!isRunning())
            {
            throw new IllegalStateException("Service " + getServiceName() + " is not running");
            }
        NamedCache cache = (NamedCache) __m_CacheHandlers.computeIfAbsent(sName, s ->
            {
            ensureResourceMap(sName);
            return new CacheHandler(sName);
            });
        return loader == com.tangosol.util.NullImplementation.getClassLoader()
               ? new BinaryHandler(sName) : cache;
        }

    public Enumeration getCacheNames()
        {
        return Collections.enumeration(new ArrayList(__m_CacheHandlers.keySet()));
        }

    /** Let go of the cache on this member: its listeners go, its resources stay. */
    public void releaseCache(NamedCache cache)
        {
        if (__m_CacheHandlers.remove(cache.getCacheName(), cache))
            {
            __m_ListenerSupport.remove(cache.getCacheName());
            }
        }

    /** Remove the cache's resources on every member, and the cache from this member. */
    public void destroyCache(NamedCache cache)
        {
        String sName = cache.getCacheName();
        update(sName, null, null);
        releaseCache(cache);
        Map map = getResourceMap(sName);
        releaseResourceMap(sName);
        BackingMapManager manager = getBackingMapManager();
        if (manager != null && map != null)
            {
            manager.releaseBackingMap(sName, map);
            }
        }

    /**
     * A cache of this service: its map reads this member's copy and writes through the issuer,
     * its locks are leases.
     */
    public class CacheHandler
            extends WrapperNamedCache
        {
        protected CacheHandler(String sName)
            {
            super(new ResourceView(sName), sName);
            }

        public CacheService getCacheService()
            {
            return ReplicatedCache.this;
            }

        public boolean isActive()
            {
            return isRunning() && __m_CacheHandlers.get(getCacheName()) == this;
            }

        public void release()
            {
            releaseCache(this);
            }

        public void destroy()
            {
            destroyCache(this);
            }

        /** The lock holder look-up asks the issuer of the leases; other agents run on this member's copy. */
        public Object aggregate(Collection collKeys, EntryAggregator agent)
            {
            return agent instanceof LockHolderLookup && collKeys.size() == 1
                ? getLeaseHolderId(getCacheName(), collKeys.iterator().next())
                : super.aggregate(collKeys, agent);
            }
        }

    /**
     * The cache as the JMS proxy sees it (asked for with NullImplementation.getClassLoader()):
     * keys as they are, values in their serialized form (ExternalizableHelper.toBinary); queries
     * run on the values themselves.
     */
    public class BinaryHandler
            extends CacheHandler
        {
        protected BinaryHandler(String sName)
            {
            super(sName);
            }

        public boolean isActive()
            {
            return isRunning() && __m_CacheHandlers.containsKey(getCacheName());
            }

        private Object bin(Object o)
            {
            return o == null ? null : com.tangosol.util.ExternalizableHelper.toBinary(o);
            }

        private Object obj(Object o)
            {
            return o == null ? null : com.tangosol.util.ExternalizableHelper.fromBinary((Binary) o, getContextClassLoader());
            }

        private Map binMap(Set setEntries)
            {
            Map mapBin = new HashMap();
            for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                mapBin.put(entry.getKey(), bin(entry.getValue()));
                }
            return mapBin;
            }

        public boolean containsValue(Object oValue)
            {
            return super.containsValue(obj(oValue));
            }

        public Object get(Object oKey)
            {
            return bin(super.get(oKey));
            }

        public Map getAll(java.util.Collection colKeys)
            {
            return binMap(super.getAll(colKeys).entrySet());
            }

        public Object put(Object oKey, Object oValue, long cMillis)
            {
            return bin(super.put(oKey, obj(oValue), cMillis));
            }

        public void putAll(Map map)
            {
            for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                super.put(entry.getKey(), obj(entry.getValue()), EXPIRY_DEFAULT);
                }
            }

        public Object remove(Object oKey)
            {
            return bin(super.remove(oKey));
            }

        public Set entrySet()
            {
            return binMap(super.entrySet()).entrySet();
            }

        public Set entrySet(Filter filter, java.util.Comparator comparator)
            {
            Set setBin = new java.util.LinkedHashSet();
            for (Iterator iter = super.entrySet(filter, comparator).iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                setBin.add(new java.util.AbstractMap.SimpleImmutableEntry(entry.getKey(), bin(entry.getValue())));
                }
            return setBin;
            }

        public java.util.Collection values()
            {
            return binMap(super.entrySet()).values();
            }
        }

    /** The resources of a cache as a map of key to value. */
    protected class ResourceView
            extends AbstractMap
            implements ConcurrentMap, ObservableMap
        {
        private final String m_sCache;

        protected ResourceView(String sCache)
            {
            m_sCache = sCache;
            }

        protected Map getMap()
            {
            return ensureResourceMap(m_sCache);
            }

        public int size()
            {
            return getMap().size();
            }

        /** A null key (which the cache holds none of) is not contained. */
        public boolean containsKey(Object oKey)
            {
            return oKey != null && getMap().containsKey(oKey);
            }

        public Object get(Object oKey)
            {
            return oKey == null ? null : fromBinary((Binary) getMap().get(oKey));
            }

        public Object put(Object oKey, Object oValue)
            {
            if (oKey == null || oValue == null)
                {
                throw new NullPointerException("A replicated cache holds no null key or value");
                }
            Object oOld = get(oKey);
            update(m_sCache, oKey, oValue);
            return oOld;
            }

        public Object remove(Object oKey)
            {
            Object oOld = get(oKey);
            if (oOld != null)
                {
                update(m_sCache, oKey, null);
                }
            return oOld;
            }

        public void clear()
            {
            update(m_sCache, null, null);
            }

        /**
         * A copy of the entries: a removal through its iterator (and so through the key set)
         * reaches the cache, other changes to it do not.
         */
        public Set entrySet()
            {
            Map mapResource = getMap();
            Map map         = new HashMap();
            synchronized (mapResource)  // a LocalCache is iterated under its monitor
                {
                map.putAll(mapResource);
                }
            for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                entry.setValue(fromBinary((Binary) entry.getValue()));
                }
            final Set setCopy = Collections.unmodifiableMap(map).entrySet();
            return new java.util.AbstractSet()
                {
                public int size()
                    {
                    return setCopy.size();
                    }

                public Iterator iterator()
                    {
                    final Iterator iter = setCopy.iterator();
                    return new Iterator()
                        {
                        private Map.Entry m_entry;

                        public boolean hasNext()
                            {
                            return iter.hasNext();
                            }

                        public Object next()
                            {
                            return m_entry = (Map.Entry) iter.next();
                            }

                        public void remove()
                            {
                            ResourceView.this.remove(m_entry.getKey());
                            }
                        };
                    }
                };
            }

        public boolean lock(Object oKey, long cWait)
            {
            return ReplicatedCache.this.lock(m_sCache, oKey, cWait);
            }

        public boolean lock(Object oKey)
            {
            return lock(oKey, 0L);
            }

        public boolean unlock(Object oKey)
            {
            return ReplicatedCache.this.unlock(m_sCache, oKey);
            }

        public void addMapListener(MapListener listener)
            {
            addMapListener(listener, (Filter) null, false);
            }

        public void removeMapListener(MapListener listener)
            {
            removeMapListener(listener, (Filter) null);
            }

        public void addMapListener(MapListener listener, Object oKey, boolean fLite)
            {
            ensureListenerSupport(m_sCache).addListener(listener, oKey, fLite);
            }

        public void removeMapListener(MapListener listener, Object oKey)
            {
            ensureListenerSupport(m_sCache).removeListener(listener, oKey);
            }

        public void addMapListener(MapListener listener, Filter filter, boolean fLite)
            {
            ensureListenerSupport(m_sCache).addListener(listener, filter, fLite);
            }

        public void removeMapListener(MapListener listener, Filter filter)
            {
            ensureListenerSupport(m_sCache).removeListener(listener, filter);
            }
        }
    }
