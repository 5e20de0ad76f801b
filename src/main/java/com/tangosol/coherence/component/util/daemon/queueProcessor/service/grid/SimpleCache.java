package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A service that holds a copy of its resources on each of its members: maps of key to value
 * (in serialized form, Binary) by cache name. A member that joins the service asks the oldest
 * member for all of them (ResourceRequest) and accepts clients once it has them. A member told
 * to remove all (ResourceRemoveAll) empties every map; told to shut down, it stops the service.
 */
public abstract class SimpleCache
        extends Grid
    {
    /** Cache name to the map of key to Binary value. */
    private final Map __m_ResourceMaps = new ConcurrentHashMap();

    /** True once this member has joined the service and holds its resources. */
    private volatile boolean __m_Synchronized;

    public SimpleCache(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    // ---- resources --------------------------------------------------------------

    /** The map of key to Binary value of the cache; null if there is none. */
    public Map getResourceMap(String sCache)
        {
        return (Map) __m_ResourceMaps.get(sCache);
        }

    public synchronized Map ensureResourceMap(String sCache)
        {
        Map map = getResourceMap(sCache);
        if (map == null)
            {
            __m_ResourceMaps.put(sCache, map = instantiateResourceMap(sCache));
            }
        return map;
        }

    protected Map instantiateResourceMap(String sCache)
        {
        return new ConcurrentHashMap();
        }

    protected void releaseResourceMap(String sCache)
        {
        __m_ResourceMaps.remove(sCache);
        }

    /** The names of the caches held. */
    public java.util.Set getResourceMapNames()
        {
        return __m_ResourceMaps.keySet();
        }

    /** Remove every resource of every cache of this service on this member (their listeners are told). */
    public void doResourceRemoveAll()
        {
        for (Iterator iter = __m_ResourceMaps.keySet().iterator(); iter.hasNext(); )
            {
            removeAll((String) iter.next());
            }
        }

    /** Remove every resource of the cache on this member. */
    protected void removeAll(String sCache)
        {
        Map map = getResourceMap(sCache);
        if (map != null)
            {
            Map mapOld;
            synchronized (map)  // a LocalCache is iterated under its monitor
                {
                mapOld = new HashMap(map);
                map.keySet().removeAll(mapOld.keySet());
                }
            for (Iterator iter = mapOld.entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                onResourceRemoved(sCache, entry.getKey(), (Binary) entry.getValue());
                }
            }
        }

    /** A resource was removed on this member. */
    protected void onResourceRemoved(String sCache, Object oKey, Binary binOld)
        {
        }

    public Object fromBinary(Binary bin)
        {
        return bin == null ? null : ExternalizableHelper.fromBinary(bin, ensureSerializer());
        }

    public Binary toBinary(Object o)
        {
        return ExternalizableHelper.toBinary(o, ensureSerializer());
        }

    // ---- joining -------------------------------------------------------------------

    public boolean isSynchronized()
        {
        return __m_Synchronized;
        }

    /** The oldest member of the service that is not leaving; null if none. */
    public Member getOldestActiveMember()
        {
        Member memberOldest = null;
        for (Iterator iter = getServiceMemberSet().iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (!getServiceMemberSet().isServiceLeaving(member.getId()) && (memberOldest == null
                    || getServiceMemberSet().getServiceJoined(member.getId())
                       < getServiceMemberSet().getServiceJoined(memberOldest.getId())))
                {
                memberOldest = member;
                }
            }
        return memberOldest;
        }

    protected void onServiceStarting()
        {
        super.onServiceStarting();
        getClusterService().doServiceJoin(this);
        }

    /** This member has joined: take the resources from the oldest member, if another. */
    protected void onJoined()
        {
        Member memberOldest = getOldestActiveMember();
        if (memberOldest == null || memberOldest == getThisMember())
            {
            onSynchronized();
            }
        else
            {
            SimpleCache$ResourceRequest msg = (SimpleCache$ResourceRequest) instantiateMessage("ResourceRequest");
            msg.setToMember(memberOldest);
            send(msg);
            }
        }

    /** A member asks for all the resources (on the service thread). */
    public void onResourceRequest(SimpleCache$ResourceRequest msgRequest)
        {
        Map mapAll = new HashMap();
        for (Iterator iter = __m_ResourceMaps.entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            Map map = (Map) entry.getValue();
            synchronized (map)
                {
                mapAll.put(entry.getKey(), new HashMap(map));
                }
            }
        respond(msgRequest, mapAll);
        }

    /** A response arrived (on the service thread): the resources this member asked for. */
    public void onResponse(SimpleCache$Response msg)
        {
        Object oValue = msg.getValue();
        if (!isSynchronized() && oValue instanceof Map)
            {
            doResourceRemoveAll();
            for (Iterator iter = ((Map) oValue).entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                ensureResourceMap((String) entry.getKey()).putAll((Map) entry.getValue());
                }
            onSynchronized();
            }
        }

    /** The oldest member left before it answered: ask the next. */
    protected void onResourceRequestFailed()
        {
        if (!isSynchronized() && isRunning())
            {
            onJoined();
            }
        }

    protected void onSynchronized()
        {
        __m_Synchronized = true;
        onServiceStarted();
        }

    /** Answer the request with the value. */
    public void respond(RequestMessage msgRequest, Object oValue)
        {
        SimpleCache$Response msg = (SimpleCache$Response) instantiateMessage("Response");
        msg.setValue(oValue);
        msg.respondTo(msgRequest);
        send(msg);
        }

    // ---- life cycle -----------------------------------------------------------------

    /**
     * Stop the service on this member: the other members are told that it is leaving and, when
     * it has stopped, that it left. Called on the service thread (ResourceRemoveAll), it stops
     * the service without waiting for it.
     */
    public void shutdown()
        {
        if (Thread.currentThread() == getThread())
            {
            stop();
            }
        else
            {
            if (isRunning())
                {
                getClusterService().doServiceLeaving(this);
                }
            super.shutdown();
            }
        }

    /** The service stops with the cluster service. */
    protected void onInterval()
        {
        super.onInterval();
        if (!getClusterService().isRunning())
            {
            stop();
            }
        }

    protected void onServiceStopped()
        {
        getClusterService().doServiceLeft(this);
        super.onServiceStopped();
        }
    }
