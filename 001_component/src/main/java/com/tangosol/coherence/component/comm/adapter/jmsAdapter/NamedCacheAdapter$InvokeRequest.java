package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap.EntryProcessor;
import com.tangosol.util.WrapperException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
* Implements JMS "Invocation Request Message".
*/
public class NamedCacheAdapter$InvokeRequest
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property Agent
     *
     * The EntryProcessor to invoke.
     */
    private EntryProcessor __m_Agent;
    
    /**
     * Property Filter
     *
     * The filter to invoke against.
     */
    private Filter __m_Filter;
    
    /**
     * Property Key
     *
     * The key to invoke against.
     */
    private Object __m_Key;
    
    /**
     * Property Keys
     *
     * The keys to invoke against.
     */
    private Collection __m_Keys;
    
    // Default constructor
    public NamedCacheAdapter$InvokeRequest()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public NamedCacheAdapter$InvokeRequest(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$InvokeRequest"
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
        return new NamedCacheAdapter$InvokeRequest();
        }
    
    /**
    * Getter for property Agent.<p>
    * The EntryProcessor to invoke.
    */
    public EntryProcessor getAgent()
        {
        return __m_Agent;
        }
    
    // Declared at the super level
    /**
    * Specifies the description for the <code>Message</code>. This is the main 
    * content of a toString() call. This method is typically over-ridden by 
    * Message implementations to provide additional information.
    */
    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer(super.getDescription());
        
        Object oKey = getKey();
        if (oKey == null)
            {
            Object oFilter = getFilter();
            if (oFilter == null)
                {
                sb.append(", Keys=")
                  .append(getKeys());
                }
            else
                {
                sb.append(", Filter=")
                  .append(oFilter);
                }
            }
        else
            {
            sb.append(", Key=")
              .append(oKey);
            }
        
        sb.append(", Agent=")
          .append(getAgent());
        
        return sb.toString();
        }
    
    /**
    * Getter for property Filter.<p>
    * The filter to invoke against.
    */
    public Filter getFilter()
        {
        return __m_Filter;
        }
    
    /**
    * Getter for property Key.<p>
    * The key to invoke against.
    */
    public Object getKey()
        {
        return __m_Key;
        }
    
    /**
    * Getter for property Keys.<p>
    * The keys to invoke against.
    */
    private Collection getKeys()
        {
        return __m_Keys;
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
            setType(124);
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

        StreamMessage msg = (StreamMessage) getMessage();
        
        try
            {
            if (msg.readBoolean())
                {
                if (msg.readBoolean())
                    {
                    setFilter((Filter) readObject(msg));
                    }
                else
                    {
                    int cKeys = msg.readInt();
                    if (cKeys < 0)
                        {
                        throw new IllegalArgumentException("Illegal key count: " + cKeys);
                        }
                    Collection colKeys = new ArrayList();
                    for (int i = 0; i < cKeys; i++)
                        {
                        colKeys.add(readObject(msg));
                        }
                    setKeys(colKeys);
                    }
                }
            else
                {
                setKey(readObject(msg));
                }
        
            setAgent((EntryProcessor) readObject(msg));
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Accessor for the property "Agent"
    /**
    * Setter for property Agent.<p>
    * The EntryProcessor to invoke.
    */
    public void setAgent(EntryProcessor agent)
        {
        __m_Agent = agent;
        }
    
    // Accessor for the property "Filter"
    /**
    * Setter for property Filter.<p>
    * The filter to invoke against.
    */
    public void setFilter(Filter filter)
        {
        __m_Filter = filter;
        }
    
    // Accessor for the property "Key"
    /**
    * Setter for property Key.<p>
    * The key to invoke against.
    */
    public void setKey(Object oKey)
        {
        __m_Key = oKey;
        }
    
    /**
    * Setter for property Keys.<p>
    * The keys to invoke against.
    */
    public void setKeys(Collection colKeys)
        {
        __m_Keys = colKeys;
        }

    // Declared at the super level
    public void write()
        {
        super.write();

        StreamMessage msg = (StreamMessage) getMessage();
        
        try
            {
            Object oAgent    = getAgent();
            Object oFilter   = getFilter();
            Object oKey      = getKey();
            Collection colKeys  = getKeys();
        
            boolean fBulk   = (oKey == null);
            boolean fFilter = (colKeys == null);
        
            Component._assert(oKey != null ^ oFilter != null ^ colKeys != null,
                "InvokeRequest contains illegal key/filter/keys combination");
            Component._assert(oAgent != null,
                "InvokeRequest.getAgent() == null");
        
            msg.writeBoolean(fBulk);
        
            if (fBulk)
                {
                msg.writeBoolean(fFilter);
                if (fFilter)
                    {
                    JmsMessage.writeObject(msg, oFilter);
                    }
                else
		    {
        	    Object[] aoKeys = colKeys.toArray();
        	    int cKeys = aoKeys.length;
                    msg.writeInt(cKeys);
        
                    for (int i = 0; i < cKeys; i++)
                	{
                	JmsMessage.writeObject(msg, aoKeys[i]);
                	}
                    }
                }
            else
                {
                JmsMessage.writeObject(msg, oKey);
                }
        
            JmsMessage.writeObject(msg, oAgent);
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Declared at the super level
    /**
    * On the receipt of the "InvokeRequest" JMS-message this method will
    * cause the entry processor to be invoked against the cache.
    */
    public Message onReceived()
        {
        checkReadOnly();
        
        String sName = getCacheName();
        NamedCache cache = CacheFactory.getCache(sName);
        EntryProcessor agent = getAgent();
        
        Object oResult;
        Map    mapResults;
        Object oKey = getKey();
        
        if (oKey == null)
            {
            oResult = null;
            Filter filter = getFilter();
            if (filter == null)
                {
                mapResults = cache.invokeAll(getKeys(), agent);
                }
            else
                {
                mapResults = cache.invokeAll(filter, agent);
                }
            }
        else
            {
            oResult = cache.invoke(oKey, agent);
            mapResults = null;
            }
        
        NamedCacheAdapter$InvokeResponse msgResponse = (NamedCacheAdapter$InvokeResponse)
            getAdapter().instantiateMessage("InvokeResponse");
        msgResponse.setCacheName(sName);
        msgResponse.setResult(oResult);
        msgResponse.setResults(mapResults);
        
        return msgResponse;
        }
    }
