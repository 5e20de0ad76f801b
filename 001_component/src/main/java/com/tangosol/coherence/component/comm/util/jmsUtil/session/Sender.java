package com.tangosol.coherence.component.comm.util.jmsUtil.session;

/**
 * This is a JMS utility to facilitate sending an asynchronous message
 * over JMS. 
 */
public class Sender
        extends com.tangosol.coherence.component.comm.util.jmsUtil.Session
    {

    // Initializing constructor
    public Sender(String sId, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // The base constructor is passed false so that initialization runs only once, here, and
        // only when fInit is set.
        super(sId, compParent, false);
        
        if (fInit)
            {
            __init();
            }
        }

    // Default constructor
    public Sender()
        {
        // Default construction has no id and no parent, and initializes fully.
        this(null, null, true);
        }

    // Main initializer
    public void __init()
        {
        // PRIVATE INIT
        __initPrivate();

        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // Private initializer
    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    // Callback implementation
    public void close() throws javax.jms.JMSException
        {
        // The producer is closed before the inherited close runs, which is the reverse of the
        // order used by open().
        com.tangosol.coherence.component.comm.util.JmsUtil.close(getMessageProducer());
        super.close();
        }

    public boolean equals(java.lang.Object o)
        {
        // Only another Sender can be equal to this one; the inherited equals decides the rest.
        if (!(o instanceof Sender))
            return false;

        return super.equals(o);
        }

    // Accessor for the property "Description"
    /**
     * Getter for property Description.<p>
    * Returns the descriptive description of this Sender.
     */
    protected String getDescription()
        {
        // Extends the inherited description with the producer, which is null before open() or
        // after a failed open.
        StringBuffer sb = new StringBuffer(super.getDescription());
                
        sb.append(", Producer=")
          .append(getMessageProducer());
        
        return sb.toString();
        }

    // Accessor for the property "MessageProducer"
    /**
     * Getter for property MessageProducer.<p>
    * A reference to a MessageProducer associated with the Sender.
     */
    protected javax.jms.MessageProducer getMessageProducer()
        {
        return __m_MessageProducer;
        }

    /**
     * Return the Class object of this component.
     */
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/comm/util/jmsUtil/session/Sender".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            // The checked exception is rethrown as an Error, so callers of get_CLASS() need no
            // handler.
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    // From interface: com.tangosol.coherence.Component.DynamicChild
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new com.tangosol.coherence.component.comm.util.jmsUtil.session.Sender();
        }

    // From interface: com.tangosol.coherence.Component.DynamicComposite
    // Declared at the super level
    /**
     * Getter for property _Module.<p>
    * Helper property that provides access to the module instance to which this
    * component belongs. If this component is a module, then this property's
    * value is a reference to this component.
     */
    private final com.tangosol.coherence.Component get_Module()
        {
        return this;
        }

    // Callback implementation
    public void open(javax.jms.Connection connection, javax.jms.Destination dest) 
            throws javax.jms.JMSException 
        {
        // The inherited open must run first, because the producer is created from getSession().
        super.open(connection, dest);
        
        // prepare the sender for use
        setMessageProducer(com.tangosol.coherence.component.comm.util.JmsUtil.createMessageProducer(getSession()));
        }

    // Callback implementation
    public void send(javax.jms.Destination topic, javax.jms.Message msg)
            throws javax.jms.JMSException
        {
        // Uses the shared default time-to-live from Session.
        send(topic, msg, com.tangosol.coherence.component.comm.util.jmsUtil.Session.getDefaultTimeToLive());
        }

    // Callback implementation
    /**
     * Send a message.
     */
    public void send(javax.jms.Destination topic, javax.jms.Message msg, long cTTLMillis)
            throws javax.jms.JMSException
        {
        // A correlation id is set only when one is created; a null leaves any id already on the
        // message untouched.
        String sCorrelationId = createMessageCorrelationId();
        if (sCorrelationId != null)
            {
            msg.setJMSCorrelationID(sCorrelationId);
            }
        
        // Messages go out non-persistent at the default JMS priority, so a provider failure may
        // lose them.
        com.tangosol.coherence.component.comm.util.
            JmsUtil.send(getMessageProducer(), topic, msg,     
                                  javax.jms.DeliveryMode.NON_PERSISTENT,
                                  javax.jms.Message.DEFAULT_PRIORITY, 
                                  cTTLMillis);
        }

    // Accessor for the property "MessageProducer"
    /**
     * Setter for property MessageProducer.<p>
    * A reference to a MessageProducer associated with the Sender.
     */
    protected void setMessageProducer(javax.jms.MessageProducer producer)
        {
        __m_MessageProducer = producer;
        }

    // Data members

    // Properties: Private
    private javax.jms.MessageProducer __m_MessageProducer;
    }
