package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.net.NamedCache;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.WrapperException;

import java.util.Comparator;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
* Implements JMS "Index Request Message".
*/
public class NamedCacheAdapter$IndexRequest
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property Action
     *
     * The IndexOperation.
     */
    private int __m_Action;
    
    /**
     * Property Comparator
     *
     * The optional Comparator object.
     */
    private Comparator __m_Comparator;
    
    /**
     * Property Ordered
     *
     * The "ordered" flag.
     */
    private boolean __m_Ordered;
    
    /**
     * Property ValueExtractor
     *
     * The ValueExtractor object.
     */
    private ValueExtractor __m_ValueExtractor;
    
    /**
     * Property ACTION_ADD
     *
     * Signifies that we are adding an index.
     * 
     * @see #getAction
     */
    public static final int ACTION_ADD = 0;
    
    /**
     * Property ACTION_REMOVE
     *
     * Signifies that we are removing an index.
     * 
     * @see #getAction
     */
    public static final int ACTION_REMOVE = 1;
    
    // Default constructor
    public NamedCacheAdapter$IndexRequest()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public NamedCacheAdapter$IndexRequest(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$IndexRequest"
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
        return new NamedCacheAdapter$IndexRequest();
        }
    
    //++ getter for virtual property Action
    /**
    * Getter for property Action.<p>
    * The IndexOperation.
    */
    public int getAction()
        {
        return this.__m_Action;
        }
    
    //++ getter for virtual property Comparator
    /**
    * Getter for property Comparator.<p>
    * The optional Comparator object.
    */
    public Comparator getComparator()
        {
        return this.__m_Comparator;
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
        
        int nAction = getAction();
        sb.append(", Action=");
        
        switch (nAction)
            {
            case ACTION_ADD:
                sb.append("ADD");
                break;
        
            case ACTION_REMOVE:
                sb.append("REMOVE");
                break;
        
            default:
                sb.append("<unknown>");
            }
        
        sb.append(", ValueExtractor=");
        sb.append(getValueExtractor());
        
        if (nAction == ACTION_ADD)
            {
            sb.append(", Ordered=")
              .append(isOrdered());
        
            Object oComp = getComparator();
            if (oComp != null)
                {
                sb.append(", Comparator=")
                  .append(oComp);
                }
            }
        return sb.toString();
        }
    
    //++ getter for virtual property ValueExtractor
    /**
    * Getter for property ValueExtractor.<p>
    * The ValueExtractor object.
    */
    public ValueExtractor getValueExtractor()
        {
        return this.__m_ValueExtractor;
        }
    
    //++ getter for virtual property Ordered
    /**
    * Getter for property Ordered.<p>
    * The "ordered" flag.
    */
    public boolean isOrdered()
        {
        return this.__m_Ordered;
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
            setIdempotent(false);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(120);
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
    
    // Accessor for the property "Action"
    /**
    * Setter for property Action.<p>
    * The IndexOperation.
    */
    public void setAction(int pAction)
        {
        __m_Action = pAction;
        }
    
    // Accessor for the property "Comparator"
    /**
    * Setter for property Comparator.<p>
    * The optional Comparator object.
    */
    public void setComparator(Comparator compare)
        {
        __m_Comparator = compare;
        }
    
    // Accessor for the property "Ordered"
    /**
    * Setter for property Ordered.<p>
    * The "ordered" flag.
    */
    public void setOrdered(boolean fOrdered)
        {
        __m_Ordered = fOrdered;
        }
    
    // Accessor for the property "ValueExtractor"
    /**
    * Setter for property ValueExtractor.<p>
    * The ValueExtractor object.
    */
    public void setValueExtractor(ValueExtractor extractor)
        {
        __m_ValueExtractor = extractor;
        }

    // Declared at the super level
    public void read()
        {
        super.read();

        StreamMessage msg = (StreamMessage) getMessage();
        
        try
            {
            int nAction = msg.readInt();
            setAction(nAction);
        
            setValueExtractor((ValueExtractor) readObject(msg));
        
            if (nAction == ACTION_ADD)
                {
                setOrdered(msg.readBoolean());
                setComparator((Comparator) readObject(msg));
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Declared at the super level
    public void write()
        {
        super.write();

        StreamMessage msg = (StreamMessage) getMessage();
        
        try
            {
            int nAction = getAction();
            Object extractor = getValueExtractor();
        
            Component._assert(nAction >= ACTION_ADD && nAction <= ACTION_REMOVE,
                "IndexRequest contains an illegal action: " + nAction);
            Component._assert(extractor != null,
                "IndexRequest.getValueExtractor() == null");
        
            msg.writeInt(nAction);
            JmsMessage.writeObject(msg, extractor);
        
            if (nAction == ACTION_ADD)
                {
                msg.writeBoolean(isOrdered());
                JmsMessage.writeObject(msg, getComparator());
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Declared at the super level
    /**
    * On the receipt of the "IndexRequest" JMS-message this method will
    * add/remove the index as dictated by this message instance.
    */
    public Message onReceived()
        {
        NamedCache cache = getNamedCache();
        ValueExtractor extractor = getValueExtractor();
        
        switch (getAction())
            {
            case ACTION_ADD:
                cache.addIndex(extractor, isOrdered(), getComparator());
                break;
        
            case ACTION_REMOVE:
                cache.removeIndex(extractor);
                break;
        
            default:
                throw new IllegalStateException("Illegal action: " + getAction());
            }
        
        NamedCacheAdapter$IndexResponse msgResponse = (NamedCacheAdapter$IndexResponse)
            getAdapter().instantiateMessage("IndexResponse");
        msgResponse.setCacheName(getCacheName());
        
        return msgResponse;
        }
    }
