package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.util.WrapperException;

/**
 * Component that represents the NamedCache values() request.
 * 
 */
public class NamedCacheAdapter$ValuesRequest
        extends    com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage
{

    // Default constructor
    public NamedCacheAdapter$ValuesRequest()
    {
        this(null, null, true);
    }
    
    // Initializing constructor
    public NamedCacheAdapter$ValuesRequest(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
    {
        super(sName, compParent, false);
        if (fInit)
        {
            __init();
        }
    }
    
    // Main initializer
    public void __init()
        {
        __initPrivate();
        
        // protocol, version and type identifying this message
        try
            {
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(118);
            setVerbose(false);
            }
        catch (java.lang.Exception e)
            {
            throw new WrapperException(e);
            }
        
        set_Constructed(true);
        }
    
    // Private initializer
    protected void __initPrivate()
        {
        super.__initPrivate();
        }
    
    //++ getter for static property _CLASS
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$ValuesRequest".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    //++ getter for static property _Instance
    public static Component get_Instance()
        {
        return new NamedCacheAdapter$ValuesRequest();
        }

    /**
     * Getter for property _Module.<p>
    * Holonic parent relative to this component (derived from containment
    * hierarchy) 
     */
    private final com.tangosol.coherence.Component get_Module()
    {
        return get_Parent();
    }

    // Declared at the super level
    /**
     * Handle the NamedCache.values() invocation.
     */
    public com.tangosol.coherence.component.comm.Message onReceived()
        {
        NamedCacheAdapter$ValuesResponse response =
                (NamedCacheAdapter$ValuesResponse) getAdapter()
                    .instantiateMessage("ValuesResponse");
    
        response.setCacheName(getCacheName());
        response.setValues(getNamedCache().values());
    
        return response;}

    // Declared at the super level
    public void read()
        {
        super.read();
        }
    
    public void write()
        {
        super.write();
        }
}
