package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.net.NamedCache;
import com.tangosol.util.WrapperException;

import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
 * Message requesting that either a single key/value pair (with an expiry) or
 * a map of entries be put into a named cache.
 */
public class NamedCacheAdapter$UpdateRequest
        extends    NamedCacheMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property Entries
     */
    private Map __m_Entries;
    
    /**
     * Property Expiry
     */
    private long __m_Expiry;
    
    /**
     * Property Key
     */
    private Object __m_Key;
    
    /**
     * Property Value
     */
    private Object __m_Value;
    
    // ---- Constructors ----
    
    /**
     * Default constructor.
     */
    public NamedCacheAdapter$UpdateRequest()
        {
        // Passes fInit as true so the default property values in __init are applied.
        this(null, null, true);
        }
    
    /**
     * Create a new UpdateRequest.
    * 
    * @param sName  the component name, unique amongst all children of the
    *               parent component
    * @param compParent  the parent component
    * @param fInit       true to initialize the default property values
    */
    public NamedCacheAdapter$UpdateRequest(String sName, Component compParent, boolean fInit)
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
            // Not idempotent, unlike the other messages here. Repeating a put changes the old
            // value the reply would carry.
            setIdempotent(false);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            // Type 104. UpdateResponse uses 105.
            setType(104);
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
        
        // A null Key marks bulk, and then no Expiry is shown because the bulk form carries none.
        Object oKey = getKey();
        if (oKey == null)
            {
            buffer.append(", Entries=");
            buffer.append(getEntries());
            }
        else
            {
            buffer.append(", Key=");
            buffer.append(oKey);
            buffer.append(", Value=");
            buffer.append(getValue());
            buffer.append(", Expiry=");
            buffer.append(getExpiry());
            }
        
        return buffer.toString();
        }
    
    // Accessor for the property "Entries"
    /**
     * Getter for property Entries.<p>
    * The map of entries to put into a remote cache (null if a single key is
    * specified)
     */
    public Map getEntries()
        {
        return this.__m_Entries;
        }
    
    // Accessor for the property "Expiry"
    /**
     * Getter for property Expiry.<p>
    * The expiry value that must be set for the entry being put into a remote
    * cache.
     */
    public long getExpiry()
        {
        return this.__m_Expiry;
        }
    
    // Accessor for the property "Key"
    /**
     * Getter for property Key.<p>
    * The remote key for the update operation (null if multiple keys/values
    * are specified)
     */
    public Object getKey()
        {
        return this.__m_Key;
        }
    
    // Accessor for the property "Value"
    /**
     * Getter for property Value.<p>
    * The remote value for the update operation (null if multiple keys/values
    * are specified)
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
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$UpdateRequest".replace('/', '.'));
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
        return new NamedCacheAdapter$UpdateRequest();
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
     * Puts the entry or entries into the cache and returns the previous value
     * (single-key update only) in an UpdateResponse.
     */
    public Message onReceived()
        {
        // This is done first, before the cache is looked up or changed.
        checkReadOnly();
        
        NamedCache cacheRemote = getNamedCache();
        
        Object oOldValue = null;
        Object oKey      = getKey();
        // The bulk path uses putAll, which takes no expiry and returns nothing. oOldValue
        // therefore stays null and the response carries no value.
        if (oKey == null)
            {
            cacheRemote.putAll(getEntries());
            }
        else
            {
            // The put goes through CacheMap so that Expiry is applied to this entry.
            oOldValue = cacheRemote.put(oKey, getValue(), getExpiry());
            }
        
        NamedCacheAdapter$UpdateResponse msg = (NamedCacheAdapter$UpdateResponse) getAdapter().instantiateMessage("UpdateResponse");
        
        msg.setCacheName(getCacheName());
        msg.setValue(oOldValue);
        
        return msg;
        }
    
    // Declared at the super level
    public void read()
        {
        super.read();
        
        StreamMessage message = (StreamMessage) getMessage();
        try
            {
            // This flag is used only when reading keys. Values are read as binaries through
            // readBinary.
            boolean fDistributed = isDistributedCache();
            // The layout is a boolean bulk flag, then either an int count and that many key/value
            // pairs, or a key, a value and a long expiry. Expiry exists only in the single form
            // and follows the value.
            boolean fBulk        = message.readBoolean();
        
            if (fBulk)
                {
                int cEntries = message.readInt();
                // Duplicate keys keep the last value. A count of 0 gives an empty map, which keeps
                // the bulk form.
                Map mapEntries = new HashMap();
                for (int i = 0; i < cEntries; ++i)
                    {
                    mapEntries.put(readObject(message, fDistributed),
                            JmsMessage.readBinary(message));
                    }
        
                setEntries(mapEntries);
                }
            else
                {
                setKey(readObject(message, fDistributed));
                setValue(JmsMessage.readBinary(message));
                setExpiry(message.readLong());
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
    * The map of entries to put into a remote cache (null if a single key is
    * specified)
     */
    public void setEntries(Map pEntries)
        {
        this.__m_Entries = pEntries;
        }
    
    // Accessor for the property "Expiry"
    /**
     * Setter for property Expiry.<p>
    * The expiry value that must be set for the entry being put into a remote
    * cache.
     */
    public void setExpiry(long cMillis)
        {
        this.__m_Expiry = cMillis;
        }
    
    // Accessor for the property "Key"
    /**
     * Setter for property Key.<p>
    * The remote key for the update operation (null if multiple keys/values
    * are specified)
     */
    public void setKey(Object pKey)
        {
        this.__m_Key = pKey;
        }
    
    // Accessor for the property "Value"
    /**
     * Setter for property Value.<p>
    * The remote value for the update operation (null if multiple keys/values
    * are specified)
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
            Object  oKey       = getKey();
            Map     mapEntries = getEntries();
            boolean fBulk      = (oKey == null);
        
            // Exactly one of Key and Entries must be set. A null Key always means bulk, so a
            // single put of a null key cannot be expressed.
            Component._assert(fBulk ^ (mapEntries == null),
                    "UpdateRequest contains illegal key/keys combination");
        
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
                JmsMessage.writeObject(message, oKey);
        
                JmsMessage.writeObject(
                    message, getValue());
                // Expiry is sent last, after key and value, and read() expects the same order.
                message.writeLong(getExpiry());
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
    }
