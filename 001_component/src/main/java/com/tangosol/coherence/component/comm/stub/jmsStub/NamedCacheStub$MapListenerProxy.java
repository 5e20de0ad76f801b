package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Adapter;
import com.tangosol.coherence.component.comm.proxy.JmsProxy;
import com.tangosol.util.WrapperException;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

/**
 * JMS proxy opened on the parent stub's incoming destination to carry
 * map listener traffic.
 */

public class NamedCacheStub$MapListenerProxy
    extends JmsProxy
    {
    // ---- constructors ----------------------------------------------------------------------------------------
    
    public NamedCacheStub$MapListenerProxy()
        {
        this(null, null, true);
        }

    public NamedCacheStub$MapListenerProxy(String sName, Component compParent, boolean fCompleting)
        {
        super(sName, compParent, false);

        if (fCompleting)
            {
            __init();
            }
        }

    // ----- business methods -----------------------------------------------------------------------------------
    
    public synchronized void close()
        {
        // Calling close twice is harmless; the base close runs only while open.
        if (isOpen())
            {
            super.close();
    
            if (isDebug())
                _trace("MapListenerProxy.close()");
            }
        }

    //++ getter for static property _CLASS
    /**
     * Getter for property _CLASS.<p> Property containing the proper class object for the Component.
     *
     */
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/NamedCacheStub$MapListenerProxy"
                .replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    public static Component get_Instance()
        {
        return new NamedCacheStub$MapListenerProxy();
        }

    /**
     * This is an auto-generated method that returns the global [design time] parent component.
     */
    private final Component get_Module()
        {
        return get_Parent();
        }

    public void __init()
        {
        // private initialization
        __initPrivate();
        
        try
            {
            // The proxy starts closed. Any exception is wrapped in WrapperException so __init can
            // throw it unchecked.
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

    public void onInit()
        {
        super.onInit();
        
        // The parent is captured only if it is a NamedCacheStub. open reads the parent's incoming
        // destination, so it needs such a parent.
        Component parent = get_Parent();
        if (parent instanceof NamedCacheStub)
            {
            setParent((NamedCacheStub) parent);
            }
        }
    
    /**
     * Open the JMS MapListener Proxy.
     *
     * @param connection  the JMS Connection
     */
    public synchronized void open(QueueConnection connection, ClassLoader loader) 
            throws JMSException
        {
        // Does nothing when already open, so callers that want to reopen must close first, as
        // establishPeer does.
        if (!isOpen())
            {
            // Listens on the parent stub's incoming destination, the one the parent deletes on
            // close.
            open(connection, getParent().getDestinationIn(), loader,
                "NamedCache.MapListener");
    
            if (isDebug())
                _trace("MapListenerProxy.open()");
            }
        }
    
    //++ getter for property Parent
    /**
     * @return the parent NamedCacheStub for this object.
     */
    public NamedCacheStub getParent()
        {
        return this.__m_Parent;
        }
    
    public void setAdapter(Adapter adapter)
        {
        super.setAdapter(adapter);
        }
    
    /**
     * This property specifies the parent NamedCacheStub.
     */
    public void setParent(NamedCacheStub parent)
        {
        this.__m_Parent = parent;
        }

    // ----- data members --------------------------------------------------------------------------------------

    /**
     * Property Parent
     *
     * This property specifies the parent NamedCacheStub.
     */
    private NamedCacheStub __m_Parent;
    }
