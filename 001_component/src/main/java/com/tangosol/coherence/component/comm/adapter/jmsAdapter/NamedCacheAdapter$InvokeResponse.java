package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.util.WrapperException;

import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
* Implements JMS "Invocation Response Message".
*/
public class NamedCacheAdapter$InvokeResponse
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property Result
     *
     * The invocation result.
     */
    private Object __m_Result;
    
    /**
     * Property Results
     *
     * The invocation results.
     */
    private Map __m_Results;
    
    // Default constructor
    public NamedCacheAdapter$InvokeResponse()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public NamedCacheAdapter$InvokeResponse(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$InvokeResponse"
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
        return new NamedCacheAdapter$InvokeResponse();
        }
    
    /**
    * Getter for property Result.<p>
    * The invocation result.
    */
    public Object getResult()
        {
        return __m_Result;
        }
    
    /**
    * Getter for property Results.<p>
    * The invocation results.
    */
    public Map getResults()
        {
        return __m_Results;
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
        
        Object oResults = getResults();
        if (oResults == null)
            {
            sb.append(", Result=")
              .append(getResult());
            }
        else
            {
            sb.append(", Results=")
              .append(oResults);
            }
        
        return sb.toString();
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
            setType(125);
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
                int cResults = msg.readInt();
                if (cResults < 0)
                    {
                    throw new IllegalArgumentException("Illegal result count: " + cResults);
                    }
                Map mapResults = new HashMap();
        
                for (int i = 0; i < cResults; ++i)
                    {
                    Object oKey   = readObject(msg);
                    Object oValue = readObject(msg);
                    mapResults.put(oKey, oValue);
                    }
        
                setResults(mapResults);
                }
            else
                {
                setResult(readObject(msg));
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Accessor for the property "Result"
    /**
    * Setter for property Result.<p>
    * The invocation result.
    */
    public void setResult(Object oResult)
        {
        __m_Result = oResult;
        }
    
    // Accessor for the property "Results"
    /**
    * Setter for property Results.<p>
    * The invocation results.
    */
    public void setResults(Map map)
        {
        __m_Results = map;
        }

    // Declared at the super level
    public void write()
        {
        super.write();

        StreamMessage msg = (StreamMessage) getMessage();
        
        try
            {
            Map mapResults = getResults();
            boolean fBulk = (mapResults != null);
        
            msg.writeBoolean(fBulk);
            if (fBulk)
                {
        	Object[] aoResults = mapResults.entrySet().toArray();
        	int cResults = aoResults.length;
                msg.writeInt(cResults);
        
                for (int i = 0; i < cResults; ++i)
                    {    
                    Map.Entry entry = (Map.Entry) aoResults[i];
        
                    JmsMessage.writeObject(msg, entry.getKey());
                    JmsMessage.writeObject(msg, entry.getValue());
                    }
                }
            else
                {
                JmsMessage.writeObject(msg, getResult());
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Declared at the super level
    /**
    * On the receipt of the "InvocationResponse" JMS-message it is expected
    * that we will do absolutely nothing.
    */
    public Message onReceived()
        {
        return null;
        }
    }
