package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;

/**
 * Reply to an aggregation request. After the common NamedCacheMessage header, the stream carries
 * exactly one object, the aggregation result.
 */
public class NamedCacheAdapter$AggregateResponse
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    // Fields declarations
    private Object __m_Result;

    // Default constructor
    public NamedCacheAdapter$AggregateResponse() {
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$AggregateResponse(String sName, com.tangosol.coherence.Component compParent,
            boolean fInit) {
        // The superclass is passed false so that it does not initialize. This class's own __init
        // then runs once, only when fInit is true.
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
            // The type number 123 is what tells this message apart from its siblings: ClearRequest
            // is 110, ClearResponse 111, ContainsRequest 112 and ContainsResponse 113.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(123);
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
            clz = Class.forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$AggregateResponse"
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
        return new NamedCacheAdapter$AggregateResponse();
    }
    //-- getter for static property _Instance

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    // Declared methods

    protected String getDescription() {
        StringBuffer buffer = new StringBuffer(super.getDescription());
        buffer.append(", Result=");
        buffer.append(getResult());
        return buffer.toString();
    }

    /**
     * A response ends the exchange, so receiving one produces no further message.
     */
    public Message onReceived() {
        return null;
    }

    /**
     * The read order must mirror write(): the superclass header first, then the single result
     * object.
     */
    public void read() {
        super.read();

        // The message must be a StreamMessage; any other JMS message type fails here with
        // ClassCastException.
        javax.jms.StreamMessage message = (javax.jms.StreamMessage) getMessage();
        try {
            setResult(readObject(message));
        } catch (javax.jms.JMSException e) {
            // read() declares no checked exception, so the JMSException is rethrown unchecked.
            throw new com.tangosol.util.WrapperException(e);
        }
    }

    /**
    * Setter for property Result.<p>
    * Property holding the result of the aggregation.
    */
    public void setResult(Object oResult) {
        __m_Result = oResult;
    }

    public void write() {
        super.write();

        javax.jms.StreamMessage message = (javax.jms.StreamMessage) getMessage();
        try {
            JmsMessage.writeObject(message, getResult());
        } catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e);
        }
    }

    // Accessor for the property "Result"
    /**
    * Getter for property Result.<p>
    * Property holding the result of the aggregation.
    */
    public Object getResult() {
        return __m_Result;
    }
}
