package com.tangosol.coherence.component.comm.message.jmsMessage;

/**
 * Abstract component that encapsulates CacheService name.
 * 
 */
public abstract class CacheServiceMessage
        extends    com.tangosol.coherence.component.comm.message.JmsMessage
{

    // ---- Fields declarations ----
    
    /**
     * Property PROPERTY_SERVICE_NAME
     *
     * A property identifying the CacheService name;
     */
    public static final String PROPERTY_SERVICE_NAME = "coherence_service_name";
    
    /**
     * Property ServiceName
     *
     * Property ServiceName
     */
    private String __m_ServiceName;
    
    // Default constructor
    public CacheServiceMessage(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            return Class.forName("com/tangosol/coherence/component/comm/message/jmsMessage/CacheServiceMessage".replace('/', '.'));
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

    // Declared at the super level
    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer(super.getDescription());
        sb.append(", Service=");
        sb.append(getServiceName());
        return sb.toString();
        }

    // Accessor for the property "ServiceName"
    /**
     * Getter for property ServiceName.<p>
    * Property ServiceName
     */
    public String getServiceName()
        {
        return __m_ServiceName;
        }

    // Accessor implementation
    /**
     * Setter for property ServiceName.<p>
    * Property ServiceName
     */
    public void setServiceName(String sName)
        {
        __m_ServiceName = sName;
        }

    // Declared at the super level
    public void read()
        {
        super.read();
    
        javax.jms.StreamMessage msg = (javax.jms.StreamMessage) getMessage();
        try {
            setServiceName(msg.getStringProperty(PROPERTY_SERVICE_NAME));
            }
        catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e, "Caught JMS exception during read.");
            }}
    
    public void write()
        {
        String sName = getServiceName();
        com.tangosol.coherence.Component._assert(sName != null, "CacheServiceMessage.getServiceName() == null");
    
        super.write();
    
        javax.jms.StreamMessage msg = (javax.jms.StreamMessage) getMessage();
        try {
            msg.setStringProperty(PROPERTY_SERVICE_NAME, sName);
        }
        catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e, "Caught JMS exception during write.");
            }}
}
