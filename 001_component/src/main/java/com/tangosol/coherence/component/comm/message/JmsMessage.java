package com.tangosol.coherence.component.comm.message;

import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
 * Abstract component represents a JMS message exchanged.
 * 
 */
public abstract class JmsMessage
        extends    com.tangosol.coherence.component.comm.Message
{

    // ---- Fields declarations ----
    
    /**
     * Property ClassLoader
     *
     * The ClassLoader used to load message classes.
     */
    private ClassLoader __m_ClassLoader;
    
    /**
     * Property Message
     *
     * JMS Message that is being processed.
     */
    private javax.jms.Message __m_Message;
    
    /**
     * Property Session
     *
     * JMS Session that is being processed.
     */
    private javax.jms.Session __m_Session;
    
    /**
     * Property Verbose
     */
    private boolean __m_Verbose;
    
    /**
     * Property PROPERTY_PROTOCOL
     *
     * A property identifying the protocol used.
     */
    public static final java.lang.String PROPERTY_PROTOCOL = "coherence_protocol";
    
    /**
     * Property PROPERTY_TYPE_ID
     *
     * A property identifying the type of the message.
     */
    public static final java.lang.String PROPERTY_TYPE_ID = "coherence_type_identifier";
    
    /**
     * Property PROPERTY_VERSION_MAJOR
     *
     * A property identifying the major version.
     */
    public static final java.lang.String PROPERTY_VERSION_MAJOR = "coherence_protocol_major";
    
    /**
     * Property PROPERTY_VERSION_MINOR
     *
     * A property identifying the minor version.
     */
    public static final java.lang.String PROPERTY_VERSION_MINOR = "coherence_protocol_minor";
    
    // Default constructor
    public JmsMessage(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
    {
        super(sName, compParent, false);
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
            return Class.forName("com/tangosol/coherence/component/comm/message/JmsMessage".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    /**
     * Getter for property _Module.<p>
    * Holonic parent relative to this component (derived from containment
    * hierarchy) 
     */
    private final com.tangosol.coherence.Component get_Module()
    {
        return this;
    }

    // Accessor for the property "ClassLoader"
    /**
     * Getter for property ClassLoader.<p>
    * The ClassLoader used to load message classes.
     */
    public ClassLoader getClassLoader()
        {
        return __m_ClassLoader;
        }

    // Declared at the super level
    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer(super.getDescription());
        sb.append(", ClassLoader=");
        sb.append(getClassLoader());
        sb.append(", Message=");
        sb.append(getMessage());
        sb.append(", Session=");
        sb.append(getSession());
        return sb.toString();
        }

    // Accessor for the property "Message"
    /**
     * Getter for property Message.<p>
    * JMS Message that is being processed.
     */
    public javax.jms.Message getMessage()
        {
        return __m_Message;
        }

    // Accessor for the property "Session"
    /**
     * Getter for property Session.<p>
    * JMS Session that is being processed.
     */
    public javax.jms.Session getSession()
        {
        return __m_Session;
        }

    // Accessor for the property "Verbose"
    /**
     * Getter for property Verbose.
     */
    public boolean isVerbose()
        {
        return __m_Verbose;
        }

    // Accessor implementation
    /**
     * Setter for property ClassLoader.<p>
    * The ClassLoader used to load message classes.
     */
    public void setClassLoader(ClassLoader loader)
        {
        __m_ClassLoader = loader;
        }

    /**
     * Setter for property Message.<p>
    * JMS Message that is being processed.
     */
    public void setMessage(javax.jms.Message msg)
        {
        __m_Message = msg;
        }

    /**
     * Setter for property Session.<p>
    * JMS Session that is being processed.
     */
    public void setSession(javax.jms.Session session)
        {
        __m_Session = session;
        }

    /**
     * Setter for property Verbose.
     */
    protected void setVerbose(boolean fVerbose)
        {
        __m_Verbose = fVerbose;
        }

    // Declared at the super level
    public void read()
        {
        javax.jms.StreamMessage msg = (javax.jms.StreamMessage) getMessage();
    
        com.tangosol.coherence.Component._assert(msg != null, "JmsMessage.getMessage() == null");
    
        try {
            com.tangosol.coherence.Component._assert(
                com.tangosol.util.Base.equals(getProtocol(), msg.getStringProperty(PROPERTY_PROTOCOL)),
                "The received JMS Message has an incompatible protocol identifier.");
            com.tangosol.coherence.Component._assert(
                getMajorVersion()== msg.getIntProperty(PROPERTY_VERSION_MAJOR),
                "The received JMS Message has an incompatible version identifier.");
            com.tangosol.coherence.Component._assert(
                getMinorVersion() == msg.getIntProperty(PROPERTY_VERSION_MINOR),
                "The received JMS Message has an incompatible version identifier.");
            com.tangosol.coherence.Component._assert(
                getType()== msg.getIntProperty(PROPERTY_TYPE_ID),
                "The received JMS Message has an incompatible type identifier.");
        }
        catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e, "Caught JMS exception during read.");
            }}
    
    /**
     * Read the next sub-message as a Binary.
     */
    protected static Binary readBinary(StreamMessage msg)
            throws JMSException
        {
        return new Binary((byte[]) msg.readObject());
        }
    
    /**
     * Read the next sub-message and deserialize it using the ClassLoader.
     */
    protected Object readObject(StreamMessage msg)
            throws JMSException
        {
        return ExternalizableHelper.fromBinary(readBinary(msg), getClassLoader());
        }
    
    public void write()
        {
        // component validation
        javax.jms.Session session = getSession();
        com.tangosol.coherence.Component._assert(session != null, "JmsMessage.getSession() == null");
        try {
            javax.jms.StreamMessage msg = session.createStreamMessage();
            // associate a new message with the component
            setMessage(msg);
            msg.setStringProperty(PROPERTY_PROTOCOL, getProtocol());
            msg.setIntProperty(PROPERTY_VERSION_MAJOR, getMajorVersion());
            msg.setIntProperty(PROPERTY_VERSION_MINOR, getMinorVersion());
            msg.setIntProperty(PROPERTY_TYPE_ID, getType());
        }
        catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e, "Caught JMS exception during write.");
            }}
    
    /**
     * Write the object as a sub-message holding its serialized Binary form.
     */
    protected static void writeObject(StreamMessage msg, Object o)
            throws JMSException
        {
        Binary bin = o instanceof Binary ? (Binary) o : ExternalizableHelper.toBinary(o);
        msg.writeBytes(bin.toByteArray());
        }
}
