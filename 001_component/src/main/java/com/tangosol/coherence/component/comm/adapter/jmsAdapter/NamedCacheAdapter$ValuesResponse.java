package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.util.WrapperException;

/**
 * Component representing the NamedCache values() response.
 * 
 */
public class NamedCacheAdapter$ValuesResponse
        extends    com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage
{

    // ---- Fields declarations ----
    
    /**
     * Property Values
     *
     * The resulting values
     */
    private java.util.Collection __m_Values;
    
    // Default constructor
    public NamedCacheAdapter$ValuesResponse()
    {
        this(null, null, true);
    }
    
    // Initializing constructor
    public NamedCacheAdapter$ValuesResponse(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            setType(119);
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
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$ValuesResponse".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    //++ getter for static property _Instance
    public static Component get_Instance()
        {
        return new NamedCacheAdapter$ValuesResponse();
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
    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer(super.getDescription());
        sb.append(", Values=");
        sb.append(getValues());
        return sb.toString();
        }

    // Accessor for the property "Values"
    /**
     * Getter for property Values.<p>
    * The resulting values
     */
    public java.util.Collection getValues()
        {
        return __m_Values;
        }

    // Accessor implementation
    /**
     * Setter for property Values.<p>
    * The resulting values
     */
    public void setValues(java.util.Collection col)
        {
        __m_Values = col;
        }
    
    // Declared at the super level
    /**
     * Handle the NamedCache.values() invocation.
     */
    public com.tangosol.coherence.component.comm.Message onReceived()
        {
        return null;}

    // Declared at the super level
    public void read()
        {
        super.read();

        javax.jms.StreamMessage msg = (javax.jms.StreamMessage) getMessage();
        try {
            // read the count sub-message
            int c = msg.readInt();
            com.tangosol.coherence.Component._assert(c >= 0,
                    "The received JMS Message has an invalid value count.");
            java.util.List list = new java.util.ArrayList();
            for (int i = 0; i < c; i++) {
                // read the ith sub-message
                list.add(readObject(msg));
            }
            setValues(new com.tangosol.util.ImmutableArrayList(list.toArray()));
            }
        catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e);
            }}
    
    public void write()
        {
        super.write();
    
        javax.jms.StreamMessage msg = (javax.jms.StreamMessage) getMessage();
        try {
            java.util.Collection list = getValues();
            com.tangosol.coherence.Component._assert(list != null,
                    "ValuesResponse.getValues() == null");
            Object[] ao = list.toArray();
            int c=ao.length;
    
            // write out the count sub-message
            msg.writeInt(c);
            for (int i = 0; i < c; i++) {
                // write out the ith sub-message
                writeObject(msg, ao[i]);
                }
        }
        catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e);
            }}
}
