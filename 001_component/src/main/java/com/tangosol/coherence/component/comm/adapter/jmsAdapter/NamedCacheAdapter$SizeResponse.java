package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.util.WrapperException;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
 * Message carrying the result of a SizeRequest.
 */
public class NamedCacheAdapter$SizeResponse
        extends    NamedCacheMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property Size
     */
    private int __m_Size;
    
    // ---- Constructors ----
    
    /**
     * Default constructor.
     */
    public NamedCacheAdapter$SizeResponse()
        {
        // Passes fInit as true so the default property values in __init are applied.
        this(null, null, true);
        }
    
    /**
     * Create a new SizeResponse.
    * 
    * @param sName  the component name, unique amongst all children of the
    *               parent component
    * @param compParent  the parent component
    * @param fInit       true to initialize the default property values
    */
    public NamedCacheAdapter$SizeResponse(String sName, Component compParent, boolean fInit)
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
            // Type 109, the reply to SizeRequest's 108.
            setType(109);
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
        
        buffer.append(", Size=");
        // Size is 0 until it is set or read.
        buffer.append(getSize());
        
        return buffer.toString();
        }
    
    // Accessor for the property "Size"
    /**
     * Getter for property Size.<p>
    * The result value of the size() operation
     */
    public int getSize()
        {
        return this.__m_Size;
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
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$SizeResponse".replace('/', '.'));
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
        return new NamedCacheAdapter$SizeResponse();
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
        
        StreamMessage message = (StreamMessage)getMessage();
        try
            {
            // The body is a single int that follows the superclass fields, so it must be read
            // after super.read().
            setSize(message.readInt());
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
    
    // Accessor for the property "Size"
    /**
     * Setter for property Size.<p>
    * The result value of the size() operation
     */
    public void setSize(int pSize)
        {
        this.__m_Size = pSize;
        }
    
    // Declared at the super level
    public void write()
        {
        super.write();
        
        StreamMessage message = (StreamMessage)getMessage();
        try
            {
            // Written as an int after super.write(), matching readInt in read().
            message.writeInt(getSize());
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
    }
