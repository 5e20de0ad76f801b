package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.component.comm.Message;
import com.tangosol.net.NamedCache;
import com.tangosol.util.UID;

/**
* Implements JMS "Initialization Request Message".
*/
public class NamedCacheAdapter$InitRequest
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage
    {
    // Default constructor
    public NamedCacheAdapter$InitRequest()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public NamedCacheAdapter$InitRequest(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        
        if (fInit)
            {
            __init();
            }
        }
    
    //++ getter for autogen property _Module
    private final com.tangosol.coherence.Component get_Module()
        {
        return get_Parent();
        }
    
    //++ getter for static property _CLASS
    /**
    * Getter for property _CLASS.<p>
    * Property containing a Class object for the this component.
    */
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$InitRequest"
                .replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }
    
    //++ getter for static property _Instance
    /**
    * Getter for property _Instance.<p>
    * Returns a new instance of this component.
    */
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new NamedCacheAdapter$InitRequest();
        }
    
    // Declared at the super level
    /**
     * Initializes the message properties and marks the component as
     * constructed.
     */
    public void __init()
        {
        // private state initialization
        __initPrivate();
        
        // state initialization: public and protected properties
        try
            {
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(100);
            setVerbose(false);
            }
        catch (Exception e)
            {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
            }
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // Declared at the super level
    /**
     * Private initializer.
     */
    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    // Declared at the super level
    public void read()
        {
        super.read();

        // super handles read and write
        }

    // Declared at the super level
    public void write()
        {
        super.write();

        // super handles read and write
        }

    // Declared at the super level
    /**
    * On the receipt of the "InitRequest" JMS-message we will instantiate
    * a response and return that response which will cause this message to
    * get queued for transmission back to the requesting client.
    */
    public Message onReceived()
        {
        NamedCache cache = getNamedCache();
        UID uid = cache.getCacheService().getCluster().getLocalMember().getUid();
        
        NamedCacheAdapter$InitResponse msgResponse = (NamedCacheAdapter$InitResponse)
            getAdapter().instantiateMessage("InitResponse");
        
        msgResponse.setCacheName(getCacheName());
        msgResponse.setMemberUID(uid);
        
        return msgResponse;
        }
    }
