package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

/**
 * Reply to a ContainsRequest. After the header it carries one boolean: the containsKey or
 * containsValue result.
 */
public class NamedCacheAdapter$ContainsResponse
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    // Fields declarations
    private boolean __m_Contains;

    // Default constructor
    public NamedCacheAdapter$ContainsResponse() {
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$ContainsResponse(String sName, com.tangosol.coherence.Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    // Main initializer
    public void __init() {
        // private initialization
        __initPrivate();

        // state initialization: public and protected properties
        try {
            // Type 113 pairs with ContainsRequest's 112. It is marked idempotent, like the other
            // responses.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(113);
            setVerbose(false);
        } catch (java.lang.Exception e) {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }

    // Private initializer
    protected void __initPrivate() {
        super.__initPrivate();
    }

    //++ getter for static property _CLASS
    // Accessor for the property "_CLASS"
    /**
    * Getter for property _CLASS.<p>
    * Property containing a reference to the Class object for this
    * component.
    */
    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class
                    .forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$ContainsResponse"
                            .replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }
    //-- getter for static property _CLASS

    //++ getter for static property _Instance
    // Accessor for the property "_Instance"
    /**
    * Getter for property _Instance.<p>
    * Property containing a "design time" instance of the component (the
    * instance used merely to obtain other component [e.g. class]
    * information in a development environment, as opposed to a "run time"
    * instance, which is used by the running application).
    */
    public static com.tangosol.coherence.Component get_Instance() {
        return new NamedCacheAdapter$ContainsResponse();
    }
    //-- getter for static property _Instance

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    // Declared methods

    protected String getDescription() {
        StringBuffer buffer = new StringBuffer(super.getDescription());
        buffer.append(", Contains=");
        buffer.append(isContains());
        return buffer.toString();
    }

    /**
     * A response ends the exchange, so no further message is produced.
     */
    public com.tangosol.coherence.component.comm.Message onReceived() {
        return null;
    }

    /**
     * The body is one boolean after the header. read() and write() must keep the same order.
     */
    public void read() {
        super.read();

        javax.jms.StreamMessage message = (javax.jms.StreamMessage) getMessage();
        try {
            // The JMSException is rethrown unchecked, because read() declares no checked
            // exception.
            setContains(message.readBoolean());
        } catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e);
        }
    }

    /**
    * Setter for property Contains.<p>
    * Property holding the Map.containsKey/containsValue result.
    */
    public void setContains(boolean fContains) {
        // The field defaults to false, so a response sent without setContains reports "not
        // contained".
        __m_Contains = fContains;
    }

    public void write() {
        super.write();

        javax.jms.StreamMessage message = (javax.jms.StreamMessage) getMessage();
        try {
            message.writeBoolean(isContains());
        } catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e);
        }
    }

    // Accessor for the property "Contains"
    /**
    * Getter for property Contains.<p>
    * Property holding the Map.containsKey/containsValue result.
    */
    public boolean isContains() {
        return __m_Contains;
    }
}
