package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.util.WrapperException;


/**
 * Message representing a <tt>SizeRequest</tt>.
 * 
 * This Message is a request sent to the remote cache
 * in order to retrieve the cache size value.
 */
public class NamedCacheAdapter$SizeRequest
        extends    NamedCacheMessage
    {
    // ---- Constructors ----
    
    /**
     * Default constructor.
     */
    public NamedCacheAdapter$SizeRequest()
        {
        this(null, null, true);
        }
    
    /**
     * Create a new SizeRequest.
    * 
    * @param sName  the component name, unique amongst all children of the
    *               parent component
    * @param compParent  the parent component
    * @param fInit       true to initialize the default property values
    */
    public NamedCacheAdapter$SizeRequest(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        
        // state initialization: public and protected properties
        if (fInit)
            {
            __init();
            }
        }
    
    /**
     * Initializes the default property values of this message.
     */
    public void __init()
        {
        // private initialization
        __initPrivate();
        
        
        // state initialization: public and protected properties
        try
            {
            // Idempotent. This request carries no fields of its own beyond those of
            // NamedCacheMessage.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            // Type 108. The SizeResponse reply uses 109.
            setType(108);
            setVerbose(false);
            }
        catch (java.lang.Exception e)
            {
            // re-throw as runtime exception
            throw new WrapperException(e);
            }
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    /**
     * Private initializer.
     */
    protected void __initPrivate()
        {
        
        
        super.__initPrivate();
        }
    
    //++ getter for static property _CLASS
    /**
     * Getter for property _CLASS.<p>
    * Returns the Class object for this component.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$SizeRequest".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    //-- getter for static property _CLASS
    
    //++ getter for static property _Instance
    /**
     * Getter for property _Instance.<p>
    * Returns a new, default-initialized instance of this component.
     */
    public static Component get_Instance()
        {
        return new NamedCacheAdapter$SizeRequest();
        }
    //-- getter for static property _Instance
    
    //++ getter for virtual constant _Module
    /**
     * Getter for property _Module.<p>
    * Accessor for this component's module.
     */
    private final Component get_Module()
        {
        return get_Parent();
        }
    //-- getter for virtual constant _Module
    
    // Declared at the super level
    /**
     * Returns the size of the cache in a SizeResponse.
     */
    public Message onReceived()
        {
        NamedCacheAdapter$SizeResponse msg = (NamedCacheAdapter$SizeResponse)
                getAdapter().instantiateMessage("SizeResponse");
        // The reply carries the same cache name as the request.
        msg.setCacheName(getCacheName());
        // Map.size() returns an int, which is exactly the range SizeResponse writes.
        msg.setSize(getNamedCache().size());
        
        return msg;
        }
    
    // Declared at the super level
    public void read()
        {
        // This adds nothing to the superclass format, because a SizeRequest has no body of its
        // own.
        super.read();
        }
    
    // Declared at the super level
    public void write()
        {
        // Kept symmetric with read(), since neither side adds fields.
        super.write();
        }
    }
