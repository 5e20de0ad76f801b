package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.util.WrapperException;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.StreamMessage;

/**
 * Message carrying the result of an UpdateRequest.
 */
public class NamedCacheAdapter$UpdateResponse
        extends    NamedCacheMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property Value
     */
    private Object __m_Value;
    
    // ---- Constructors ----
    
    /**
     * Default constructor.
     */
    public NamedCacheAdapter$UpdateResponse()
        {
        // Passes fInit as true so the default property values in __init are applied.
        this(null, null, true);
        }
    
    /**
     * Create a new UpdateResponse.
    * 
    * @param sName  the component name, unique amongst all children of the
    *               parent component
    * @param compParent  the parent component
    * @param fInit       true to initialize the default property values
    */
    public NamedCacheAdapter$UpdateResponse(String sName, Component compParent, boolean fInit)
        {
        // The superclass is built with fInit false so that defaults are applied once, by this
        // class's __init.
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
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            // Type 105, the reply to UpdateRequest's 104.
            setType(105);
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
    
    // Declared at the super level
    /**
     * Returns a human-readable description of this message.
     */
    protected String getDescription()
        {
        StringBuffer buffer = new StringBuffer(super.getDescription());
        
        Object oValue = getValue();
        // A null old value is left out of the description entirely.
        if (oValue != null)
            {
            buffer.append(", Value=");
            buffer.append(oValue);
            }
        
        return buffer.toString();
        }
    
    // Accessor for the property "Value"
    /**
     * Getter for property Value.<p>
    * The result old value of the put operation
     */
    public Object getValue()
        {
        return this.__m_Value;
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
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$UpdateResponse".replace('/', '.'));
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
        return new NamedCacheAdapter$UpdateResponse();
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
    
    /**
     * No-op.
     */
    public void init(Session session, String sCacheName, Object oValue)
            throws JMSException
        {
        }
    
    // Declared at the super level
    /**
     * A response requires no reply.
     */
    public Message onReceived()
        {
        // Returns null, so no further message is sent back.
        return null;
        }
    
    // Declared at the super level
    public void read()
        {
        super.read();
        
        StreamMessage message = (StreamMessage) getMessage();
        try
            {
            // A false flag means no value follows, and Value then keeps its default of null.
            boolean fValue = message.readBoolean();
            if (fValue)
                {
                setValue(readObject(message));
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
    
    // Accessor for the property "Value"
    /**
     * Setter for property Value.<p>
    * The result old value of the put operation
     */
    public void setValue(Object pValue)
        {
        this.__m_Value = pValue;
        }
    
    // Declared at the super level
    public void write()
        {
        super.write();
        
        StreamMessage message = (StreamMessage) getMessage();
        try
            {
            Object  oValue = getValue();
            // Null is signalled by this flag instead of being written. A bulk update, whose old
            // value is always null, and a single put with no previous value therefore both send
            // just a false boolean.
            boolean fValue = (oValue != null);
        
            message.writeBoolean(fValue);
            if (fValue)
                {
                // The value is written only when present, so read() must consume it only when the
                // flag is true.
                JmsMessage.writeObject(message, oValue);
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
    }
