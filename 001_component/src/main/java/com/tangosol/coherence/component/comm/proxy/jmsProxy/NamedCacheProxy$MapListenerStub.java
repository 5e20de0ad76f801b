package com.tangosol.coherence.component.comm.proxy.jmsProxy;

import com.tangosol.coherence.component.comm.Adapter;
import com.tangosol.util.WrapperException;

/**
 * A JmsStub used to send Messages from a MapListener.
 */
public class NamedCacheProxy$MapListenerStub
        extends    com.tangosol.coherence.component.comm.stub.JmsStub
    {
    // Default constructor
    public NamedCacheProxy$MapListenerStub()
        {
        // Default construction runs full initialization and leaves the stub closed.
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheProxy$MapListenerStub(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            __init();
        }

    // Main initializer
    public void __init()
        {
        // private initialization
        __initPrivate();

        // state initialization: private properties
        try
            {
            setOpen(false);
            }
        catch (Exception e)
            {
            // re-throw as a runtime exception
            throw new WrapperException(e);
            }
        
        // signal the end of the initialization
        set_Constructed(true);
        }

    protected void __initPrivate()
        {
        
        super.__initPrivate();
        }

    //++ getter for static property _Instance
    /**
    * Getter for property _Instance.<p>
    * Static property that holds singular instance of this component class.
    */
    public static com.tangosol.coherence.Component get_Instance()
        {
        // Returns a new instance on every call.
        return new NamedCacheProxy$MapListenerStub();
        }

    //++ getter for autogen property _Module
    /**
    * This is an auto-generated method that returns the global [design time]
    * parent component.
    */
    private final com.tangosol.coherence.Component get_Module()
        {
        return this.get_Parent();
        }

    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public void onInit()
        {
        super.onInit();
        
        // The grandparent becomes the Adapter only when it is one; otherwise no adapter is set
        // here.
        Object oAdapter = get_Parent().get_Parent();
        if (oAdapter instanceof Adapter)
            {
            setAdapter((Adapter) oAdapter);
            }
        }

    public synchronized void close()
        {
        // A no-op when not open, so NamedCacheProxy.close can call it without checking state.
        if (isOpen())
            {
            super.close();
            if (isDebug())
                {
                _trace("MapListenerStub.close()");
                }
            }
        }

    public synchronized void open(javax.jms.Connection connection, ClassLoader classloader)
            throws javax.jms.JMSException
        {
        // Repeat calls while open do nothing. No Destination is fixed at open time, so each send
        // names its own target.
        if (!isOpen())
            {
            open(connection, null, classloader,
                 getTimeout(), "NamedCache.MapListener");
            if (isDebug())
                {
                _trace("MapListenerStub.open()");
                }
            }
        }

    /**
    * Send a message to the Destination.
    */
    public void send(javax.jms.Destination destDest, com.tangosol.coherence.component.comm.Message msg)
        {
        // Every listener message uses the same trailing arguments; only the Destination and
        // message vary per call.
        send(destDest, msg, 0, true);
        }
    
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/comm/proxy/jmsProxy/NamedCacheProxy$MapListenerStub".replace('/', '.'));
            }
            catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }
    } // End of class com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy$MapListenerStub
