package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.util.WrapperException;

import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
 * Message carrying the result of a ReadRequest: either a single value or a
 * map of entries.
 */
public class NamedCacheAdapter$ReadResponse
        extends    NamedCacheMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property Entries
     */
    private Map __m_Entries;
    
    /**
     * Property Value
     */
    private Object __m_Value;
    
    // ---- Constructors ----
    
    /**
     * Default constructor.
     */
    public NamedCacheAdapter$ReadResponse()
        {
        // Passes fInit as true so the default property values in __init are applied.
        this(null, null, true);
        }
    
    /**
     * Create a new ReadResponse.
    * 
    * @param sName  the component name, unique amongst all children of the
    *               parent component
    * @param compParent  the parent component
    * @param fInit       true to initialize the default property values
    */
    public NamedCacheAdapter$ReadResponse(String sName, Component compParent, boolean fInit)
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
            // Type 103, the reply to ReadRequest's 102.
            setType(103);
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
        
        // A non-null Entries selects the bulk form. Otherwise the single Value is shown, which is
        // null when Map.get found nothing.
        Object oEntries = getEntries();
        if (oEntries == null)
            {
            buffer.append(", Value=");
            buffer.append(getValue());
            }
        else
            {
            buffer.append(", Entries=");
            buffer.append(oEntries);
            }
        
        return buffer.toString();
        }
    
    // Accessor for the property "Entries"
    /**
     * Getter for property Entries.<p>
    * The result map of the get operation (null if a single key is specified)
     */
    public Map getEntries()
        {
        return this.__m_Entries;
        }
    
    // Accessor for the property "Value"
    /**
     * Getter for property Value.<p>
    * The result value of the get operation (null if multiple keys are specified)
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
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$ReadResponse".replace('/', '.'));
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
        return new NamedCacheAdapter$ReadResponse();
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
        
        StreamMessage message = (StreamMessage) getMessage();
        try
            {
            // The layout mirrors write(): a boolean bulk flag, then either an int count and that
            // many key/value pairs, or one value.
            boolean fBulk = message.readBoolean();
        
            if (fBulk)
                {
                int cEntries = message.readInt();
                // Duplicate keys in the stream keep the last value read. A count of 0 gives an
                // empty map rather than null, so the bulk form survives a round trip.
                Map mapEntries = new HashMap();
                for (int i = 0; i < cEntries; ++i)
                    {
                    // The key is read before its value. Swapping these breaks the pairing with
                    // write().
                    Object oKey   = readObject(message);
                    Object oValue = readObject(message);
        
                    mapEntries.put(oKey, oValue);
                    }
        
                setEntries(mapEntries);
                }
            else
                {
                // Entries stays null here, and that is what marks the single form.
                setValue(readObject(message));
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
    
    // Accessor for the property "Entries"
    /**
     * Setter for property Entries.<p>
    * The result map of the get operation (null if a single key is specified)
     */
    public void setEntries(Map pEntries)
        {
        this.__m_Entries = pEntries;
        }
    
    // Accessor for the property "Value"
    /**
     * Setter for property Value.<p>
    * The result value of the get operation (null if multiple keys are specified)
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
            Map     mapEntries = getEntries();
            // The form is chosen by Entries alone. Value is ignored whenever Entries is set.
            boolean fBulk      = (mapEntries != null);
        
            message.writeBoolean(fBulk);
            if (fBulk)
                {
                // The entry set is copied to an array so the count written matches the pairs that
                // follow.
                Object[]   aoEntries = mapEntries.entrySet().toArray();
                int cEntries  = aoEntries.length;
        
                message.writeInt(cEntries);
                for (int i = 0; i < cEntries; ++i)
                    {
                    Map.Entry entry = (Map.Entry) aoEntries[i];
        
                    JmsMessage.writeObject(message, entry.getKey());
                    JmsMessage.writeObject(message, entry.getValue());
                    }
                }
            else
                {
                // No presence flag precedes the value, unlike UpdateResponse.
                JmsMessage.writeObject(message, getValue());
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
    }
