package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.component.comm.proxy.jmsProxy.CacheServiceProxy;
import com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy;
import com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub;
import com.tangosol.coherence.component.comm.stub.jmsStub.NamedCacheStub;
import com.tangosol.coherence.component.comm.util.JndiUtil;
import com.tangosol.coherence.component.comm.util.jmsUtil.ConnectionManager;

public class NamedCacheAdapter
        extends com.tangosol.coherence.component.comm.adapter.JmsAdapter {
    private static com.tangosol.util.ListMap __mapChildren;
    
    private static CacheServiceProxy __s_CacheServiceProxy;
    private static CacheServiceStub __s_CacheServiceStub;
    
    private static java.lang.Class objectClass;
    
    protected static com.tangosol.coherence.Component
            __singleton;
    
    static {
        __initStatic();
    }
    
    // Default constructor
    public NamedCacheAdapter() {
        this(null, null, true);
    }
    
    // Initializing constructor
    public NamedCacheAdapter(String sName, com.tangosol.coherence
            .Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }
    
    // This is used to initialize each constructor
    // (except for the default constructor)
    public void __init() {
        if (__singleton != null) {
            throw new IllegalStateException("A singleton for "
                                            + "\\\"NamedCacheAdapter\\\" has "
                                            + "already been set");
        }
        __singleton = this;
        // state initialization: private properties
        __initPrivate();
        
        // signal the end of the initialization
        set_Constructed(true);
    }
    
    // Private initializer
    protected void __initPrivate() {
        super.__initPrivate();
    }
    
    // Static initializer
    private static void __initStatic() {
        // register child classes
        __mapChildren = new com.tangosol.util.ListMap();
        __mapChildren.put("AggregateRequest",
                          NamedCacheAdapter$AggregateRequest.get_CLASS());
        __mapChildren.put("AggregateResponse",
                          NamedCacheAdapter$AggregateResponse.get_CLASS());
        __mapChildren.put("CacheServiceProxy",
                          NamedCacheAdapter$CacheServiceProxy.get_CLASS());
        __mapChildren.put("CacheServiceStub",
                          NamedCacheAdapter$CacheServiceStub.get_CLASS());
        __mapChildren.put("ClearRequest",
                          NamedCacheAdapter$ClearRequest.get_CLASS());
        __mapChildren.put("ClearResponse",
                          NamedCacheAdapter$ClearResponse.get_CLASS());
        __mapChildren.put("ContainsRequest",
                          NamedCacheAdapter$ContainsRequest.get_CLASS());
        __mapChildren.put("ContainsResponse",
                          NamedCacheAdapter$ContainsResponse.get_CLASS());
        __mapChildren.put("DeleteRequest",
                          NamedCacheAdapter$DeleteRequest.get_CLASS());
        __mapChildren.put("DeleteResponse",
                          NamedCacheAdapter$DeleteResponse.get_CLASS());
        __mapChildren.put("DestroyRequest",
                          NamedCacheAdapter$DestroyRequest.get_CLASS());
        __mapChildren.put("DestroyResponse",
                          NamedCacheAdapter$DestroyResponse.get_CLASS());
        __mapChildren.put("EntrySetRequest",
                          NamedCacheAdapter$EntrySetRequest.get_CLASS());
        __mapChildren.put("EntrySetResponse",
                          NamedCacheAdapter$EntrySetResponse.get_CLASS());
        __mapChildren.put("ErrorResponse",
                          NamedCacheAdapter$ErrorResponse.get_CLASS());
        __mapChildren.put("IndexRequest",
                          NamedCacheAdapter$IndexRequest.get_CLASS());
        __mapChildren.put("IndexResponse",
                          NamedCacheAdapter$IndexResponse.get_CLASS());
        __mapChildren.put("InitRequest",
                          NamedCacheAdapter$InitRequest.get_CLASS());
        __mapChildren.put("InitResponse",
                          NamedCacheAdapter$InitResponse.get_CLASS());
        __mapChildren.put("InvokeRequest",
                          NamedCacheAdapter$InvokeRequest.get_CLASS());
        __mapChildren.put("InvokeResponse",
                          NamedCacheAdapter$InvokeResponse.get_CLASS());
        __mapChildren.put("KeySetRequest",
                          NamedCacheAdapter$KeySetRequest.get_CLASS());
        __mapChildren.put("KeySetResponse",
                          NamedCacheAdapter$KeySetResponse.get_CLASS());
        __mapChildren.put("MapEventMessage",
                          NamedCacheAdapter$MapEventMessage.get_CLASS());
        __mapChildren.put("MapListenerRequest",
                          NamedCacheAdapter$MapListenerRequest.get_CLASS());
        __mapChildren.put("MapListenerResponse",
                          NamedCacheAdapter$MapListenerResponse.get_CLASS());
        __mapChildren.put("MemberEventMessage",
                          NamedCacheAdapter$MemberEventMessage.get_CLASS());
        __mapChildren.put("NamedCacheProxy",
                          NamedCacheAdapter$NamedCacheProxy.get_CLASS());
        __mapChildren.put("NamedCacheStub",
                          NamedCacheAdapter$NamedCacheStub.get_CLASS());
        __mapChildren.put("PingRequest",
                          NamedCacheAdapter$PingRequest.get_CLASS());
        __mapChildren.put("PingResponse",
                          NamedCacheAdapter$PingResponse.get_CLASS());
        __mapChildren.put("ReadRequest",
                          NamedCacheAdapter$ReadRequest.get_CLASS());
        __mapChildren.put("ReadResponse",
                          NamedCacheAdapter$ReadResponse.get_CLASS());
        __mapChildren.put("SizeRequest",
                          NamedCacheAdapter$SizeRequest.get_CLASS());
        __mapChildren.put("SizeResponse",
                          NamedCacheAdapter$SizeResponse.get_CLASS());
        __mapChildren.put("UpdateRequest",
                          NamedCacheAdapter$UpdateRequest.get_CLASS());
        __mapChildren.put("UpdateResponse",
                          NamedCacheAdapter$UpdateResponse.get_CLASS());
        __mapChildren.put("ValuesRequest",
                          NamedCacheAdapter$ValuesRequest.get_CLASS());
        __mapChildren.put("ValuesResponse",
                          NamedCacheAdapter$ValuesResponse.get_CLASS());
    }
    
    // Accessor for the property "ObjectClass"
    private static java.lang.Class getObjectClass() {
        java.lang.Class clz = NamedCacheAdapter.objectClass;
        
        if (clz == null) {
            try {
                NamedCacheAdapter.objectClass =
                    clz = java.lang.Class.forName("java.lang.Object");
            }
            catch (java.lang.ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
        }
        return clz;
    }
    
    /**
    * Instantiate a new NamedCacheProxy.
    *
    * @param ctx                           JNDI Context
    * @param sQueueConnectionFactoryName   JNDI name of the QueueConnectionFactory
    * @param sTopicConnectionFactoryName   JNDI name of the TopicConnectionFactory
    * @param sQueueName                    JNDI name of the Queue
    * @param sTopicName                    JNDI name of the Topic
    * @param subject                       the Subject passed to the new
    *                                      NamedCacheProxy
    * @param loader                        the ClassLoader passed to the new
    *                                      NamedCacheProxy
    * @param fListen                       true if the Queue should be passed
    *                                      to the new NamedCacheProxy
    *
    * @return new NamedCacheProxy
    */
    public static NamedCacheProxy createNamedCacheProxy(
            javax.naming.InitialContext ctx, String sQueueConnectionFactoryName,
            String sTopicConnectionFactoryName,
            String sQueueName, String sTopicName,
            javax.security.auth.Subject subject,
            java.lang.ClassLoader loader, boolean fListen)
            throws javax.jms.JMSException, javax.naming.NamingException {
        // ensure the CacheServiceProxy exists
        ensureCacheServiceProxy(
                ctx, sQueueConnectionFactoryName, sTopicConnectionFactoryName,
                sQueueName, sTopicName, loader);
        
        // configure a Queue for message listening
        javax.jms.Queue queue = null;
        if (fListen) {
            queue = validateQueue(ctx, sQueueName);
        }
        
        // retrieve a connection from the ConnectionManager
        validateQueueConnectionFactory(ctx, sQueueConnectionFactoryName);
        javax.jms.QueueConnection connection = (javax.jms.QueueConnection)
            ConnectionManager.getConnection(ctx, sQueueConnectionFactoryName,
                                            ConnectionManager.CONNECTION_QUEUE);
        
        // open the NamedCacheProxy
        NamedCacheAdapter adapter = (NamedCacheAdapter)get_Instance();
        NamedCacheAdapter$NamedCacheProxy proxy = (NamedCacheAdapter$NamedCacheProxy)adapter
            ._newChild("NamedCacheProxy");
        proxy.open(connection, queue, subject, loader);

        _trace("JMS NamedCache Adapter proxy initialized. Using JMS Connection: "
               + proxy.getSessionPool().getConnection(), 3);

        return proxy;
    }
    
    /**
    * Instantiate a new NamedCacheStub that sends requests for the named
    * cache over JMS.
    *
    * @param ctx                           JNDI Context
    * @param sQueueConnectionFactoryName   JNDI name of the QueueConnectionFactory
    * @param sTopicConnectionFactoryName   JNDI name of the TopicConnectionFactory
    * @param sQueueName                    JNDI name of the Queue
    * @param sTopicName                    JNDI name of the Topic
    * @param sCacheName                    name of the NamedCache to be accessed
    * @param loader                        the ClassLoader passed to the new
    *                                      NamedCacheStub
    * @param lDefaultTimeout               the default timeout to be used with
    *                                      method calls on this NamedCacheStub
    *
    * @return new NamedCacheStub
    */
    public static NamedCacheStub createNamedCacheStub(
            javax.naming.InitialContext ctx, String sQueueConnectionFactoryName,
            String sTopicConnectionFactoryName, String sQueueName,
            String sTopicName, String sCacheName, java.lang.ClassLoader loader,
            long lDefaultTimeout)
            throws java.rmi.RemoteException, javax.jms.JMSException,
                   javax.naming.NamingException {
        // ensure the CacheServiceStub exists
        NamedCacheAdapter$CacheServiceStub stubService = (NamedCacheAdapter$CacheServiceStub)ensureCacheServiceStub(
                ctx, sQueueConnectionFactoryName, sTopicConnectionFactoryName,
                sQueueName, sTopicName, loader, lDefaultTimeout);
        
        // configure a Queue for sending messages
        javax.jms.Queue queue = validateQueue(ctx, sQueueName);
        
        // retrieve a connection from the ConnectionManager
        validateQueueConnectionFactory(ctx, sQueueConnectionFactoryName);
        javax.jms.QueueConnection connection = (javax.jms.QueueConnection)
            ConnectionManager.getConnection(ctx, sQueueConnectionFactoryName,
                                            ConnectionManager.CONNECTION_QUEUE);
        
        // open the NamedCacheStub
        NamedCacheAdapter adapter = (NamedCacheAdapter)get_Instance();
        NamedCacheAdapter$NamedCacheStub stub = (NamedCacheAdapter$NamedCacheStub)adapter
            ._newChild("NamedCacheStub");
        stub.setCacheService(stubService);
        stub.open(connection, queue, sCacheName, loader, lDefaultTimeout);
        
        _trace("JMS NamedCache Adapter initialized. Using JMS Connection: "
               + stub.getSessionPool().getConnection(), 3);
        
        return stub;
    }
    
    /**
    * Ensure the CacheServiceProxy exists.  If it does not, then create it.
    *
    * @param ctx                           JNDI Context
    * @param sQueueConnectionFactoryName   JNDI name of the QueueConnectionFactory
    * @param sTopicConnectionFactoryName   JNDI name of the TopicConnectionFactory
    * @param sQueueName                    JNDI name of the Queue
    * @param sTopicName                    JNDI name of the Topic
    * @param loader                        the ClassLoader passed to a new
    *                                      CacheServiceProxy
    *
    * @return the CacheServiceProxy for this process
    */
    public synchronized static CacheServiceProxy ensureCacheServiceProxy(
            javax.naming.InitialContext ctx,
            String sQueueConnectionFactoryName,
            String sTopicConnectionFactoryName, String sQueueName,
            String sTopicName, java.lang.ClassLoader loader)
            throws javax.jms.JMSException, javax.naming.NamingException {
        NamedCacheAdapter$CacheServiceProxy proxy = (NamedCacheAdapter$CacheServiceProxy)getCacheServiceProxy();
        if (proxy == null) {
            // validate the Queue and Topic and their ConnectionFactories
            javax.jms.Queue queue = validateQueue(ctx, sQueueName);
            javax.jms.Topic topic = validateTopic(ctx, sTopicName);
            validateQueueConnectionFactory(ctx, sQueueConnectionFactoryName);
            validateTopicConnectionFactory(ctx, sTopicConnectionFactoryName);
            
            // retrieve connections from the ConnectionManager
            javax.jms.QueueConnection queueConnection = (javax.jms.QueueConnection)
                ConnectionManager.getConnection(ctx, sQueueConnectionFactoryName,
                                                ConnectionManager.CONNECTION_QUEUE);
            javax.jms.TopicConnection topicConnection = (javax.jms.TopicConnection)
                ConnectionManager.getConnection(ctx, sTopicConnectionFactoryName,
                                                ConnectionManager.CONNECTION_TOPIC);
                            
            // open the CacheServiceProxy
            NamedCacheAdapter adapter = (NamedCacheAdapter)get_Instance();
            proxy = (NamedCacheAdapter$CacheServiceProxy)adapter._newChild("CacheServiceProxy");
            proxy.open(queueConnection, topicConnection, queue, topic, loader);
            
            setCacheServiceProxy(proxy);
        }
        return proxy;
    }
    
    /**
    * Ensure the CacheServiceStub exists.  If it does not, then create it.
    *
    * @param ctx                           JNDI Context
    * @param sQueueConnectionFactoryName   JNDI name of the QueueConnectionFactory
    * @param sTopicConnectionFactoryName   JNDI name of the TopicConnectionFactory
    * @param sQueueName                    JNDI name of the Queue
    * @param sTopicName                    JNDI name of the Topic
    * @param loader                        the ClassLoader passed to a new
    *                                      CacheServiceStub
    * @param lDefaultTimeout               the default timeout to be used with
    *                                      method calls on this CacheServiceStub
    *
    * @return the CacheServiceStub for this process
    */
    public synchronized static CacheServiceStub ensureCacheServiceStub(
            javax.naming.InitialContext ctx,
            String sQueueConnectionFactoryName,
            String sTopicConnectionFactoryName, String sQueueName,
            String sTopicName, java.lang.ClassLoader loader,
            long lDefaultTimeout)
            throws javax.jms.JMSException, javax.naming.NamingException {
        NamedCacheAdapter$CacheServiceStub stub = (NamedCacheAdapter$CacheServiceStub)getCacheServiceStub();
        if (stub == null) {
            // validate the Queue and Topic and their ConnectionFactories
            javax.jms.Queue queue = validateQueue(ctx, sQueueName);
            javax.jms.Topic topic = validateTopic(ctx, sTopicName);
            validateQueueConnectionFactory(ctx, sQueueConnectionFactoryName);
            validateTopicConnectionFactory(ctx, sTopicConnectionFactoryName);
            
            // retrieve connections from the ConnectionManager
            javax.jms.QueueConnection queueConnection = (javax.jms.QueueConnection)
                ConnectionManager.getConnection(ctx, sQueueConnectionFactoryName,
                                                ConnectionManager.CONNECTION_QUEUE);
            javax.jms.TopicConnection topicConnection = (javax.jms.TopicConnection)
                ConnectionManager.getConnection(ctx, sTopicConnectionFactoryName,
                                                ConnectionManager.CONNECTION_TOPIC);
                            
            // open the CacheServiceStub
            NamedCacheAdapter adapter = (NamedCacheAdapter)get_Instance();
            stub = (NamedCacheAdapter$CacheServiceStub)adapter._newChild("CacheServiceStub");
            stub.open(queueConnection, topicConnection, queue, topic, loader,
                      lDefaultTimeout);
            
            setCacheServiceStub(stub);
        }
        return stub;
    }
    
    // Accessor for the property "CacheServiceProxy"
    protected static CacheServiceProxy getCacheServiceProxy() {
        return __s_CacheServiceProxy;
    }
    
    // Accessor for the property "CacheServiceStub"
    protected static CacheServiceStub getCacheServiceStub() {
        return __s_CacheServiceStub;
    }
    
    // From interface: com.tangosol.coherence.Component
    // Accessor for the property "CLASS"
    public static java.lang.Class get_CLASS() {
        java.lang.Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter".replace
                                    ('/', '.'));
        }
        catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }
    
    // From interface: com.tangosol.coherence.Component
    // Accessor for the property "ChildClasses"
    protected java.util.Map get_ChildClasses() {
        return __mapChildren;
    }
    
    // From interface: com.tangosol.coherence.Component
    // Accessor for the property "Instance"
    public static com.tangosol.coherence.Component get_Instance() {
        com.tangosol.coherence.Component singleton = __singleton;
        if (singleton == null) {
            singleton = new NamedCacheAdapter();
        }
        return singleton;
    }
    
    private final com.tangosol.coherence.Component get_Module() {
        return this;
    }
    
    // Accessor for the property "CacheServiceProxy"
    protected static void setCacheServiceProxy(CacheServiceProxy proxy) {
        NamedCacheAdapter.__s_CacheServiceProxy = proxy;
    }
    
    // Accessor for the property "CacheServiceStub"
    protected static void setCacheServiceStub(CacheServiceStub stub) {
        NamedCacheAdapter.__s_CacheServiceStub = stub;
    }
    
    /**
    * Helper method to validate that the specified JNDI name resolves to a JMS
    * Queue.
    *
    * @param ctx         JNDI Context
    * @param sQueueName  JNDI name of the Queue
    *
    * @return the JMS Queue referenced by the specified JNDI name
    */
    protected static javax.jms.Queue validateQueue(
            javax.naming.InitialContext ctx, String sQueueName)
            throws javax.naming.NamingException {
        // check for a non-empty value
        if (sQueueName == null || sQueueName.length() == 0) {
            throw new IllegalArgumentException("A valid JMS Queue JNDI name must be"
                                               + " supplied.");
        }
        
        // check for a type match
        Object obj = JndiUtil.lookup(ctx, sQueueName,
                              NamedCacheAdapter.getObjectClass()
                              /* java.lang.Object */);
        if (!(obj instanceof javax.jms.Queue)) {
            throw new IllegalArgumentException("The JNDI name '"
                                               + sQueueName
                                               + "' does not resolve to a JMS"
                                               + " Queue.");
        }
        
        return (javax.jms.Queue)obj;
    }
    
    /**
    * Helper method to validate that the specified JNDI name resolves to a JMS
    * QueueConnectionFactory.
    *
    * @param ctx               JNDI Context
    * @param sQueueConnectionFactoryName   JNDI name of the ConnectionFactory to
    *                                      be used
    *
    * @return the JMS QueueConnectionFactory referenced by the specified JNDI name
    */
    protected static javax.jms.QueueConnectionFactory validateQueueConnectionFactory(
            javax.naming.InitialContext ctx,
            String sQueueConnectionFactoryName)
            throws javax.naming.NamingException {
        // check for a non-empty value
        if (sQueueConnectionFactoryName == null
            || sQueueConnectionFactoryName.length() == 0) {
            throw new IllegalArgumentException("A valid JMS QueueConnectionFactory"
                                               + " JNDI name must be supplied.");
        }
        
        // check for a type match
        Object obj = JndiUtil.lookup(ctx, sQueueConnectionFactoryName,
                              NamedCacheAdapter.getObjectClass()
                              /* java.lang.Object */);
        if (!(obj instanceof javax.jms.QueueConnectionFactory)) {
            throw new IllegalArgumentException("The JNDI name '"
                                               + sQueueConnectionFactoryName
                                               + "' does not resolve to a JMS"
                                               + " QueueConnectionFactory.");
        }
        
        return (javax.jms.QueueConnectionFactory)obj;
    }
    
    /**
    * Helper method to validate that the specified JNDI name resolves to a JMS
    * Topic.
    *
    * @param ctx         JNDI Context
    * @param sTopicName  JNDI name of the Topic
    *
    * @return the JMS Topic referenced by the specified JNDI name
    */
    protected static javax.jms.Topic validateTopic(javax.naming.InitialContext ctx,
            String sTopicName) throws javax.naming.NamingException {
        // check for a non-empty value
        if (sTopicName == null || sTopicName.length() == 0) {
            throw new IllegalArgumentException("A valid JMS Topic JNDI name must be"
                                               + " supplied.");
        }
        
        // check for a type match
        Object obj = JndiUtil.lookup(ctx, sTopicName,
                              NamedCacheAdapter.getObjectClass()
                              /* java.lang.Object */);
        if (!(obj instanceof javax.jms.Topic)) {
            throw new IllegalArgumentException("The JNDI name '"
                                               + sTopicName
                                               + "' does not resolve to a JMS"
                                               + " Topic.");
        }
        
        return (javax.jms.Topic)obj;
    }
    
    /**
    * Helper method to validate that the specified JNDI name resolves to a JMS
    * TopicConnectionFactory.
    *
    * @param ctx               JNDI Context
    * @param sTopicConnectionFactoryName   JNDI name of the ConnectionFactory to
    *                                      be used
    *
    * @return the JMS TopicConnectionFactory referenced by the specified JNDI name
    */
    protected static javax.jms.TopicConnectionFactory validateTopicConnectionFactory(
            javax.naming.InitialContext ctx,
            String sTopicConnectionFactoryName)
            throws javax.naming.NamingException {
        // check for a non-empty value
        if (sTopicConnectionFactoryName == null
            || sTopicConnectionFactoryName.length() == 0) {
            throw new IllegalArgumentException("A valid JMS TopicConnectionFactory"
                                               + " JNDI name must be supplied.");
        }
        
        // check for a type match
        Object obj = JndiUtil.lookup(ctx, sTopicConnectionFactoryName,
                              NamedCacheAdapter.getObjectClass()
                              /* java.lang.Object */);
        if (!(obj instanceof javax.jms.TopicConnectionFactory)) {
            throw new IllegalArgumentException("The JNDI name '"
                                               + sTopicConnectionFactoryName
                                               + "' does not resolve to a JMS"
                                               + " TopicConnectionFactory.");
        }
        
        return (javax.jms.TopicConnectionFactory)obj;
    }
}
