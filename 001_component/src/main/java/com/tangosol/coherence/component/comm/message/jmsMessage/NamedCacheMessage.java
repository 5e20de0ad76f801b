package com.tangosol.coherence.component.comm.message.jmsMessage;

/**
 * Abstract component that encapsulates NamedCache name.
 * 
 */
public abstract class NamedCacheMessage
        extends    com.tangosol.coherence.component.comm.message.JmsMessage
{

    // ---- Fields declarations ----
    
    /**
     * Property CacheName
     *
     * Property CacheName
     */
    private String __m_CacheName;
    
    /**
     * Property PROPERTY_CACHE_NAME
     *
     * A property identifying the NamedCache name;
     */
    public static final String PROPERTY_CACHE_NAME = "coherence_cache_name";
    
    /**
     * Property ReadOnly
     *
     * Defines whether message should be allowed to modify data.
     */
    private static transient boolean __s_ReadOnly;
    
    static
    {
        _initStatic();
    }
    
    // Default constructor
    public NamedCacheMessage(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
    {
        super(sName, compParent, false);
    }
    
    // Private initializer
    protected void __initPrivate()
        {
        super.__initPrivate();
        }
    
    private static void _initStatic$Default()
        {
        }
    
    // Static initializer
    protected static void _initStatic()
        {
        setReadOnly(Boolean.getBoolean("tangosol.coherence.jms.readonly"));}
    
    //++ getter for static property _CLASS
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/comm/message/jmsMessage/NamedCacheMessage".replace('/', '.'));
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

    // Accessor for the property "CacheName"
    /**
     * Getter for property CacheName.<p>
    * Property CacheName
     */
    public String getCacheName()
        {
        return __m_CacheName;
        }

    // Declared at the super level
    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer(super.getDescription());
        sb.append(", Cache=");
        sb.append(getCacheName());
        return sb.toString();
        }

    // Accessor implementation
    /**
     * Setter for property CacheName.<p>
    * Property CacheName
     */
    public void setCacheName(String pCacheName)
        {
        __m_CacheName = pCacheName;
        }

    /**
     * Throw a SecurityException exception if the message is set to a
     * readonly. Typically used by subclasses that change cache data.
     */
    protected void checkReadOnly()
        {
        if (isReadOnly())
            {
            throw new java.lang.SecurityException("Operation is not allowed.");
            }}
    
    protected static boolean isReadOnly()
        {
        return __s_ReadOnly;
        }
    
    /**
     * Defines whether message should be allowed to modify data.
     */
    protected static void setReadOnly(boolean b)
        {
        __s_ReadOnly = b;
        }
    
    // Declared at the super level
    public void read()
        {
        super.read();
    
        javax.jms.StreamMessage msg = (javax.jms.StreamMessage) getMessage();
    
        try {
            setCacheName(msg.getStringProperty(PROPERTY_CACHE_NAME));
        }
        catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e, "Caught JMS exception during read.");
            }}
    
    /**
     * Read the next sub-message.
     * 
     * @param fBinary  true if the sub-message should be treated as
     * Binary
     * 
     * @return the read message
     */
    protected Object readObject(javax.jms.StreamMessage msg, boolean fBinary)
            throws javax.jms.JMSException
        {
        return fBinary ? readBinary(msg) : readObject(msg);
        }
    
    public void write()
        {
        String sName = getCacheName();
        com.tangosol.coherence.Component._assert(sName != null, "NamedCacheMessage.getCacheName() == null");
    
        super.write();
    
        javax.jms.StreamMessage msg = (javax.jms.StreamMessage) getMessage();
        try {
            msg.setStringProperty(PROPERTY_CACHE_NAME, sName);
        }
        catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e, "Caught JMS exception during write.");
            }}
    
    protected com.tangosol.net.NamedCache getNamedCache()
        {
        return com.tangosol.net.CacheFactory.getCache(getCacheName(),
            com.tangosol.util.NullImplementation.getClassLoader());
        }
    
    protected boolean isDistributedCache()
        {
        com.tangosol.net.Service service =
            getNamedCache().getCacheService();
        return com.tangosol.util.Base.equals(service.getInfo().getServiceType(),
                com.tangosol.net.CacheService.TYPE_DISTRIBUTED);
        }
}
