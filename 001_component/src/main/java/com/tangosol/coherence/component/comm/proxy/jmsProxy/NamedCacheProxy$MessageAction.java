package com.tangosol.coherence.component.comm.proxy.jmsProxy;

import com.tangosol.coherence.component.comm.Message;

/**
 * PrivilegedAction that processes a received Message, used to run the
 * processing on behalf of a Subject.
 */
public class NamedCacheProxy$MessageAction
        extends    com.tangosol.coherence.component.Util
        implements java.security.PrivilegedAction
    {
    // ---- Fields declarations ----
    
    /**
     * Property Message
     *
     * The Message to process.
     */
    private com.tangosol.coherence.component.comm.Message __m_Message;

    // Default constructor
    public NamedCacheProxy$MessageAction()
        {
        // processRequest runs this through Security.runAs, so onReceived executes as the proxy's
        // Subject. A new action is made for each request.
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheProxy$MessageAction(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
        return new NamedCacheProxy$MessageAction();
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

    // Accessor for the property "Message"
    /**
     * Getter for property Message.<p>
    * The Message to process.
     */
    public com.tangosol.coherence.component.comm.Message getMessage()
        {
        return __m_Message;
        }

    /**
     * Processes the Message.
     *
     * @return the object returned from the Message's onReceived() method.
     */
    public Object run()
        {
        // setMessage must be called before run; a missing Message fails here. The result becomes
        // the response that processRequest returns.
        return getMessage().onReceived();
        }
    
    // Accessor for the property "Message"
    /**
     * Setter for property Message.<p>
    * The Message to process.
     */
    public void setMessage(com.tangosol.coherence.component.comm.Message message)
        {
        __m_Message = (message);
        }
    
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/comm/proxy/jmsProxy/NamedCacheProxy$MessageAction".replace('/', '.'));
            }
            catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }
    } // End of class com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy$MessageAction
