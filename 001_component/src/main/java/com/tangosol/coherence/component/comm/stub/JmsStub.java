package com.tangosol.coherence.component.comm.stub;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.adapter.JmsAdapter;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.util.JmsUtil;
import com.tangosol.coherence.component.comm.util.jmsUtil.session.Requestor;
import com.tangosol.util.Base;
import com.tangosol.util.ClassHelper;
import com.tangosol.util.WrapperException;

import java.io.InterruptedIOException;

import javax.jms.JMSException;

/**
 * Client-side stub that sends Messages over JMS and waits for replies on a private inbound
 * destination, using a pool of requestor sessions. It must be opened before send() or request(),
 * and it may be closed and opened again.
 */
public abstract class JmsStub
        extends com.tangosol.coherence.component.comm.Stub {

    // ---- Fields declarations ----

    /**
     * Property ClassLoader
     *
     * The ClassLoader used to
     * deserialize standard Java deserialized objects in received Message
     * objects.
     */
    private ClassLoader __m_ClassLoader;
    
    /**
     * Property DestinationIn
     *
     * The destination from which Java serialized responses are received. This
     * must be set during the open() operation.
     */
    private javax.jms.Destination __m_DestinationIn;
    
    /**
     * Property DestinationOut
     *
     * The destination to which Java serialized messages are sent.
     */
    private javax.jms.Destination __m_DestinationOut;
    
    /**
     * Property Open
     *
     * Determines whether or not the JmsStub is open.
     */
    private boolean __m_Open;
    
    /**
     * Property SessionPool
     *
     * The pool of JMS Sessions for this Stub.
     */
    private com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool __m_SessionPool;
    
    /**
     * Property Timeout
     *
     * The default timeout in milliseconds for request() operations.
     */
    private long __m_Timeout;
    
    static
        {
        _initStatic();
        }
    
    // Default constructor
    public JmsStub(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // fInit is not passed on; super is always given false.
        super(sName, compParent, false);
        }

    //++ getter for static property _CLASS
    /**
     * Getter for property _CLASS.<p>
    * Property with auto-generated accessor that returns the Class object for
    * a given component.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/JmsStub".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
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

    
    // Accessor for the property "ClassLoader"
    /**
     * Setter for property ClassLoader.<p>
    * The ClassLoader used to deserialize standard Java deserialized objects
     * in received Message objects.
     */
    protected void setClassLoader(ClassLoader loader)
        {
        __m_ClassLoader = loader;
        }
    
    // Accessor for the property "DestinationIn"
    /**
     * Setter for property DestinationIn.<p>
    * The destination from which Java serialized responses are received. This
     * must be set during the open() operation.
     */
    protected void setDestinationIn(javax.jms.Destination destination)
        {
        __m_DestinationIn = destination;
        }
    
    // Accessor for the property "DestinationOut"
    /**
     * Setter for property DestinationOut.<p>
    * The destination to which Java serialized messages are sent.
     */
    protected void setDestinationOut(javax.jms.Destination destination)
        {
        __m_DestinationOut = destination;
        }
    
    // Accessor for the property "Open"
    /**
     * Setter for property Open.<p>
    * Determines whether or not the JmsStub is open.
     */
    protected void setOpen(boolean fOpen)
        {
        __m_Open = fOpen;
        }
    
    // Accessor for the property "SessionPool"
    /**
     * Setter for property SessionPool.<p>
    * The pool of JMS Sessions for this Stub.
     */
    protected void setSessionPool(com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool pool)
        {
        __m_SessionPool = pool;
        }
    
    // Accessor for the property "Timeout"
    /**
     * Setter for property Timeout.<p>
    * The default timeout in milliseconds for request() operations.
     */
    protected void setTimeout(long cTimeout)
        {
        __m_Timeout = cTimeout;
        }
    
    // ---- Access to static property ----
    
    // Accessor for the property "Debug"
    /**
     * Setter for property Debug.<p>
    * Determines whether trace messages for the messages sent and received by
     * this Stub's send() method are logged.
     */
    private static void setDebug(boolean fDebug)
        {
        __s_Debug = fDebug;
        }

    // ---- methods ----

    // Declared at the super level
    /**
     * Initialize the private properties of this object.
     */
    protected void __initPrivate()
        {
        
        super.__initPrivate();
        }
    
    private static void _initStatic$Default()
        {
        }
    
    protected static void _initStatic()
        {
        // initialize the default static property values
        _initStatic$Default();
        
        // Debug is on if either system property is "true", case ignored. The flag is static, so it
        // applies to every stub.
        setDebug(Boolean.getBoolean("tangosol.coherence.jms.debug")
                 || Boolean.getBoolean("tangosol.coherence.jms.debug.stub"));
        }
    
    // Accessor for the property "Debug"
    /**
     * Getter for property Debug.<p>
    * Determines whether trace messages for the messages sent and received by
     * this Stub's send() method are logged.
     */
    public static boolean isDebug()
        {
        return __s_Debug;
        }
    
    /**
     * Assert that the stub is open, or illegal state.
     * 
     * @throws IllegalStateException  if the stub is not opened
     */
    protected void assertOpen()
            throws IllegalStateException
        {
        // Every send path checks this first.
        if (!isOpen())
            {
            throw new IllegalStateException("An illegal operation was "
                + "attempted on a closed JmsStub.");
            }
        }
    
    /**
     * Cause the Stub to cease spawning Sessions and release object resources
     * completely. Once closed, the Stub may be re-opened and used. Note: this
     * method is <b>synchronized</b> on the Stub.
     */
    public synchronized void close()
        {
        // Closing an already closed stub does nothing. DestinationOut, SessionPool and Timeout
        // keep their old values until the next open() replaces them.
        if (isOpen())
            {
            // shutdown the SessionPool
            getSessionPool().close();
            
            // delete the temporary destination on which Java serialized response
            // objects are received
            JmsUtil.delete(getDestinationIn());
            
            // Drops the reference so the loader is not held by a closed stub.
            setClassLoader(null);
            
            setOpen(false);
            }
        }
    
    // Declared at the super level
    protected void finalize()
            throws Throwable
        {
        // A stub that becomes unreachable while still open has its pool shut down and its inbound
        // destination deleted here.
        close();
        
        super.finalize();
        }
    
    /**
     * Getter for property ClassLoader.<p>
    * The ClassLoader used to deserialize standard Java deserialized objects
     * in received Message objects.
     */
    public ClassLoader getClassLoader()
        {
        return __m_ClassLoader;
        }
    
    // Declared at the super level
    /**
     * Return a human-readable description of this Component.
     * 
     * @return a String representation of this Component
     */
    protected String getDescription()
        {
        // Lists the stub's state for tracing. Destinations and the pool may be null before the
        // first open().
        StringBuffer sb = new StringBuffer(super.getDescription());
        
        sb.append(", ClassLoader=")
          .append(getClassLoader())
          .append(", Open=")
          .append(isOpen())
          .append(", Input=")
          .append(getDestinationIn())
          .append(", Output=")
          .append(getDestinationOut())
          .append(", SessionPool=")
          .append(getSessionPool())
          .append(", Timeout=")
          .append(getTimeout());
        
        return sb.toString();
        }
    
    /**
     * Getter for property DestinationIn.<p>
    * The destination from which Java serialized responses are received. This
     * must be set during the open() operation.
     */
    public javax.jms.Destination getDestinationIn()
        {
        return __m_DestinationIn;
        }
    
    /**
     * Getter for property DestinationOut.<p>
    * The destination to which Java serialized messages are sent.
     */
    public javax.jms.Destination getDestinationOut()
        {
        return __m_DestinationOut;
        }
    
    /**
     * Getter for property SessionPool.<p>
    * The pool of JMS Sessions for this Stub.
     */
    public com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool getSessionPool()
        {
        return __m_SessionPool;
        }
    
    /**
     * Getter for property Timeout.<p>
    * The default timeout in milliseconds for request() operations.
     */
    public long getTimeout()
        {
        return __m_Timeout;
        }
    
    // Accessor for the property "Open"
    /**
     * Getter for property Open.<p>
    * Determines whether or not the JmsStub is open.
     */
    public boolean isOpen()
        {
        return __m_Open;
        }
    
    // Declared at the super level
    /**
     * Called during initialization of the component; re-reads the debug
     * system properties.
     */
    public void onInit()
        {
        super.onInit();
        
        // Re-read on each instance's init, so a new stub picks up current property values for all
        // stubs.
        setDebug(Boolean.getBoolean("tangosol.coherence.jms.debug")
                 || Boolean.getBoolean("tangosol.coherence.jms.debug.stub"));
        }
    
    /**
     * Open the stub.
     * 
     * @param connection  the connection to use for obtaining sessions
     * @param destination  the Destination on which to send serialized Java objects
     * @param loader  the ClassLoader to use to deserialize Java objects
     * @param cTimeout  the timeout for read opertions (receive) in milliseconds
     * @param sFilter  the filter to use to receive responses
     * 
     * @exception javax.jms.JMSException  if an exception occurs opening a Session or receiver
     */
    protected synchronized void open(javax.jms.Connection connection, javax.jms.Destination destination, ClassLoader loader, long cTimeout, String sFilter)
            throws javax.jms.JMSException
        {
        Component._assert(connection != null);
        
        // Open is idempotent: a call on an already open stub ignores all its arguments, but
        // connection must still be non-null.
        if (!isOpen())
            {
            // A null loader falls back to the context class loader.
            if (loader == null)
                {
                loader = Base.getContextClassLoader(this);
                }
            
            // now get the Sessions ready
            javax.jms.Destination dest = JmsUtil.createDestination(connection);
            
            com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool pool =
                com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool.createSessionPool(
                    connection, dest,
                    com.tangosol.coherence.component.comm.util.jmsUtil.SessionFactory.SESSION_REQUESTOR,
                    sFilter);
            
            // Fields change only after the pool is created, so a JMSException from the steps above
            // leaves the stub closed and its properties as they were.
            setClassLoader(loader);
            setDestinationOut(destination);
            setDestinationIn(dest);
            setSessionPool(pool);
            setTimeout(cTimeout);
            
            // Set last, so isOpen() is true only once every field is in place.
            setOpen(true);
            }
        }
    
    /**
     * Optionally "handle" an intermediate response and return an indication of
     * whether or not to continue waiting for a second response.
     * 
     * @param response  the received JmsMessage
     * 
     * @exception javax.jms.JMSException  when an exception occurs trying to process a request or
     * response
     */
    protected boolean processResponse(com.tangosol.coherence.component.comm.message.JmsMessage response)
            throws javax.jms.JMSException
        {
        // The base implementation marks the response received and stops after the first one.
        // Subclasses return true to keep waiting for further responses on the same session.
        response.onReceived();
        return false;
        }
    
    /**
     * Return the specified Session to the SessionPool.
     * 
     * @param session  to Session to release (javax.jms.Session)
     */
    protected void releaseSession(javax.jms.Session session)
        {
        getSessionPool().release(session);
        }
    
    /**
     * Send the specified message and wait for a response. The Java serialized
     * response objects are received on the default destination.
     * 
     * @param msg  the Message to send and wait for a response from
     * 
     * @return  the JmsMessage received as a response
     * 
     * @exception com.tangosol.util.WrapperException (wrapping a javax.jms.JMSException) when an exception
     * occurs trying to process a request or response
     */
    public com.tangosol.coherence.component.comm.Message request(com.tangosol.coherence.component.comm.Message msg)
        {
        // Uses the default timeout given to open().
        return send(getDestinationOut(), msg, getTimeout(), false);
        }
    
    /**
     * Send the specified message and wait for a response. The Java serialized
     * response objects are received on the default destination.
     * 
     * @param msg  the Message to send and wait for a response from
     * @param cTimeout  the timeout in milliseconds
     * 
     * @return  the JmsMessage received as a response
     * 
     * @exception com.tangosol.util.WrapperException (wrapping a  javax.jms.JMSException) when an
     * exception occurs trying to process a request or response
     */
    public com.tangosol.coherence.component.comm.Message request(com.tangosol.coherence.component.comm.Message msg, long cTimeout)
        {
        return send(getDestinationOut(), msg, cTimeout, false);
        }
    
    /**
     * Reserve a session from the SessionPool.
     * 
     * @return a session obtained from the session pool
     * 
     * @exception javax.jms.JMSException when unable to obtain a session
     */
    protected javax.jms.Session reserveSession()
            throws javax.jms.JMSException
        {
        // Throws JMSException when no session can be obtained.
        return getSessionPool().reserve();
        }
    
    /**
     * Send the specified message.
     * 
     * @param msg  the Message to send
     * 
     * @exception com.tangosol.util.WrapperException (wrapping a javax.jms.JMSException) when an exception
     * occurs trying to send an outgoing message
     */
    public void send(com.tangosol.coherence.component.comm.Message msg)
        {
        // The timeout of 0 is never used, because the one-way path skips request().
        send(getDestinationOut(), msg, 0, true);
        }
    
    /**
     * Send the specified message and optionally wait for a response.
     * 
     * @param destination  the destination on which to send the serialized
     * message
     * @param msg  the Message to send
     * @param cTimeout  the timeout to use in a request-response scenario in
     * milliseconds
     * @param fOneWay  indicates whether this message is being sent one-way
     * 
     * @return  the JmsMessage received as a response
     * 
     * @exception com.tangosol.util.WrapperException (wrapping a javax.jms.JMSException) when an exception
     * occurs trying to process a request or response
     */
    protected com.tangosol.coherence.component.comm.message.JmsMessage send(javax.jms.Destination destination, com.tangosol.coherence.component.comm.Message msg, long cTimeout, boolean fOneWay)
        {
        // Throws IllegalStateException on a closed stub.
        assertOpen();
        
        // A message that is not a JmsMessage fails here, before any session is reserved.
        Component._assert(msg instanceof JmsMessage);
        
        Requestor sessionRequestor = null;
        JmsMessage jmsMsg = (JmsMessage) msg;
        JmsMessage jmsRsp = null;
        try
            {
            // The cast holds because open() builds the pool with SESSION_REQUESTOR.
            sessionRequestor = (Requestor) reserveSession();
        
            // The session is attached before write(), so write() can use it.
            jmsMsg.setSession(sessionRequestor);
            jmsMsg.write();
        
            if (fOneWay)
                {
                sessionRequestor.send(destination, jmsMsg.getMessage());
                
                if ((isDebug()) && (!jmsMsg.isVerbose()))
                    {
                    _trace('\n' + ClassHelper.getSimpleName(this.getClass()) +
                        " sent message: " + jmsMsg);
                    }
                }
            else
                {
                if ((isDebug()) && (!jmsMsg.isVerbose()))
                    {
                    _trace('\n' + ClassHelper.getSimpleName(this.getClass()) +
                        " sending request: " + jmsMsg);
                    }
        
                javax.jms.Message jmsResponse = sessionRequestor.request(destination, jmsMsg.getMessage(), cTimeout);
            
                // The body always throws, so this loop acts as an if. A null reply from request()
                // means nothing arrived within cTimeout, and the wait ends as a WrapperException
                // wrapping an InterruptedIOException.
                for (;jmsResponse == null;)
                    {
                    throw new WrapperException(new
                        InterruptedIOException("Did not receive a response from a JMS Proxy within " +
                        cTimeout + " milliseconds."));
                    }
        
                // instantiate the adapter-specific subclass of JmsMessage
                jmsRsp = ((JmsAdapter) getAdapter()).instantiateMessage(jmsResponse);
                // The class loader and receiver must be set before read(), so deserialization uses
                // the stub's loader.
                jmsRsp.setClassLoader(getClassLoader());
                jmsRsp.setReceiver(this);
                jmsRsp.read();
        
                if ((isDebug()) && (!jmsRsp.isVerbose()))
                    {
                    _trace('\n' + ClassHelper.getSimpleName(this.getClass()) +
                        " received response: " + jmsRsp);
                    }
        
                // Each pass waits up to cTimeout again on the same session, so a chain of
                // intermediate responses can take several times cTimeout in total. With the base
                // processResponse() the loop body never runs.
                while (processResponse(jmsRsp))
                    {
                    jmsResponse = sessionRequestor.receive(cTimeout);
        
                    if (jmsResponse == null)
                        {
                        throw new WrapperException(new
                            InterruptedIOException("Did not receive a response from a JMS Proxy within " +
                            cTimeout + " milliseconds."));
                        }
        
                    // instantiate the adapter-specific subclass of JmsMessage
                    jmsRsp = ((JmsAdapter) getAdapter()).instantiateMessage(jmsResponse);
                    jmsRsp.setClassLoader(getClassLoader());
                    jmsRsp.setReceiver(this);
                    jmsRsp.read();
        
                    if ((isDebug()) && (!jmsRsp.isVerbose()))
                        {
                        _trace('\n' + ClassHelper.getSimpleName(this.getClass()) +
                            " received response: " + jmsRsp);
                        }
                    }
                }
            }
        catch (JMSException e)
            {
            // Callers see only unchecked WrapperExceptions, for both JMS failures and timeouts.
            throw new WrapperException(e, "Caught JMS exception during send.");
            }
        finally
            {
            // Runs on every path, including timeouts and failed reads, so the reserved session
            // goes back to the pool. If reserveSession() threw, sessionRequestor is still null
            // here.
            releaseSession(sessionRequestor);
            }
        
        // One-way sends never assign jmsRsp, so they always return null.
        return jmsRsp;
        }
    
    // ---- data members ----
    
    /**
     * Property Debug
     *
     * Determines whether trace messages for the messages sent and received by
     * this Stub's send() method are logged.
     */
    private static boolean __s_Debug;
    }
