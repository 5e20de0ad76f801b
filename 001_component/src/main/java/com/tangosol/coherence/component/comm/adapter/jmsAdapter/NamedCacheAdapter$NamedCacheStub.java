/*
 * Client-side proxy for a named cache that turns each map and cache operation into a request
 * message for a remote peer and unwraps the typed reply. Every operation follows the same path. It
 * gets a message of the named kind from getAdapter().instantiateMessage and stamps it with
 * getCacheName(). It fills in the operation's arguments, passes the message to send with the
 * outbound peer destination and getTimeout(), then reads the result from the cast response.
 * Related overloads share one request type and differ only in which field they set (key, keys,
 * filter, value) or in an action constant. close() checks the listener-info sets to decide whether
 * a remove-all request must go out before shutdown.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.component.comm.stub.jmsStub.NamedCacheStub$MapListenerProxy;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ListMap;
import com.tangosol.util.WrapperException;

import java.util.Set;

/**
 * Each public cache call blocks on send until a reply is returned, then hands back one field of
 * that reply.
 */
public class NamedCacheAdapter$NamedCacheStub
        extends com.tangosol.coherence.component.comm.stub.jmsStub.NamedCacheStub {
    // Fields declarations
    private static com.tangosol.util.ListMap __mapChildren;

    static  {
        // state initializer
        __initStatic();
    }

    // Default constructor
    public NamedCacheAdapter$NamedCacheStub() {
        // Passes a null name and parent and asks for full initialization, so a stub built this way
        // runs __init at once.
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$NamedCacheStub(String sName, com.tangosol.coherence.Component compParent, boolean fInit) {
        // The parent is told not to initialize, so __init runs only through this class's override,
        // and only when fInit is true.
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    // Callback. From the event delegation model
    public void __init() {
        // private initialization
        __initPrivate();
        // State initialization for read-only and abstract properties
        try  {
            // The stub starts with open set to false; any exception from the setter is rethrown
            // unchecked as a WrapperException.
            setOpen(false);
        }
        catch (Exception e) {
            throw new WrapperException(e);
        }
        // Each instance gets its own MapListenerProxy child, registered under that name, before
        // construction is marked complete.
        _addChild(new NamedCacheStub$MapListenerProxy("MapListenerProxy", this, true), "MapListenerProxy");

        // signal the end of the initialization
        set_Constructed(true);
    }

    // Private initializer
    protected void __initPrivate() {
        super.__initPrivate();
    }

    // Static initializer
    private static void __initStatic() {
        // Keys are the child names the component framework looks up; each value is resolved once
        // through the child's get_CLASS.
        __mapChildren = new ListMap();
        __mapChildren.put("EntrySet", NamedCacheAdapter$NamedCacheStub$EntrySet.get_CLASS());
        __mapChildren.put("KeySet", NamedCacheAdapter$NamedCacheStub$KeySet.get_CLASS());
        __mapChildren.put("MapListenerInfo", NamedCacheAdapter$NamedCacheStub$MapListenerInfo.get_CLASS());
        __mapChildren.put("Values", NamedCacheAdapter$NamedCacheStub$Values.get_CLASS());
    }

    // From interface: com.tangosol.net.NamedCache
    public void addIndex(com.tangosol.util.ValueExtractor extractor, boolean fOrdered, java.util.Comparator comparator) {
        // Adding and removing an index share IndexRequest; the action constant tells the peer
        // which one, and only the add carries ordering and comparator.
        NamedCacheAdapter$IndexRequest message = (NamedCacheAdapter$IndexRequest) getAdapter().instantiateMessage("IndexRequest");
        message.setAction(NamedCacheAdapter$IndexRequest.ACTION_ADD);
        message.setCacheName(getCacheName());
        message.setValueExtractor(extractor);
        message.setOrdered(fOrdered);
        message.setComparator(comparator);
        // The returned response is not read; the call completes once send returns.
        send(getPeerDestinationOut(), message, getTimeout(), false);
    }

    /**
     * Registers a filter-based listener on the peer; fLite and fSync travel with the request
     * unchanged.
     */
    protected void addRemoteMapListener(com.tangosol.util.Filter filter, boolean fLite, boolean fSync) {
        NamedCacheAdapter$MapListenerRequest message;

        message = (NamedCacheAdapter$MapListenerRequest) getAdapter().instantiateMessage("MapListenerRequest");
        message.setAction(NamedCacheAdapter$MapListenerRequest.ACTION_ADD);
        message.setCacheName(getCacheName());
        message.setFilter(filter);
        message.setLite(fLite);
        message.setSynchronous(fSync);
        
        send(getPeerDestinationOut(), message, getTimeout(), false);
    }

    /**
     * Same MapListenerRequest as the filter overload, but with a single key set instead of a
     * filter.
     */
    protected void addRemoteMapListener(Object oKey, boolean fLite, boolean fSync) {
        NamedCacheAdapter$MapListenerRequest message;
        
        message = (NamedCacheAdapter$MapListenerRequest) getAdapter().instantiateMessage("MapListenerRequest");
        message.setAction(NamedCacheAdapter$MapListenerRequest.ACTION_ADD);
        message.setCacheName(getCacheName());
        message.setKey(oKey);
        message.setLite(fLite);
        message.setSynchronous(fSync);
        
        send(getPeerDestinationOut(), message, getTimeout(), false);
    }

    // From interface: com.tangosol.net.NamedCache
    public Object aggregate(com.tangosol.util.Filter filter, InvocableMap.EntryAggregator agent) {
        // Filter-based and key-based aggregation send the same AggregateRequest; the peer sees
        // whichever of filter or keys was set.
        NamedCacheAdapter$AggregateRequest message = (NamedCacheAdapter$AggregateRequest) getAdapter().instantiateMessage("AggregateRequest");
        message.setCacheName(getCacheName());
        message.setFilter(filter);
        message.setAgent(agent);
        
        // The cast assumes the reply to an AggregateRequest is an AggregateResponse; any other
        // reply type throws ClassCastException here.
        NamedCacheAdapter$AggregateResponse response = (NamedCacheAdapter$AggregateResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getResult();
    }

    // From interface: com.tangosol.net.NamedCache
    public Object aggregate(java.util.Collection collKeys, InvocableMap.EntryAggregator agent) {
        // Key-collection variant: only setKeys differs from the filter overload, and the result is
        // read the same way.
        NamedCacheAdapter$AggregateRequest message = (NamedCacheAdapter$AggregateRequest) getAdapter().instantiateMessage("AggregateRequest");
        message.setCacheName(getCacheName());
        message.setKeys(collKeys);
        message.setAgent(agent);
        
        NamedCacheAdapter$AggregateResponse response = (NamedCacheAdapter$AggregateResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getResult();
    }

    // From interface: java.util.Map
    public void clear() {
        // Clears the remote cache; nothing from the reply is used.
        NamedCacheAdapter$ClearRequest message = (NamedCacheAdapter$ClearRequest) getAdapter().instantiateMessage("ClearRequest");
        message.setCacheName(getCacheName());
        
        send(getPeerDestinationOut(), message, getTimeout(), false);
    }

    /**
     * Synchronized, so two concurrent close calls run one after the other; if the first got
     * through, the second finds both listener sets empty and sends nothing.
     */
    public synchronized void close() {
        // unregister all remote listeners before closing; failures are ignored
        try {
            Set setListenerInfo = getMapListenerInfo();
            Set setSyncListenerInfo = getSyncMapListenerInfo();
        
            // The non-short-circuit | evaluates both isEmpty calls, and either set holding entries
            // triggers cleanup; for example, no async listeners and one sync listener still sends
            // REMOVE_ALL.
            if (!setListenerInfo.isEmpty() | !setSyncListenerInfo.isEmpty()) {
                // Local listener registrations are dropped before the request goes out, so they
                // are gone even if the send fails.
                getMapListenerSupport().clear();
                getSyncMapListenerSupport().clear();
        
                NamedCacheAdapter$MapListenerRequest message = (NamedCacheAdapter$MapListenerRequest) getAdapter().instantiateMessage("MapListenerRequest");
                // One REMOVE_ALL request covers every key and filter registration at once instead
                // of one removal per listener.
                message.setAction(NamedCacheAdapter$MapListenerRequest.ACTION_REMOVE_ALL);
                message.setCacheName(getCacheName());
        
                send(getPeerDestinationOut(), message, getTimeout(), false);
        
                // The info sets are cleared only after send returns; if it throws, the catch skips
                // this and the sets keep their entries.
                setListenerInfo.clear();
                setSyncListenerInfo.clear();
            }
        }
        catch (Exception e) {
        }
        finally {
            // Runs whether or not listener cleanup succeeded, so the parent close always happens.
            super.close();
        }
    }

    // From interface: java.util.Map
    public boolean containsKey(Object oKey) {
        // containsKey and containsValue send the same ContainsRequest kind; setting the key rather
        // than the value selects the check, and both read isContains from the reply.
        NamedCacheAdapter$ContainsRequest message = (NamedCacheAdapter$ContainsRequest) getAdapter().instantiateMessage("ContainsRequest");
        message.setCacheName(getCacheName());
        message.setKey(oKey);
        
        NamedCacheAdapter$ContainsResponse response = (NamedCacheAdapter$ContainsResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.isContains();
    }

    // From interface: java.util.Map
    public boolean containsValue(Object oValue) {
        NamedCacheAdapter$ContainsRequest message = (NamedCacheAdapter$ContainsRequest) getAdapter().instantiateMessage("ContainsRequest");
        message.setCacheName(getCacheName());
        message.setValue(oValue);
        
        NamedCacheAdapter$ContainsResponse response = (NamedCacheAdapter$ContainsResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.isContains();
    }

    // From interface: com.tangosol.net.NamedCache
    public void destroy() {
        // The remote destroy is sent first; release() runs only if send returns normally, so a
        // send that throws leaves the stub unreleased.
        NamedCacheAdapter$DestroyRequest message = (NamedCacheAdapter$DestroyRequest) getAdapter().instantiateMessage("DestroyRequest");
        message.setCacheName(getCacheName());
        
        send(getPeerDestinationOut(), message, getTimeout(), false);
        
        release();
    }

    public java.util.Set entrySet(com.tangosol.util.Filter filter, java.util.Comparator comparator) {
        // Filter and comparator are both forwarded, and the set returned is the one carried in the
        // response.
        NamedCacheAdapter$EntrySetRequest message = (NamedCacheAdapter$EntrySetRequest) getAdapter().instantiateMessage("EntrySetRequest");
        message.setCacheName(getCacheName());
        message.setFilter(filter);
        message.setComparator(comparator);
        
        NamedCacheAdapter$EntrySetResponse response = (NamedCacheAdapter$EntrySetResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getEntrySet();
    }

    public void eraseAll(java.util.Collection colKeys) {
        // Bulk delete reuses DeleteRequest with a key collection; unlike remove, it reads no
        // previous values back.
        NamedCacheAdapter$DeleteRequest message = (NamedCacheAdapter$DeleteRequest) getAdapter().instantiateMessage("DeleteRequest");
        message.setCacheName(getCacheName());
        message.setKeys(colKeys);
        
        send(getPeerDestinationOut(), message, getTimeout(), false);
    }

    // Synchronous access request.
    // @return an object for the given key or null.
    public Object get(Object oKey) {
        // get and getAll share ReadRequest: a single key is answered through getValue, a key
        // collection through the getEntries map.
        NamedCacheAdapter$ReadRequest message = (NamedCacheAdapter$ReadRequest) getAdapter().instantiateMessage("ReadRequest");
        message.setCacheName(getCacheName());
        message.setKey(oKey);
        
        NamedCacheAdapter$ReadResponse response = (NamedCacheAdapter$ReadResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getValue();
    }

    // Synchronous access request.
    // @return a Map with entries for the given set of keys
    public java.util.Map getAll(java.util.Collection colKeys) {
        // Setting keys rather than a key is what makes the peer answer with entries for the whole
        // collection.
        NamedCacheAdapter$ReadRequest message = (NamedCacheAdapter$ReadRequest) getAdapter().instantiateMessage("ReadRequest");
        message.setCacheName(getCacheName());
        message.setKeys(colKeys);
        
        NamedCacheAdapter$ReadResponse response = (NamedCacheAdapter$ReadResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getEntries();
    }

    public static java.lang.Class get_CLASS() {
        try {
            // Looks the class up by its binary name; replace turns any '/' into '.', and a missing
            // class is rethrown as NoClassDefFoundError.
            Class clz = Class.forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$NamedCacheStub".replace('/', '.'));
            return clz;
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected java.util.Map get_ChildClasses() {
        // Returns the shared static table, so every instance reports the same child classes.
        return __mapChildren;
    }

    public static com.tangosol.coherence.Component get_Instance() {
        // Factory used by the component framework; it builds a fully initialized stub through the
        // default constructor.
        return new NamedCacheAdapter$NamedCacheStub();
    }

    private final com.tangosol.coherence.Component get_Module() {
        // The module is simply the parent component.
        return get_Parent();
    }

    protected void init() throws javax.jms.JMSException {
        // Initialization goes through request rather than send, and a JMSException raised there
        // reaches the caller.
        NamedCacheAdapter$InitRequest message = (NamedCacheAdapter$InitRequest) getAdapter().instantiateMessage("InitRequest");
        message.setCacheName(getCacheName());
        
        request(message);
    }

    // From interface: com.tangosol.net.NamedCache
    public Object invoke(Object oKey, InvocableMap.EntryProcessor agent) {
        // invoke reads getResult for a single key, while both invokeAll overloads read getResults,
        // a map, for a filter or a key collection.
        NamedCacheAdapter$InvokeRequest message = (NamedCacheAdapter$InvokeRequest) getAdapter().instantiateMessage("InvokeRequest");
        message.setCacheName(getCacheName());
        message.setKey(oKey);
        message.setAgent(agent);
        
        NamedCacheAdapter$InvokeResponse response = (NamedCacheAdapter$InvokeResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getResult();
    }

    // From interface: com.tangosol.net.NamedCache
    public java.util.Map invokeAll(com.tangosol.util.Filter filter, InvocableMap.EntryProcessor agent) {
        NamedCacheAdapter$InvokeRequest message = (NamedCacheAdapter$InvokeRequest) getAdapter().instantiateMessage("InvokeRequest");
        message.setCacheName(getCacheName());
        message.setFilter(filter);
        message.setAgent(agent);
        
        NamedCacheAdapter$InvokeResponse response = (NamedCacheAdapter$InvokeResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getResults();
    }

    // From interface: com.tangosol.net.NamedCache
    public java.util.Map invokeAll(java.util.Collection collKeys, InvocableMap.EntryProcessor agent) {
        // Key-collection variant of invokeAll: only setKeys differs from the filter form.
        NamedCacheAdapter$InvokeRequest message = (NamedCacheAdapter$InvokeRequest) getAdapter().instantiateMessage("InvokeRequest");
        message.setCacheName(getCacheName());
        message.setKeys(collKeys);
        message.setAgent(agent);
        
        NamedCacheAdapter$InvokeResponse response = (NamedCacheAdapter$InvokeResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getResults();
    }

    public java.util.Set keySet(com.tangosol.util.Filter filter) {
        // Keys matching the filter come back in the KeySetResponse and are returned as is.
        NamedCacheAdapter$KeySetRequest message = (NamedCacheAdapter$KeySetRequest) getAdapter().instantiateMessage("KeySetRequest");
        message.setCacheName(getCacheName());
        message.setFilter(filter);
        
        NamedCacheAdapter$KeySetResponse response = (NamedCacheAdapter$KeySetResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getKeySet();
    }

    protected boolean processResponse(com.tangosol.coherence.component.comm.message.JmsMessage response) throws
            javax.jms.JMSException {
        // A MapEventMessage counts as processed even when the superclass rejects it, so map events
        // arriving on the response path are accepted.
        return super.processResponse(response) || response instanceof NamedCacheAdapter$MapEventMessage;
    }

    // Synchronous update request.
    public Object put(Object oKey, Object oValue, long cMillis) {
        // cMillis is forwarded as the entry's expiry, and the value from the UpdateResponse is
        // returned as the result of put.
        NamedCacheAdapter$UpdateRequest message = (NamedCacheAdapter$UpdateRequest) getAdapter().instantiateMessage("UpdateRequest");
        message.setCacheName(getCacheName());
        message.setKey(oKey);
        message.setValue(oValue);
        message.setExpiry(cMillis);
        
        NamedCacheAdapter$UpdateResponse response = (NamedCacheAdapter$UpdateResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getValue();
    }

    // From interface: java.util.Map
    public void putAll(java.util.Map mapEntries) {
        // putAll reuses UpdateRequest with an entry map and ignores the reply, so no previous
        // values come back and no expiry is set.
        NamedCacheAdapter$UpdateRequest message = (NamedCacheAdapter$UpdateRequest) getAdapter().instantiateMessage("UpdateRequest");
        message.setCacheName(getCacheName());
        message.setEntries(mapEntries);
        
        send(getPeerDestinationOut(), message, getTimeout(), false);
    }

    public java.util.Collection realizeValues() {
        // Fetches all values of the remote cache in one ValuesRequest and returns the response's
        // collection.
        NamedCacheAdapter$ValuesRequest message = (NamedCacheAdapter$ValuesRequest) getAdapter().instantiateMessage("ValuesRequest");
        message.setCacheName(getCacheName());
        
        NamedCacheAdapter$ValuesResponse response = (NamedCacheAdapter$ValuesResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getValues();
    }

    // From interface: java.util.Map
    public Object remove(Object oKey) {
        // remove returns the value carried in the DeleteResponse for that key.
        NamedCacheAdapter$DeleteRequest message = (NamedCacheAdapter$DeleteRequest) getAdapter().instantiateMessage("DeleteRequest");
        message.setCacheName(getCacheName());
        message.setKey(oKey);
        
        NamedCacheAdapter$DeleteResponse response = (NamedCacheAdapter$DeleteResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getValue();
    }

    // From interface: com.tangosol.net.NamedCache
    public void removeIndex(com.tangosol.util.ValueExtractor extractor) {
        NamedCacheAdapter$IndexRequest message = (NamedCacheAdapter$IndexRequest) getAdapter().instantiateMessage("IndexRequest");
        // Removal sends only the extractor, with no ordering or comparator.
        message.setAction(NamedCacheAdapter$IndexRequest.ACTION_REMOVE);
        message.setCacheName(getCacheName());
        message.setValueExtractor(extractor);
        
        send(getPeerDestinationOut(), message, getTimeout(), false);
    }

    protected void removeRemoteMapListener(com.tangosol.util.Filter filter, boolean fSync) {
        // Unlike adding, listener removal carries no lite flag, only the filter and the sync mode.
        NamedCacheAdapter$MapListenerRequest message = (NamedCacheAdapter$MapListenerRequest) getAdapter().instantiateMessage("MapListenerRequest");
        message.setAction(NamedCacheAdapter$MapListenerRequest.ACTION_REMOVE);
        message.setCacheName(getCacheName());
        message.setFilter(filter);
        message.setSynchronous(fSync);
        
        send(getPeerDestinationOut(), message, getTimeout(), false);
    }

    // Remove a MapListener for a specific key.
    protected void removeRemoteMapListener(Object oKey, boolean fSync) {
        // Key-based counterpart of the filter removal above; the message differs only in setKey.
        NamedCacheAdapter$MapListenerRequest message = (NamedCacheAdapter$MapListenerRequest) getAdapter().instantiateMessage("MapListenerRequest");
        message.setAction(NamedCacheAdapter$MapListenerRequest.ACTION_REMOVE);
        message.setCacheName(getCacheName());
        message.setKey(oKey);
        message.setSynchronous(fSync);
        
        send(getPeerDestinationOut(), message, getTimeout(), false);
    }

    // From interface: java.util.Map
    public int size() {
        // The cache size is asked of the peer on each call and read from the SizeResponse.
        NamedCacheAdapter$SizeRequest message = (NamedCacheAdapter$SizeRequest) getAdapter().instantiateMessage("SizeRequest");
        message.setCacheName(getCacheName());
        
        NamedCacheAdapter$SizeResponse response = (NamedCacheAdapter$SizeResponse) send(getPeerDestinationOut(), message, getTimeout(), false);
        return response.getSize();
    }
}
