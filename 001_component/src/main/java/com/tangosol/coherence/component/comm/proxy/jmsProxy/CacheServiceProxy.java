package com.tangosol.coherence.component.comm.proxy.jmsProxy;

/**
 * Adds a topic Sender pool and a cluster MemberListener to JmsProxy. Member events are dispatched
 * only on the oldest member of the JMS cache service, so one member forwards each event.
 */
public abstract class CacheServiceProxy
    extends com.tangosol.coherence.component.comm.proxy.JmsProxy
    implements com.tangosol.net.MemberListener, javax.jms.ExceptionListener
{
    /**
    * String constant indicating the name of the replicated cache
    * service used by the JMS proxies.
    */
    public static final String CACHE_SERVICE_NAME = "JmsCacheService";
    
    private javax.jms.Destination destinationOut;
    
    private com.tangosol.util.UID memberUid;
    
    private com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool senderPool;
    
    public CacheServiceProxy(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        }
    
    /**
    * Prepare the component for configuration
    */
    protected void __initPrivate()
        {
        
        super.__initPrivate();
        }
    
    // Declared at the super level
    /**
    * Closes this CacheServiceProxy; calling this method for a closed
    * CacheServiceProxy has no effect.
    */
    public synchronized void close()
        {
        if (isOpen())
            {
            // unregister as a CacheService MemberListener
            getJmsCacheService().removeMemberListener(this);
            
            // unregister as an ExceptionListener
            try
                {
                // Both listeners are detached before any pool is closed. A JMSException while
                // clearing the ExceptionListener is ignored so cleanup continues.
                getSenderPool().getConnection().setExceptionListener(null);
                }
            catch (javax.jms.JMSException e) 
                {
                // we're dead anyhow; just close the parent
                }
            getSenderPool().close();
            // This must come last. JmsProxy.close() does nothing unless isOpen() is still true, so
            // clearing the flag earlier would leave the Receiver and Responder pool open.
            super.close();
            
            if (isDebug())
                {
                _trace("CacheServiceProxy.close()");
                }
            }
        }
    
    /**
    * Dispatches a MemberEvent of the JMS cache service; no-op by
    * default.
    */
    protected void dispatch(com.tangosol.net.MemberEvent evt)
        {
        }
    
    // Accessor for the property "DestinationOut"
    /**
    * Getter for property DestinationOut.<p>
    * The outgoing Destination of the CacheServiceProxy.
    * 
    * @see #setDestinationOut
    */
    public javax.jms.Destination getDestinationOut()
        {
        return destinationOut;
        }
    
    // Accessor for the property "JmsCacheService"
    /**
    * Getter for property JmsCacheService.<p>
    * Return the replicated CacheService used by the JMS proxies.
    */
    public static com.tangosol.net.CacheService getJmsCacheService()
        {
        // The service is looked up by name on every call; it is not cached in this class.
        return com.tangosol.net.CacheFactory.getReplicatedCacheService(CACHE_SERVICE_NAME);
        }
    
    // Accessor for the property "MemberUid"
    /**
    * Getter for property MemberUid.<p>
    * The UID of the local Member, used to determine whether this
    * CacheServiceProxy is the publisher of events.
    * 
    * @see #setMemberUid
    */
    public com.tangosol.util.UID getMemberUid()
        {
        return memberUid;
        }
    
    // Accessor for the property "SenderPool"
    /**
    * Getter for property SenderPool.<p>
    * The SessionPool used to obtain Sender Sessions for the
    * CacheServiceProxy.send() method.
    * 
    * @see #setSenderPool
    */
    public com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool getSenderPool()
        {
        return senderPool;
        }
    
    /**
    * Returns the Class of this component.
    */
    public static java.lang.Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/comm/proxy/jmsProxy/CacheServiceProxy".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }
    
    /**
    * Returns the module component, which is this component.
    */
    private final com.tangosol.coherence.Component get_Module()
        {
        return this;
        }
    
    /**
    * @return true iff the local Member is the oldest Member of the JMS
    *         cache service
    */
    protected boolean isPublisher()
        {
        // in order to prevent a NPE, we have to ensure that the local
        // Member's UID is known in the cluster, which in turn requires
        // that the cluster be running
        com.tangosol.util.UID uidMb = getMemberUid();
        // Before open() the UID is null, and while the cluster is not running the oldest member
        // cannot be asked for. In both cases this member is not the publisher.
        if (uidMb != null && com.tangosol.net.CacheFactory.getCluster().isRunning())
            {
            com.tangosol.net.Member mbSenior = getJmsCacheService().getInfo().getOldestMember();
            // Base.equals compares the two UIDs, so being the publisher means the local member is
            // currently the oldest.
            return com.tangosol.util.Base.equals(mbSenior.getUid(), uidMb);
            }
        
        return false;
        }
    
    /**
    * Specified by MemberListener interface.
    * 
    * Method is invoked by cluster when a Member is added.
    * 
    * @param evt  MemberEvent
    */
    public void memberJoined(com.tangosol.net.MemberEvent evt)
        {
        // Only the publisher dispatches. The other members receive the same event and drop it.
        if (isPublisher())
            {
            dispatch(evt);
            }
        }
    
    /**
    * Method is invoked by cluster when a Member is leaving.
    * Specified by MemberListener interface.
    * 
    * @param evt  MemberEvent
    */
    public void memberLeaving(com.tangosol.net.MemberEvent evt)
        {
        if (isPublisher())
            {
            dispatch(evt);
            }
        }
    
    /**
    * Method is invoked by cluster when a Member has left.
    * Specified by MemberListener interface.
    * 
    * @param evt  MemberEvent
    */
    public void memberLeft(com.tangosol.net.MemberEvent evt)
        {
        if (isPublisher())
            {
            dispatch(evt);
            }
        }
    
    /**
     * A dropped connection is only traced at level 1. The proxy stays open, and later send() calls
     * fail with a WrapperException.
     */
    public void onException(javax.jms.JMSException ex)
        {
        // report the dropped connection
        _trace("The JMS Connection '" + getSenderPool().getConnection() +
            "' has been dropped. JMS Adapter operations that utilize JMS resources will now fail.",
            1);
        }
    
    /**
    * Opens this CacheServiceProxy using the given connections and
    * destinations.
    * 
    */
    public synchronized void open(javax.jms.QueueConnection queueConnection, javax.jms.TopicConnection topicConnection, javax.jms.Queue in, javax.jms.Topic out, ClassLoader loader)
        throws javax.jms.JMSException
        {
        // Topic connection and out are required here. The queue connection is also required, since
        // JmsProxy.open asserts it is non-null, but the incoming queue may be null.
        _assert(topicConnection != null);
        _assert(out != null);
        
        if (!isOpen())
            {
            // Receiver and Responder sessions use the queue connection; Sender sessions below use
            // the topic connection. Both use the "CacheService" filter.
            open(queueConnection, in, loader, "CacheService");
            
            com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool senders = com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool.createSessionPool(topicConnection, out,
                com.tangosol.coherence.component.comm.util.jmsUtil.SessionFactory.SESSION_SENDER, "CacheService");
            
            setDestinationOut(out);
            // ensureCluster() is called so the local member's UID exists. The UID is captured once
            // and then used by isPublisher().
            setMemberUid(com.tangosol.net.CacheFactory.ensureCluster().getLocalMember().getUid());
            // The Sender pool is stored before either listener is registered, because onException
            // and close() read it through getSenderPool().
            setSenderPool(senders);
            
            // register as a CacheService MemberListener
            getJmsCacheService().addMemberListener(this);
            
            // register as an ExceptionListener
            topicConnection.setExceptionListener(this);
            
            if (isDebug())
                {
                _trace("CacheServiceProxy.open()");
                }
            }
        }
    
    /**
    * Send the Message to the specified Destination.
    * 
    * @param destPublish  the Destination to send the Message to
    * @param message      the Message to send
    */
    public void send(javax.jms.Destination destPublish, com.tangosol.coherence.component.comm.Message message)
        {
        // verify that it's open
        assertOpen();
        
        // to reuse JMS Sessions as much as possible, we pool them, which 
        // means that it is most practical to reserve a Session from the
        // pool on a "just-in-time" basis
        _assert(message  instanceof com.tangosol.coherence.component.comm.message.JmsMessage);
        com.tangosol.coherence.component.comm.message.JmsMessage
                jmsMessage  = (com.tangosol.coherence.component.comm.message.JmsMessage) message;
        
        com.tangosol.coherence.component.comm.util.jmsUtil.session.Sender session = null;
        // keep a local reference so the Session is released to the
        // same pool it was reserved from
        com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool pool = getSenderPool();
        try
            {
            // reserve a JMS Session to perform the send() operation
            session = (com.tangosol.coherence.component.comm.util.jmsUtil.session.Sender) pool.reserve();
            // The message is bound to the reserved Sender before write(), so it is written within
            // that Session.
            jmsMessage.setSession(session);
            jmsMessage.write();
            session.send(destPublish, jmsMessage.getMessage());
            
            // Unlike JmsProxy.send(), this trace is not suppressed for verbose messages.
            if (isDebug())
                {
                _trace("CacheServiceProxy sent message: " + message);
                }
            }
        catch (javax.jms.JMSException e)
            {
            // A JMSException becomes an unchecked WrapperException, and the Session goes back to
            // its pool in the finally block.
            throw new com.tangosol.util.WrapperException(e,
                "Caught JMS exception during send.");
            }
        finally
            {
            // release the JMS Session
            pool.release(session);
            }
        }
    
    // Accessor for the property "DestinationOut"
    /**
    * Setter for property DestinationOut.<p>
    * The outgoing Destination of the CacheServiceProxy.
    * 
    * @see #getDestinationOut
    */
    public void setDestinationOut(javax.jms.Destination destination)
        {
        destinationOut = destination;
        }
    
    // Accessor for the property "MemberUid"
    /**
    * Setter for property MemberUid.<p>
    * The UID of the local Member, used to determine whether this
    * CacheServiceProxy is the publisher of events.
    * 
    * @see #getMemberUid
    */
    protected void setMemberUid(com.tangosol.util.UID uidMb)
        {
        this.memberUid = uidMb;
        }
    
    // Accessor for the property "SenderPool"
    /**
    * Setter for property SenderPool.<p>
    * The SessionPool used to obtain Sender Sessions for the
    * CacheServiceProxy.send() method.
    * 
    * @see #getSenderPool
    */
    protected void setSenderPool(com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool senderPool)
        {
        this.senderPool = senderPool;
        }
}
