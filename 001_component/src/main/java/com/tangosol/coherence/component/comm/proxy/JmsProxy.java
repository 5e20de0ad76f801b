package com.tangosol.coherence.component.comm.proxy;

import com.tangosol.coherence.component.comm.adapter.JmsAdapter;

/**
 * Abstract proxy that receives JMS Messages as a MessageListener and answers or sends through
 * pooled Sessions. Open and close are synchronized and each runs only once per state change, so
 * repeated calls are no-ops.
 */
public abstract class JmsProxy
    extends com.tangosol.coherence.component.comm.Proxy
    implements javax.jms.MessageListener
{
    private ClassLoader classLoader;
    
    private javax.jms.Destination destinationIn;
    
    private boolean opened;
    
    private com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver receiver;
    
    private com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool sessionPool;
    
    private static boolean debug;
    
    static
        {
        // state initialization: static
        _initStatic();
        }
    
    public JmsProxy(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
    
    // ---- initialization ----
    
    /**
    * State initialization for static readonly properties.
    */
    private static void _initStatic$Default()
        {
        }
    
    // Access or initialize state
    protected static void _initStatic()
        {
        // Debug is true if either system property is "true". It is read once when the class loads,
        // so setting the property later has no effect.
        _initStatic$Default();
        // state initialization: static property debug
        setDebug(java.lang.Boolean.getBoolean("tangosol.coherence.jms.debug") ||
            java.lang.Boolean.getBoolean("tangosol.coherence.jms.debug.proxy"));
        }
    
    // Declared at the super level
    /**
    * Asserts that the JmsProxy is open; throws IllegalStateException
    * otherwise.
    */
    protected void assertOpen()
        throws java.lang.IllegalStateException
        {
        
        if (!isOpen())
            {
            throw new java.lang.IllegalStateException("An illegal operation was " + 
                "attempted on a closed JmsProxy.");
            }
        }
    
    // Declared at the super level
    /**
    * Closes this JmsProxy; calling this method for a closed JmsProxy
    * has no effect.
    */
    public synchronized void close()
        {
        // A second close, including the one from finalize(), skips all cleanup because the proxy
        // is no longer open.
        if (isOpen())
            {
            com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver receiver = getReceiver();
            if (receiver != null)
                {
                try
                    {
                    // Detach the listener before closing the Receiver so no further onMessage
                    // calls are started. A JMSException here is ignored because the Receiver is
                    // closed right after.
                    receiver.setMessageListener(null);
                    }
                catch (javax.jms.JMSException e) 
                    {
                    // we're dead anyhow; just close the Receiver
                    }
                com.tangosol.coherence.component.comm.util.JmsUtil.close(receiver);
                }
            // The open flag is cleared only after the pool is closed, so respond() or send()
            // running concurrently can still pass assertOpen and then reserve from a closing pool.
            getSessionPool().close();
            setClassLoader(null);
            setOpen(false);
            }
        }
    
    // Declared at the super level
    /**
    * Called to finalize an object before it gets garbage collected;
    * closes this JmsProxy.
    */
    protected void finalize()
        throws java.lang.Throwable
        {
        // close() is synchronized and idempotent, so it is harmless here if the proxy was already
        // closed.
        close();
        super.finalize();
        }
    
    /**
    * Getter for property ClassLoader.<p>
    * The ClassLoader to use with this JmsProxy.
    * 
    * @see #setClassLoader
    */
    public ClassLoader getClassLoader()
        {
        return classLoader;
        }
    
    // Declared at the super level
    /**
    * Returns a user-friendly description of this JmsProxy.
    */
    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer(super.getDescription());
        sb.append(", ClassLoader=");
        sb.append(getClassLoader());
        sb.append(", Open=");
        sb.append(isOpen());
        sb.append(", Input=");
        sb.append(getDestinationIn());
        sb.append(", Receiver=");
        sb.append(getReceiver());
        sb.append(", SessionPool=");
        sb.append(getSessionPool());
        return sb.toString();
        }
    
    // Accessor for the property "DestinationIn"
    /**
    * Getter for property DestinationIn.<p>
    * The incoming Destination of the JmsProxy.
    * 
    * @see #setDestinationIn
    */
    public javax.jms.Destination getDestinationIn()
        {
        return destinationIn;
        }
    
    // Accessor for the property "Receiver"
    /**
    * Getter for property Receiver.<p>
    * The Receiver associated with the JmsProxy.
    * 
    * @see #setReceiver
    */
    public com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver getReceiver()
        {
        return receiver;
        }
    
    // Accessor for the property "SessionPool"
    /**
    * Getter for property SessionPool.<p>
    * The SessionPool used to obtain Sessions for the
    * JmsProxy.respond() and JmsProxy.send() methods.
    * 
    * @see #setSessionPool
    */
    public com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool getSessionPool()
        {
        return sessionPool;
        }
    
    /**
    * Returns the Class of this component.
    */
    public static java.lang.Class get_CLASS()
        {
        try
            {
            // The slash form is converted to
            // "com.tangosol.coherence.component.comm.proxy.JmsProxy". A missing class becomes an
            // Error, not a checked exception.
            return Class.forName("com/tangosol/coherence/component/comm/proxy/JmsProxy".replace('/', '.'));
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
    * Getter for property Debug.<p>
    * Should debug mode be enabled.
    */
    public static boolean isDebug()
        {
        return debug;
        }
    
    // Declared at the super level
    /**
    * @return true iff the JmsProxy is open
    */
    public boolean isOpen()
        {
        return opened;
        }
    
    /**
    * Specified by javax.jms.MessageListener interface.
    * 
    * Passes an incoming JMS Message to the JmsAdapter; this method is
    * passed to JMS via a javax.jms.MessageListener, and executes on a
    * thread owned by JMS.
    * 
    */
    public void onMessage(javax.jms.Message msg)
        {
        // verify that it's open
        assertOpen();
        
        // The open check above is outside this try, so a message that arrives after close throws
        // IllegalStateException to the JMS thread. Any other Exception from reading, processing or
        // responding is only traced, and no reply is sent.
        try 
            {
            // get the JmsAdapter that processes the JmsMessages 
            // for this Connector
            JmsAdapter                                  adapter    = (JmsAdapter) getAdapter();
            com.tangosol.coherence.component.comm.message.JmsMessage
                                    message    = adapter.instantiateMessage(msg);
            // Both are set before read() so the message already carries this proxy's loader and
            // receiver while it is read.
            message.setClassLoader(this.getClassLoader());
            message.setReceiver(this);
            // read the message (once identified)
            message.read();
            
            // traceLog the message
            if (isDebug() && !message.isVerbose())
                {
                // Trace only in debug mode and only for messages that are not verbose.
                _trace("\n" + com.tangosol.util.ClassHelper.getSimpleName(this.getClass()) + " received request: " + message);
                }
            
            // process the request
            com.tangosol.coherence.component.comm.message.JmsMessage
                    messageResp    = processRequest(message);
            // A null result from processRequest means the request gets no reply.
            if (messageResp != null)
                {
                respond(message, messageResp);
                }
            }
        catch (Exception e)
            {
            _trace(e);
            }
        }
    
    /**
    * Opens the JmsProxy on the given Connection, with the
    * caller-specified ClassLoader, accepting Messages only for the
    * given filter.
    * 
    */
    protected synchronized void open(javax.jms.Connection connection, javax.jms.Destination in, ClassLoader loader, String sFilter)
        throws javax.jms.JMSException
        {
        // A connection is required. The incoming Destination may be null, in which case no
        // Receiver is created.
        _assert(connection != null);
        
        if (!isOpen())
            {
            if (loader == null)
                {
                // With no loader given, fall back to the context ClassLoader. This means
                // getClassLoader() is non-null while open.
                loader = com.tangosol.util.Base.getContextClassLoader(this);
                }
            
            com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver receiver = null;
            
            // JmsProxy is primarily responsible for receiving messages, so 
            // if we have a destination to use (i.e. incoming), set it up to
            // receive responses
            if (in != null)
                {
                // The Receiver is filtered by sFilter. The Responder pool below uses the same
                // filter but has no Destination, so callers supply one per send.
                receiver = (com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver) com.tangosol.coherence.component.comm.util.jmsUtil.SessionFactory.createSession(connection, in,
                        com.tangosol.coherence.component.comm.util.jmsUtil.SessionFactory.SESSION_RECEIVER, sFilter);
                }
            
            // create a session pool to handle reserving JMS Sessions
            // for JmsProxy.respond() and JmsProxy.send() operations only
            com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool sessionPool = com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool.createSessionPool(connection, null,
                com.tangosol.coherence.component.comm.util.jmsUtil.SessionFactory.SESSION_RESPONDER, sFilter);
            
            // All state is stored before the open flag is set, and the flag is set before the
            // listener is registered. Reordering these would let onMessage run with missing fields
            // or fail assertOpen.
            setClassLoader(loader);
            setDestinationIn(in);
            setReceiver(receiver);
            setSessionPool(sessionPool);
            setOpen(true);
            
            // register the JmsProxy to listen to incoming Messages only once 
            // it has been truly opened
            if (receiver != null)
                {
                // Registration comes last so the first delivered message finds the proxy fully
                // open.
                receiver.setMessageListener(this);
                }
            }
        }
    
    /**
    * Process the specified JmsMessage and return the JmsMessage to send
    * back in response.
    * 
    * @param request     the Message to process
    */
    protected com.tangosol.coherence.component.comm.message.JmsMessage processRequest(com.tangosol.coherence.component.comm.message.JmsMessage request)
        throws javax.jms.JMSException
        {
        // check to see whether this is a redelivery, in which case only
        // idempotent messages can be processed
        if (request.getMessage().getJMSRedelivered() && !request.isIdempotent())
            {
            // A redelivered message might already have been processed. Only idempotent requests
            // may run again; others raise an error, which onMessage traces.
            throw new javax.jms.JMSException("A non-idempotent JMS Message was redelivered.");
            }
        else
            {
            // do the actual work
            return (com.tangosol.coherence.component.comm.message.JmsMessage) request.onReceived();
            }
        }
    
    /**
    * Releases a specified Session that was previously reserved.
    */
    protected void releaseSession(javax.jms.Session jmsSession)
        {
        // Sessions must go back to the same pool they came from. respond() and send() also call
        // this with null when reserve() failed.
        getSessionPool().release(jmsSession);
        }
    
    /**
    * Reserves a Responder Session; the caller must release the Session.
    */
    protected javax.jms.Session reserveSession()
        throws javax.jms.JMSException
        {
        // Sessions come from the pool created with SESSION_RESPONDER, which is why respond() and
        // send() cast the result to Responder.
        return getSessionPool().reserve();
        }
    
    // Declared at the super level
    /**
    * Sends the Message argument as a reply to the RequestMessage.
    * 
    * @param request  the RequestMessage
    * @param response  the Message to send
    */
    public void respond(com.tangosol.coherence.component.comm.Message request, com.tangosol.coherence.component.comm.Message response)
        {
        // verify that it's open
        assertOpen();
        
        // to reuse JMS Sessions as much as possible, we pool them, which 
        // means that it is most practical to reserve a Session from the
        // pool on a "just-in-time" basis
        _assert(request  instanceof com.tangosol.coherence.component.comm.message.JmsMessage);
        _assert(response instanceof com.tangosol.coherence.component.comm.message.JmsMessage);
        com.tangosol.coherence.component.comm.message.JmsMessage
                jmsRequest  = (com.tangosol.coherence.component.comm.message.JmsMessage) request,
                jmsResponse = (com.tangosol.coherence.component.comm.message.JmsMessage) response;
        
        // Stays null if reserve() throws. The finally block still calls releaseSession with null.
        com.tangosol.coherence.component.comm.util.jmsUtil.session.Responder responder = null;
        try
            {
            // reserve a JMS Session to perform the respond() operation
            responder = (com.tangosol.coherence.component.comm.util.jmsUtil.session.Responder) this.reserveSession();
            // The response is bound to the reserved Session before write(), so it is written
            // within that Session.
            jmsResponse.setSession(responder);
            jmsResponse.write();
            
            // send the response for the request
            responder.respond(jmsRequest.getMessage(), jmsResponse.getMessage());
            
            // traceLog the message
            if (isDebug() && !jmsResponse.isVerbose())
                {
                _trace("\n" + com.tangosol.util.ClassHelper.getSimpleName(this.getClass()) + " sent response: " + jmsResponse);
                }
            }
        catch (javax.jms.JMSException e)
            {
            // A JMSException becomes an unchecked WrapperException. The Session is still released
            // by the finally block.
            throw new com.tangosol.util.WrapperException(e,
                "Caught JMS exception during respond.");
            }
        finally
            {
            // release the JMS Session
            releaseSession(responder);
            }
        }
    
    /**
    * Send the Message to the specified Destination.
    * 
    * @param destination  the Destination to send the Message to
    * @param message      the Message to send
    */
    public void send(javax.jms.Destination destination, com.tangosol.coherence.component.comm.Message message)
        {
        // verify that it's open
        assertOpen();
        
        // to reuse JMS Sessions as much as possible, we pool them, which 
        // means that it is most practical to reserve a Session from the
        // pool on a "just-in-time" basis
        _assert(message  instanceof com.tangosol.coherence.component.comm.message.JmsMessage);
        com.tangosol.coherence.component.comm.message.JmsMessage
                jmsMessage  = (com.tangosol.coherence.component.comm.message.JmsMessage) message;
        
        com.tangosol.coherence.component.comm.util.jmsUtil.session.Responder responder = null;
        try
            {
            // reserve a JMS Session to perform the send() operation
            responder = (com.tangosol.coherence.component.comm.util.jmsUtil.session.Responder) this.reserveSession();
            jmsMessage.setSession(responder);
            jmsMessage.write();
            
            // Unlike respond(), this sends to the caller-given Destination rather than replying to
            // a request.
            responder.send(destination, jmsMessage.getMessage());
            
            // traceLog the message
            if (isDebug() && !jmsMessage.isVerbose())
                {
                _trace("\n" + com.tangosol.util.ClassHelper.getSimpleName(this.getClass()) + " sent message: " + jmsMessage);
                }
            }
        catch (javax.jms.JMSException e)
            {
            throw new com.tangosol.util.WrapperException(e,
                "Caught JMS exception during send.");
            }
        finally
            {
            // release the JMS Session
            releaseSession(responder);
            }
        }
    
    // Accessor for the property "ClassLoader"
    /**
    * Setter for property ClassLoader.<p>
    * The ClassLoader to use with this JmsProxy.
    * 
    * @see #getClassLoader
    */
    protected void setClassLoader(ClassLoader loaderClass)
        {
        this.classLoader = loaderClass;
        }
    
    // Accessor for the property "Debug"
    /**
    * Setter for property Debug.<p>
    * Should debug mode be enabled.
    */
    private static void setDebug(boolean fDebug)
        {
        debug = fDebug;
        }
    
    // Accessor for the property "DestinationIn"
    /**
    * Setter for property DestinationIn.<p>
    * The incoming Destination of the JmsProxy.
    * 
    * @see #getDestinationIn
    */
    protected void setDestinationIn(javax.jms.Destination destinationIn)
        {
        this.destinationIn = destinationIn;
        }
    
    // Declared at the super level
    /**
    * @param fOpen  true to mark the JmsProxy open, false otherwise
    */
    protected void setOpen(boolean fOpen)
        {
        this.opened = fOpen;
        }
    
    // Accessor for the property "Receiver"
    /**
    * Setter for property Receiver.<p>
    * The Receiver associated with the JmsProxy.
    * 
    * @see #getReceiver
    */
    protected void setReceiver(com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver receiver)
        {
        this.receiver = receiver;
        }
    
    // Accessor for the property "SessionPool"
    /**
    * Setter for property SessionPool.<p>
    * The SessionPool used to obtain Sessions for the
    * JmsProxy.respond() and JmsProxy.send() methods.
    * 
    * @see #getSessionPool
    */
    protected void setSessionPool(com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool sessionPool)
        {
        this.sessionPool = sessionPool;
        }
    }
