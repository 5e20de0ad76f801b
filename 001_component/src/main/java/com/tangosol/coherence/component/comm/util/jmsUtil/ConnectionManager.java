/*
 * Hands out started, shared JMS queue and topic connections, one per factory name, connection type
 * and naming environment. getConnection builds a key and, under the lock of a static map from key
 * to proxy handler, returns the cached entry. On a miss it either reuses the other type's
 * connection when that connection also implements the requested interface, or creates one through
 * createConnection. Callers receive the handler's dynamic proxy, whose close() does nothing, so
 * one caller cannot close a connection others share.
 */
package com.tangosol.coherence.component.comm.util.jmsUtil;

import com.tangosol.coherence.Component;
import com.tangosol.util.ListMap;

public class ConnectionManager
        extends com.tangosol.coherence.component.comm.util.JmsUtil
    {
    // ---- constants ----

    public static final int CONNECTION_QUEUE = 0;
    /**
     * These two values choose the factory method in createConnection, the proxy interface in the
     * handler and the type stored in the key. createConnection rejects any other value.
     */
    public static final int CONNECTION_TOPIC = 1;

    // ---- fields ----
    private static java.util.Map __s_ConnectionCache;

    // ---- static initializer ----
    static
        {
        // Installs the empty connection cache when the class loads, before any getConnection call
        // can use it.
        _initStatic();
        }

    // ---- Component pattern implementation ----

    public ConnectionManager()
        {
        this(null, null, true);
        }

    public ConnectionManager(String sName, Component compParent, boolean fInit)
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
        set_Constructed(true);
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    // ---- initializer ----
    private static void _initStatic$Default()
        {
        __initStatic();
        }

    protected static void _initStatic()
        {
        // initialize the connection cache
        setConnectionCache(new java.util.HashMap());
        }
    
    // ---- ConnectionManager API ----

    /**
    * Create a connection of the specified type for the specified JNDI name of
    * a Queue or Topic ConnectionFactory object.
    *
    * @param ctx the context to use to lookup the ConnectionFactory
    * @param sConnectionFactoryName the JNDI name of the factory
    * @param nConnectionType the type of connection to create; one of
    *   CONNECTION_QUEUE or CONNECTION_TOPIC
    */
    protected static javax.jms.Connection createConnection(
            javax.naming.InitialContext ctx, String sConnectionFactoryName, int nConnectionType)
            throws javax.jms.JMSException, javax.naming.NamingException
        {
        javax.jms.Connection connection = null;

        // The JNDI lookup runs before the type is examined, so an unsupported type still performs
        // the lookup before IllegalArgumentException is thrown.
        Object oFactory = com.tangosol.coherence.component.comm.util.JndiUtil.lookup(ctx, sConnectionFactoryName, Object.class);

        switch (nConnectionType)
            {
            case CONNECTION_QUEUE:
                _assert(oFactory instanceof javax.jms.QueueConnectionFactory);
                connection = ((javax.jms.QueueConnectionFactory) oFactory).createQueueConnection();
                break;
            
            case CONNECTION_TOPIC:
                _assert(oFactory instanceof javax.jms.TopicConnectionFactory);
                connection = ((javax.jms.TopicConnectionFactory) oFactory).createTopicConnection();
                break;
            
            default:
                throw new IllegalArgumentException("Unsupported Connection type.");
            }

        // The connection is started before it is returned and cached, so consumers created from it
        // receive messages without a separate start call.
        connection.start();
        
        return connection;
        }
    
    /**
    * Get a Queue or Topic Connection for the specified JNDI name of a Queue
    * ConnectionFactory.
    */
    public static javax.jms.Connection getConnection(
            javax.naming.InitialContext ctx, String sConnectionFactoryName, int nConnectionType)
            throws javax.jms.JMSException, javax.naming.NamingException
        {
        // A null or empty factory name fails this assertion. The name is also the only input to
        // the key's hash code.
        _assert(sConnectionFactoryName != null && sConnectionFactoryName.length() > 0);

        javax.jms.Connection connection = null;

        ConnectionManager$Proxy proxy = null;

        java.util.Map cache = getConnectionCache();
        ConnectionManager$Key key = (ConnectionManager$Key) ConnectionManager$Key.get_Instance();
        boolean fCached = false;

        key.setConnectionFactoryName(sConnectionFactoryName);
        key.setConnectionType(nConnectionType);
        // A null context is keyed with an empty Hashtable. Because the environment is part of the
        // key, contexts with different environments get separate connections for the same factory
        // name.
        key.setEnvironment((ctx == null) ? new java.util.Hashtable() :
                                           (java.util.Hashtable) ctx.getEnvironment());

        // Lookup, reuse and creation all happen under the cache's lock, so concurrent callers with
        // equal keys end up with one connection. The JNDI lookup and connection start inside
        // createConnection also run while the lock is held.
        synchronized(cache)
            {
            proxy = (ConnectionManager$Proxy) cache.get(key);

            if (proxy == null)
                {
                // try to reuse a cached connection of the other type for the
                // same ConnectionFactory
                int      iTypeOther = -1;
                Class typeRequested = null;

                if (nConnectionType == CONNECTION_QUEUE)
                    {
                    iTypeOther = CONNECTION_TOPIC;
                    typeRequested = javax.jms.QueueConnection.class;
                    }
                else if (nConnectionType == CONNECTION_TOPIC)
                    {
                    iTypeOther = CONNECTION_QUEUE;
                    typeRequested = javax.jms.TopicConnection.class;
                    }

                // Example: a topic connection is requested for factory F while only (F, QUEUE) is
                // cached. The key is switched to QUEUE for the lookup. If that queue connection
                // also implements TopicConnection, a new TOPIC handler wrapping the same
                // connection is cached under (F, TOPIC).
                if (typeRequested != null)
                    {
                    key.setConnectionType(iTypeOther);
                    ConnectionManager$Proxy proxyOther = (ConnectionManager$Proxy) cache.get(key);
                    // The requested type is restored before put because the key object itself is
                    // stored. Left set to the other type, the put would replace the other type's
                    // entry.
                    key.setConnectionType(nConnectionType);

                    if (proxyOther != null && typeRequested.isInstance(proxyOther.getConnection()))
                        {
                        proxy = (ConnectionManager$Proxy) ConnectionManager$Proxy.get_Instance();
                        proxy.setConnection(proxyOther.getConnection());
                        proxy.setConnectionType(nConnectionType);

                        cache.put(key, proxy);

                        fCached = true;
                        }
                    }
                
                if (proxy == null)
                    {
                    // An unsupported type skips the reuse step and throws here, leaving the cache
                    // unchanged.
                    connection = createConnection(ctx, sConnectionFactoryName, nConnectionType);

                    proxy = (ConnectionManager$Proxy) ConnectionManager$Proxy.get_Instance();
                    proxy.setConnection(connection);
                    proxy.setConnectionType(nConnectionType);

                    cache.put(key, proxy);

                    fCached = true;
                    }
                }
            }

        // The caller always receives the proxy, never the raw connection. A cache hit leaves
        // fCached false, so only newly cached connections are traced, at level 4.
        connection = proxy.getProxy();

        if (fCached)
            {
            // The proxy implements only the requested interface, so this label always matches the
            // requested type.
            String sType = connection instanceof javax.jms.QueueConnection ?
                "Queue" : "Topic";
            _trace(("Cached JMS " + sType + "Connection: " + connection), 4);
            }
        
        return connection;
        }

    protected static java.util.Map getConnectionCache()
        {
        return __s_ConnectionCache;
        }

    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer(super.getDescription());

        sb.append("CacheSize=").append(getConnectionCache().size());

        return sb.toString();
        }

    protected static void setConnectionCache(java.util.Map mapCache)
        {
        __s_ConnectionCache = mapCache;
        }

    /**
    * Getter for property _ChildClasses.<p>
    * Property for storing a (name,class) pair for each of the children of
    * this component.
    */
    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }

    private static void __initStatic()
        {
        // register child classes
        __mapChildren = new ListMap();
        // Child component names map to their classes in this map, which get_ChildClasses returns.
        __mapChildren.put("Key", ConnectionManager$Key.get_CLASS());
        __mapChildren.put("Proxy", ConnectionManager$Proxy.get_CLASS());
        }

    static public Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName(("com/tangosol/coherence/component/comm/util/jmsUtil/ConnectionManager").replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    public static Component get_Instance()
        {
        return new ConnectionManager();
        }

    private final Component get_Module()
        {
        return this;
        }

    private static com.tangosol.util.ListMap __mapChildren;
    }
