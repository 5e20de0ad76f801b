package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.net.NamedCache;
import com.tangosol.util.WrapperException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
 * Message requesting either the value for a single key or the entries for a
 * collection of keys from a named cache.
 */
public class NamedCacheAdapter$ReadRequest
        extends    NamedCacheMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property Key
     */
    private Object __m_Key;
    
    /**
     * Property Keys
     */
    private Collection __m_Keys;
    
    // ---- Constructors ----
    
    /**
     * Default constructor.
     */
    public NamedCacheAdapter$ReadRequest()
        {
        // Passes fInit as true so the default property values in __init are applied.
        this(null, null, true);
        }
    
    /**
     * Create a new ReadRequest.
    * 
    * @param sName  the component name, unique amongst all children of the
    *               parent component
    * @param compParent  the parent component
    * @param fInit       true to initialize the default property values
    */
    public NamedCacheAdapter$ReadRequest(String sName, Component compParent, boolean fInit)
        {
        // The superclass is built with fInit false so that defaults are applied once, by this
        // class's __init, and only when fInit is true.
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
            // Reads are marked idempotent. UpdateRequest is the only message in this group that
            // sets this to false.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            // Type 102. The paired ReadResponse uses 103.
            setType(102);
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
        
        // A null Key marks a bulk request, so Keys is shown instead. Keys may itself be null if
        // neither property was set.
        Object oKey = getKey();
        if (oKey == null)
            {
            buffer.append(", Keys=");
            buffer.append(getKeys());
            }
        else
            {
            buffer.append(", Key=");
            buffer.append(oKey);
            }
        
        return buffer.toString();
        }
    
    // Accessor for the property "Key"
    /**
     * Getter for property Key.<p>
    * 
    * The remote key for the load operation (null if multiple keys are
    * specified)
     */
    public Object getKey()
        {
        return this.__m_Key;
        }
    
    // Accessor for the property "Keys"
    /**
     * Getter for property Keys.<p>
    * 
    * The list of remote keys for the loadAll operation (null if a single key
    * is specified)
     */
    public Collection getKeys()
        {
        return this.__m_Keys;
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
            // The name is kept with slashes and converted to dots before Class.forName.
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$ReadRequest".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            // Rethrown as an Error, so callers need not handle a checked exception.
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
        return new NamedCacheAdapter$ReadRequest();
        }
    //-- getter for static property _Instance
    
    //++ getter for virtual constant _Module
    /**
     * Getter for property _Module.<p>
    * Accessor for this component's module.
     */
    private final Component get_Module()
        {
        // The module of this component is its parent.
        return get_Parent();
        }
    //-- getter for virtual constant _Module
    
    // Declared at the super level
    /**
     * Reads the requested value or entries from the cache and returns them
     * in a ReadResponse.
     */
    public Message onReceived()
        {
        NamedCache cacheRemote = getNamedCache();
        
        Map    mapRead = null;
        Object oRead   = null;
        Object oKey    = getKey();
        
        // A null key selects the bulk getAll path, and a non-null key uses a plain Map.get.
        if (oKey == null)
            {
            mapRead = cacheRemote.getAll(getKeys());
            }
        else
            {
            oRead = cacheRemote.get(oKey);
            }
        
        // Only one result is meaningful. mapRead stays null for a single key, and oRead stays null
        // for bulk. ReadResponse.write picks its wire form from whether Entries is null.
        NamedCacheAdapter$ReadResponse msg = (NamedCacheAdapter$ReadResponse) getAdapter().instantiateMessage("ReadResponse");
        
        msg.setCacheName(getCacheName());
        msg.setEntries(mapRead);
        msg.setValue(oRead);
        
        return msg;
        }
    
    // Declared at the super level
    public void read()
        {
        super.read();
        
        StreamMessage message = (StreamMessage) getMessage();
        try
            {
            // This flag is passed only when keys are decoded. write() uses JmsMessage.writeObject
            // without it.
            boolean fDistributed = isDistributedCache();
            // The wire layout, in order, is a boolean bulk flag followed by either an int count
            // and that many keys, or one key. write() must emit the same order.
            boolean fBulk        = message.readBoolean();
        
            if (fBulk)
                {
                int cKeys = message.readInt();
                // Key order and duplicates are kept. A count of 0 yields an empty collection, not
                // null, so the message stays bulk.
                Collection colKeys = new ArrayList();
                for (int i = 0; i < cKeys; ++i)
                    {
                    colKeys.add(readObject(message, fDistributed));
                    }
        
                setKeys(colKeys);
                }
            else
                {
                setKey(readObject(message, fDistributed));
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
    
    // Accessor for the property "Key"
    /**
     * Setter for property Key.<p>
    * The remote key for the load operation (null if multiple keys are
    * specified)
     */
    public void setKey(Object pKey)
        {
        this.__m_Key = pKey;
        }
    
    // Accessor for the property "Keys"
    /**
     * Setter for property Keys.<p>
    * The list of remote keys for the loadAll operation (null if a single key
    * is specified)
     */
    public void setKeys(Collection pKeys)
        {
        this.__m_Keys = pKeys;
        }
    
    // Declared at the super level
    public void write()
        {
        super.write();
        
        StreamMessage message = (StreamMessage) getMessage();
        try
            {
            Object     oKey  = getKey();
            Collection colKeys = getKeys();
            boolean    fBulk   = (oKey == null);
        
            // Exactly one of Key and Keys must be set, so both null or both set fails. A null Key
            // always means bulk, so a single null key cannot be sent.
            Component._assert(fBulk ^ (colKeys == null),
                    "ReadRequest contains illegal key/keys combination");
        
            message.writeBoolean(fBulk);
            if (fBulk)
                {
                // The keys are copied to an array so the count written matches the number of keys
                // that follow.
                Object[]   aoKeys = colKeys.toArray();
                int cKeys  = aoKeys.length;
        
                message.writeInt(cKeys);
                for (int i = 0; i < cKeys; ++i)
                    {
                    JmsMessage.writeObject(
                        message, aoKeys[i]);
                    }
                }
            else
                {
                JmsMessage.writeObject(message, oKey);
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
    }
