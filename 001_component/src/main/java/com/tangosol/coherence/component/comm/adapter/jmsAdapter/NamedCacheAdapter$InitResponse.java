package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.stub.jmsStub.NamedCacheStub;
import com.tangosol.util.UID;
import com.tangosol.util.WrapperException;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
* Implements JMS "Initialization Response Message".
*/
public class NamedCacheAdapter$InitResponse
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property MemberUID
     *
     * The UID of the remote cluster member which is exposing this named
     * cache remotely.
     */
    private UID __m_MemberUID;
    
    // Default constructor
    public NamedCacheAdapter$InitResponse()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public NamedCacheAdapter$InitResponse(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$InitResponse"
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
        return new NamedCacheAdapter$InitResponse();
        }
    
    /**
    * Getter for property MemberUID.<p>
    * The UID of the remote cluster member which is exposing this named
    * cache remotely.
    */
    public UID getMemberUID()
        {
        return __m_MemberUID;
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
        sb.append(", Member=").append(getMemberUID());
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
            setType(101);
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
            setMemberUID((UID) readObject(msg));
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
            Object oValue = getMemberUID();
        
            Component._assert(oValue != null,
                "InitResponse.getMemberUID() == null");
        
            JmsMessage.writeObject(msg, oValue);
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Accessor for the property "MemberUID"
    /**
    * Setter for property MemberUID.<p>
    * The UID of the remote cluster member which is exposing this named
    * cache remotely.
    */
    public void setMemberUID(UID oMemberUID)
        {
        __m_MemberUID = oMemberUID;
        }

    // Declared at the super level
    /**
    * On the receipt of the "Initialization Response" JMS-message we will
    * establish the peer connection between the related NamedCache and
    * the peer's Receiver.
    */
    public Message onReceived()
        {
        NamedCacheStub stubCache = (NamedCacheStub) getReceiver();
        
        try
            {
            stubCache.establishPeer
                (getMessage().getJMSReplyTo(), getMemberUID());
            }
        catch (Exception e)
            {
            throw new WrapperException(e, "Caught exception during message processing.");
            }
        
        return null;
        }
    }
