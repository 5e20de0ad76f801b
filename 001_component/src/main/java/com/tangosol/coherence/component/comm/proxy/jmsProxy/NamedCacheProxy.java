package com.tangosol.coherence.component.comm.proxy.jmsProxy;

import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.util.JmsUtil;
import com.tangosol.coherence.component.comm.util.MapListener;
import com.tangosol.coherence.component.comm.util.jmsUtil.SessionFactory;
import com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver;
import com.tangosol.coherence.component.comm.util.jmsUtil.session.Responder;
import com.tangosol.coherence.component.net.Security;
import com.tangosol.util.Base;
import com.tangosol.util.ListMap;
import com.tangosol.util.LiteMap;
import com.tangosol.util.WrapperException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.security.auth.Subject;

/**
 * NamedCacheProxy represents a Proxy to a remote, NamedCache based service.
 */
public abstract class NamedCacheProxy
        extends    com.tangosol.coherence.component.comm.proxy.JmsProxy
    {
    // ---- Fields declarations ----

    /**
     * Property MapListenerRegistry
     *
     * The registered MapListeners, keyed by the synchronous flag, then by
     * Destination, then by cache name.
     */
    private java.util.Map __m_MapListenerRegistry;

    /**
     * Property MapListenerStub
     *
     * The MapListenerStub used by the NamedCacheProxy.
     */
    private NamedCacheProxy$MapListenerStub __m_MapListenerStub;

    /**
     * Property ReplyTo
     *
     * A TemporaryQueue used as the ReplyTo destination for all of the
     * NamedCacheProxy related messages.
     */
    private javax.jms.TemporaryQueue __m_ReplyTo;

    /**
     * Property ReplyToReceiver
     *
     * The QueueSession used to receive the ReplyTo
     */
    private com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver __m_ReplyToReceiver;

    /**
     * Property Subject
     *
     * The JAAS Subject used to process requests.
     */
    private javax.security.auth.Subject __m_Subject;

    // known child component classes
    private static ListMap __mapChildren;

    /**
     * Property MsgCEE
     *
     * If non-null, an error message to throw when a MapListener is registered.
     */
    private static transient String __s_MsgCEE;

    // Static initializer
    static
        {
        // Runs the static setup. This includes the enterprise check that decides whether
        // MapListener registration is allowed.
        _initStatic();
        }

    // Initializing constructor
    public NamedCacheProxy(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // fInit is not forwarded; false is always passed to the superclass.
        super(sName, compParent, false);
        }

    protected void __initPrivate()
        {
        
        super.__initPrivate();
        }

    // Registers the known child component classes.
    private static void __initStatic()
        {
        // getMapListener creates children by these exact names, so renaming a key here means
        // changing the string used there too.
        __mapChildren = new ListMap();
        __mapChildren.put("MapListener", NamedCacheProxy$MapListener.get_CLASS());
        __mapChildren.put("MessageAction", NamedCacheProxy$MessageAction.get_CLASS());
        __mapChildren.put("SynchronousMapListener", NamedCacheProxy$SynchronousMapListener.get_CLASS());
        }

    // Default static initialization.
    private static void _initStatic$Default()
        {
        __initStatic();
        }

    /**
     * The check runs before the children are registered. A failure does not stop class
     * initialization; it only records a message.
     */
    protected static void _initStatic()
        {
        try
            {
            // Constructing this object is the whole check. Any RuntimeException it throws disables
            // listener registration for the whole class.
            new com.tangosol.license.CoherenceEnterprise();
            }
        catch (RuntimeException e)
            {
            // registerMapListener later throws this prefixed message. A null MsgCEE means
            // registration is allowed.
            setMsgCEE("MapListener: " + e.getMessage());
            }

        _initStatic$Default();
        }

    /**
     * Return the MapListener registered for the given Destination and cache
     * name, optionally creating it.
     */
    protected MapListener getMapListener(javax.jms.Destination destination, String sCache, boolean fSync, boolean fCreate)
        {
        // Lookup goes from sync flag to Destination to cache name. With fCreate false the result
        // may be null, and the unregister methods rely on that.
        Map mapRegistry  = getMapListenerRegistry(fSync);
        Map mapListeners = (Map) mapRegistry.get(destination);
        if (mapListeners == null)
            {
            if (!fCreate)
                {
                return null;
                }
            mapListeners = new HashMap();
            mapRegistry.put(destination, mapListeners);
            }

        MapListener mapListener = (MapListener) mapListeners.get(sCache);
        if (mapListener == null && fCreate)
            {
            // Sync and async listeners live in separate registries, so one Destination and cache
            // can hold one of each.
            if (fSync)
                {
                mapListener = (MapListener) _newChild("SynchronousMapListener");
                }
            else
                {
                mapListener = (MapListener) _newChild("MapListener");
                }
            mapListener.setDestination(destination);
            mapListener.setCacheName(sCache);
            mapListeners.put(sCache, mapListener);
            if (isDebug())
                {
                _trace("NamedCacheProxy added " + mapListener);
                }
            }

        return mapListener;
        }

    // Accessor for the property "MapListenerRegistry"
    /**
     * Getter for property MapListenerRegistry.<p>
    * The registered MapListeners, keyed by the synchronous flag, then by
    * Destination, then by cache name.
     */
    protected java.util.Map getMapListenerRegistry()
        {
        return __m_MapListenerRegistry;
        }

    // Accessor for the property "MapListenerRegistry"
    /**
     * Accessor method for maps contained in the registry
     */
    protected java.util.Map getMapListenerRegistry(boolean fSync)
        {
        // Only the TRUE and FALSE keys exist, and both are created in onInit. Before onInit the
        // registry is null and this call fails.
        return (java.util.Map) getMapListenerRegistry()
                .get(fSync ? Boolean.TRUE : Boolean.FALSE);
        }

    // Accessor for the property "MapListenerStub"
    /**
     * Getter for property MapListenerStub.<p>
    * The MapListenerStub used by the NamedCacheProxy.
     */
    public NamedCacheProxy$MapListenerStub getMapListenerStub()
        {
        return __m_MapListenerStub;
        }

    // Accessor for the property "MsgCEE"
    /**
     * Getter for property MsgCEE.<p>
    * If non-null, an error message to throw when a MapListener is registered.
     */
    private static String getMsgCEE()
        {
        return __s_MsgCEE;
        }

    // Accessor for the property "ReplyTo"
    /**
     * Getter for property ReplyTo.<p>
    * A TemporaryQueue used as the ReplyTo destination for all of the
    * NamedCacheProxy related messages.
     */
    public javax.jms.TemporaryQueue getReplyTo()
        {
        return __m_ReplyTo;
        }

    // Accessor for the property "ReplyToReceiver"
    /**
     * Getter for property ReplyToReceiver.<p>
    * The QueueSession used to receive the ReplyTo
     */
    public com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver getReplyToReceiver()
        {
        return __m_ReplyToReceiver;
        }

    // Accessor for the property "Subject"
    /**
     * Getter for property Subject.<p>
    * The JAAS Subject used to process requests.
     */
    private javax.security.auth.Subject getSubject()
        {
        return __m_Subject;
        }

    //++ getter for autogen property _CLASS
    /**
    * Property _CLASS
    *
    * Property containing a Class object for this component.
    */
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/comm/proxy/jmsProxy/NamedCacheProxy".replace('/', '.'));
            }
            catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    // Declared at the super level
    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }

    //++ getter for autogen property _Module
    /**
    * This is an auto-generated method that returns the global [design time]
    * parent component.
    */
    private final com.tangosol.coherence.Component get_Module()
        {
        return this;
        }

    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public void onInit()
        {
        super.onInit();
        
        // create the MapListener registry with nested maps
        Map map = new LiteMap();
        // Both entries must exist so that getMapListenerRegistry(boolean) never returns null after
        // init.
        map.put(Boolean.TRUE,  new HashMap());
        map.put(Boolean.FALSE, new HashMap());
        setMapListenerRegistry(map);
        
        // The stub is found by name among the children. open and close dereference it without a
        // null check.
        setMapListenerStub((NamedCacheProxy$MapListenerStub) _findChild("MapListenerStub"));
        }

    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public synchronized void open(javax.jms.QueueConnection connection, javax.jms.Queue queue,
                       javax.security.auth.Subject subject, ClassLoader classloader)
                       throws javax.jms.JMSException, javax.naming.NamingException
        {
        // Repeat calls while open do nothing. The stub is opened before the ReplyTo queue is
        // created.
        if (!isOpen())
            {
            getMapListenerStub().open(connection, classloader);
        
            // create a TemporaryQueue used for all of the NamedCache related
            // responses and MapEvent notifications
            TemporaryQueue queueReplyTo = (TemporaryQueue) JmsUtil.createDestination(connection);
            Receiver       receiver     = (Receiver)       SessionFactory
                .createSession(connection, queueReplyTo, SessionFactory.SESSION_RECEIVER, "NamedCache");
        
            // register the ReplyTo Queue and receiver
            setReplyTo(queueReplyTo);
            // ReplyTo, receiver and Subject are all set before the request queue is opened,
            // because processRequest and respond read them.
            setReplyToReceiver(receiver);
            setSubject(subject);
        
            // register the MessageListener to handle the responses and notifications
            // received on the ReplyTo Queue
            receiver.setMessageListener(this);
        
            open(connection, queue, classloader, "NamedCache");
            if (isDebug())
                {
                _trace("NamedCacheProxy.open()");
                }
            }
        }

    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public synchronized void close()
        {
        // Order matters: first stop the listener stub, then detach and close the ReplyTo receiver,
        // close every listener, and only then delete the TemporaryQueue. JMS refuses to delete a
        // temporary destination that still has an open consumer.
        if (isOpen())
            {
            getMapListenerStub().close();
            
            // detach the ReplyTo session's MessageListener
            Session session = getReplyToReceiver();
            try
                {
                // A failure to detach is ignored so that the session is still closed.
                session.setMessageListener(null);
                }
            catch (javax.jms.JMSException e) {}
            
            // close the ReplyTo session
            JmsUtil.close(session);
            
            // remove all of the MapListeners
            removeMapListeners(getMapListenerRegistry(true));
            // Both registries end up empty, Destination entries included.
            removeMapListeners(getMapListenerRegistry(false));
            
            // delete the ReplyTo destination
            JmsUtil.delete(getReplyTo());
        
            // super implementation
            super.close();
            if (isDebug())
                {
                _trace("NamedCacheProxy.close()");
                }
            }
        }

    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    protected JmsMessage processRequest(JmsMessage msgRequest)
            throws javax.jms.JMSException
        {
        javax.jms.Message message = msgRequest.getMessage();
        // A redelivered message may already have been processed, so only idempotent requests may
        // run again. Others fail here with a JMSException.
        if (message.getJMSRedelivered() && !msgRequest.isIdempotent())
            {
            throw new javax.jms.JMSException(
                    "A non-idempotent JMS Message was redelivered.");
            }
        
        Subject           subject = getSubject();
        JmsMessage        msgResp;
        // With no Subject the request runs under the calling thread's own identity; otherwise it
        // runs under Security.runAs.
        if (subject == null)
            {
            msgResp   = (JmsMessage) msgRequest.onReceived();
            }
        else
            {
            NamedCacheProxy$MessageAction action = new NamedCacheProxy$MessageAction();
            action.setMessage(msgRequest);
            try
                {
                if (isDebug())
                    {
                    _trace("NamedCacheProxy calling Security.runAs().");
                    }
                msgResp = (JmsMessage) Security.runAs(action, subject);
                }
            catch (java.security.PrivilegedActionException e)
                {
                // A JMSException passes through unchanged to match the declared throws clause. Any
                // other cause becomes a RuntimeException.
                Exception eOrig = e.getException();
                if (eOrig instanceof JMSException)
                    {
                    throw (JMSException) eOrig;
                    }
                
                throw Base.ensureRuntimeException(eOrig);
                }
            }
        
        return msgResp;
        }

    /**
     * Registers a Filter based MapListener for the given Destination and cache.
     */
    public synchronized void registerMapListener(javax.jms.Destination destination, String sCache, com.tangosol.util.Filter filter, boolean fLite, boolean fSync)
        {
        // Fails before any listener is created, so a rejected call leaves the registry unchanged.
        if (getMsgCEE() != null)
            {
            throw com.tangosol.util.Base.ensureRuntimeException(null, getMsgCEE());
            }
        
        // Repeat calls for the same Destination, cache and flag reuse one listener, which
        // accumulates every filter registered on it.
        MapListener mapListener = getMapListener(destination, sCache, fSync, true);
        mapListener.registerMapListener(filter, fLite);
        }

    /**
     * Registers a key based MapListener for the given Destination and cache.
     */
    public synchronized void registerMapListener(javax.jms.Destination destination, String sCache, Object oKey, boolean fLite, boolean fSync)
        {
        if (getMsgCEE() != null)
            {
            throw com.tangosol.util.Base.ensureRuntimeException(null, getMsgCEE());
            }
        
        // Same reuse as the Filter variant; keys accumulate on one listener.
        MapListener mapListener = getMapListener(destination, sCache, fSync, true);
        mapListener.registerMapListener(oKey, fLite);
        }

    /**
     * Remove a MapListener from the given registry.
     */
    protected void removeMapListener(Map mapRegistry, javax.jms.Destination destination, String sCache)
        {
        // An unknown Destination or cache is a no-op.
        Map              mapListeners = (Map) mapRegistry.get(destination);
        if (mapListeners != null)
            {
            MapListener mapListener =
                (MapListener) mapListeners.remove(sCache);
            if (mapListener != null)
                {
                mapListener.close();
                if (isDebug())
                    {
                    _trace("NamedCacheProxy removed " + mapListener);
                    }
                }
        
            // Drops the Destination once its last cache is gone, so the registry keeps no empty
            // entry for it.
            if (mapListeners.isEmpty())
                {
                mapRegistry.remove(destination);
                }
            }
        }

    /**
     * Remove the MapListener(s) for the given Destination and cache.
     */
    public synchronized void removeMapListener(javax.jms.Destination destination, String sCache)
        {
        // remove from both the sync and async registries
        removeMapListener(getMapListenerRegistry(true), destination, sCache);
        removeMapListener(getMapListenerRegistry(false), destination, sCache);
        }

    /**
     * Remove the MapListener(s) for the given Destination and cache.
     */
    public synchronized void removeMapListener(javax.jms.Destination destination, String sCache, boolean fSync)
        {
        // The listeners' onStopListening calls this to leave only their own registry.
        removeMapListener(getMapListenerRegistry(fSync), destination, sCache);
        }

    /**
     * Remove the MapListeners of the given cache for all Destinations.
     */
    public synchronized void removeMapListeners(String sCache)
        {
        // iterate over copies, since removal may drop Destinations from the registry
        Iterator iter = new java.util.ArrayList(getMapListenerRegistry(true).keySet()).iterator();
        // Each Destination found is cleared in both registries, so the second loop may meet
        // entries that are already gone. removeMapListener treats those as no-ops.
        while (iter.hasNext())
            {
            removeMapListener((javax.jms.Destination) iter.next(), sCache);
            }
        
        iter = new java.util.ArrayList(getMapListenerRegistry(false).keySet()).iterator();
        while (iter.hasNext())
            {
            removeMapListener((javax.jms.Destination) iter.next(), sCache);
            }
        }

    /**
     * Remove all MapListeners contained in the given registry.
     */
    protected void removeMapListeners(Map mapRegistry)
        {
        // Closes every listener and clears the nested maps. Only the given sub-registry is
        // emptied; the TRUE and FALSE keys stay in the top-level map.
        for (Iterator iterMaps = mapRegistry.values().iterator(); iterMaps.hasNext();)
            {
            Map mapListeners = (Map) iterMaps.next();
            for (Iterator iterListeners = mapListeners.values().iterator();
                    iterListeners.hasNext();)
                {
                MapListener mapListener =
                    (MapListener) iterListeners.next();
                mapListener.close();
                if (isDebug())
                    {
                    _trace("NamedCacheProxy removed " + mapListener);
                    }
                }
            mapListeners.clear();
            }
        mapRegistry.clear();
        }

    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public void respond(com.tangosol.coherence.component.comm.Message msgRequest, com.tangosol.coherence.component.comm.Message msgResponse)
        {
        // Both messages must be JmsMessage instances; the assertions fail otherwise.
        assertOpen();
        _assert(msgRequest  instanceof JmsMessage);
        _assert(msgResponse instanceof JmsMessage);
        
        JmsMessage request  = (JmsMessage) msgRequest;
        JmsMessage response = (JmsMessage) msgResponse;
        
        // send the response
        Responder responder = null;
        try
            {
            // One session is borrowed per response and handed back in finally, even when write or
            // send fails.
            responder = (Responder) reserveSession();
        
            // initialize the response and output its contents
            response.setSession(responder);
            response.write();
        
            // set the ReplyTo destination
            javax.jms.Message message = response.getMessage();
            // Points the peer at this proxy's TemporaryQueue, so its follow-up messages reach the
            // ReplyTo receiver.
            message.setJMSReplyTo(getReplyTo());
        
            responder.respond(request.getMessage(), message);
            if (isDebug())
                {
                _trace("\nNamedCacheProxy sent response: " + response);
                }
            }
        catch (javax.jms.JMSException e)
            {
            // translate and rethrow
            throw new WrapperException(e, "Caught JMS exception during send.");
            }
        finally
            {
            releaseSession(responder);
            }        
        }

    // Accessor for the property "MapListenerRegistry"
    /**
     * Setter for property MapListenerRegistry.<p>
    * The registered MapListeners, keyed by the synchronous flag, then by
    * Destination, then by cache name.
     */
    protected void setMapListenerRegistry(java.util.Map map)
        {
        __m_MapListenerRegistry = (map);
        }

    // Accessor for the property "MapListenerStub"
    /**
     * Setter for property MapListenerStub.<p>
    * The MapListenerStub used by the NamedCacheProxy.
     */
    protected void setMapListenerStub(NamedCacheProxy$MapListenerStub stub)
        {
        __m_MapListenerStub = (stub);
        }

    // Accessor for the property "MsgCEE"
    /**
     * Setter for property MsgCEE.<p>
    * If non-null, an error message to throw when a MapListener is registered.
     */
    private static void setMsgCEE(String s)
        {
        __s_MsgCEE = s;
        }

    // Accessor for the property "ReplyTo"
    /**
     * Setter for property ReplyTo.<p>
    * A TemporaryQueue used as the ReplyTo destination for all of the
    * NamedCacheProxy related messages.
     */
    public void setReplyTo(javax.jms.TemporaryQueue temporaryReplyTo)
        {
        __m_ReplyTo = (temporaryReplyTo);
        }

    // Accessor for the property "ReplyToReceiver"
    /**
     * Setter for property ReplyToReceiver.<p>
    * The QueueSession used to receive the ReplyTo
     */
    public void setReplyToReceiver(Receiver receiverReplyTo)
        {
        __m_ReplyToReceiver = (receiverReplyTo);
        }

    // Accessor for the property "Subject"
    /**
     * Setter for property Subject.<p>
    * The JAAS Subject used to process requests.
     */
    protected void setSubject(javax.security.auth.Subject subject)
        {
        __m_Subject = (subject);
        }

    /**
     * Unregister a Filter based MapListener for the given Destination and cache.
     */
    public synchronized void unregisterMapListener(javax.jms.Destination destination, String sCache, com.tangosol.util.Filter filter, boolean fSync)
        {
        // Never creates a listener, so unregistering on an unknown Destination or cache does
        // nothing.
        MapListener mapListener = getMapListener(destination, sCache, fSync, false);
        if (mapListener != null)
            {
            mapListener.unregisterMapListener(filter);
            }
        }

    /**
     * Unregister a key based MapListener for the given Destination and cache.
     */
    public synchronized void unregisterMapListener(javax.jms.Destination destination, String sCache, Object oKey, boolean fSync)
        {
        // As with the Filter variant, no listener is created here.
        MapListener mapListener = getMapListener(destination, sCache, fSync, false);
        if (mapListener != null)
            {
            mapListener.unregisterMapListener(oKey);
            }
        }
    } // End of class com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy
