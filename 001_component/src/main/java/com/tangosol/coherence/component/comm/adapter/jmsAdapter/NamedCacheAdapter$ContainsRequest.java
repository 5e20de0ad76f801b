package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.component.comm.message.JmsMessage;

/**
 * Asks whether a named cache holds a key or, when the key is null, a value. Exactly one of Key and
 * Value may be non-null, and write() asserts this.
 */
public class NamedCacheAdapter$ContainsRequest
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    // Fields declarations
    private Object __m_Key;
    private Object __m_Value;

    // Default constructor
    public NamedCacheAdapter$ContainsRequest() {
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$ContainsRequest(String sName, com.tangosol.coherence.Component compParent, boolean fInit) {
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
            // Type 112 is answered by ContainsResponse, type 113.
            setIdempotent(false);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(112);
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
                    .forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$ContainsRequest"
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
        return new NamedCacheAdapter$ContainsRequest();
    }
    //-- getter for static property _Instance

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    // Declared methods

    protected String getDescription() {
        StringBuffer buffer = new StringBuffer(super.getDescription());

        Object oKey = getKey();
        // without a key the request is a value lookup
        if (oKey == null) {
            buffer.append(", Value=");
            buffer.append(getValue());
        } else {
            buffer.append(", Key=");
            buffer.append(oKey);
        }

        return buffer.toString();
    }

    public com.tangosol.coherence.component.comm.Message onReceived() {
        // Unlike ClearRequest, there is no checkReadOnly() here, because the lookup only reads the
        // cache.
        com.tangosol.net.NamedCache cache = getNamedCache();

        Object key = getKey();
        // A null key selects containsValue. A null key therefore can never be tested with
        // containsKey.
        boolean fContains = key == null
                ? cache.containsValue(getValue())
                : cache.containsKey(key);

        NamedCacheAdapter$ContainsResponse response = (NamedCacheAdapter$ContainsResponse) getAdapter()
                .instantiateMessage("ContainsResponse");
        response.setCacheName(getCacheName());
        response.setContains(fContains);

        return response;
    }

    public void read() {
        super.read();

        javax.jms.StreamMessage message = (javax.jms.StreamMessage) getMessage();
        try {
            // A leading boolean selects which field follows: true means a key, false means a
            // value. It must match the flag written by write().
            if (message.readBoolean()) {
                // The key is read with the isDistributedCache() flag. The value is kept as Binary
                // and passed to containsValue without being deserialized.
                setKey(readObject(message, isDistributedCache()));
            } else {
                setValue(JmsMessage.readBinary(message));
            }
        } catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e);
        }
    }

    /**
    * Setter for property Key.<p>
    * Property holding a key for a Contains operation against a Map.
    */
    public void setKey(Object oKey) {
        __m_Key = oKey;
    }

    /**
    * Setter for property Value.<p>
    * Property holding a binary value for a Contains operation against a
    * Map.
    */
    public void setValue(Object oValue) {
        __m_Value = oValue;
    }

    public void write() {
        super.write();

        javax.jms.StreamMessage message = (javax.jms.StreamMessage) getMessage();
        try {
            Object oKey = getKey();
            Object oValue = getValue();

            // The flag comes from the value, not the key: a null value means a key lookup. The
            // assertion passes only for key set with value null (true ^ false) or key null with
            // value set (false ^ true). Both null or both set fails.
            boolean fKey = oValue == null;
            com.tangosol.coherence.Component._assert(fKey ^ oKey == null,
                    "ContainsRequest contains invalid key/value combination");

            // The flag is written before the object, because read() needs it to know which field
            // to fill.
            message.writeBoolean(fKey);
            if (fKey) {
                JmsMessage.writeObject(message, oKey);
            } else {
                JmsMessage.writeObject(message, oValue);
            }
        } catch (javax.jms.JMSException e) {
            throw new com.tangosol.util.WrapperException(e);
        }
    }

    // Accessor for the property "Key"
    /**
    * Getter for property Key.<p>
    * Property holding a key for a Contains operation against a Map.
    */
    public Object getKey() {
        return __m_Key;
    }

    // Accessor for the property "Value"
    /**
    * Getter for property Value.<p>
    * Property holding a binary value for a Contains operation against a
    * Map.
    */
    public Object getValue() {
        return __m_Value;
    }
}
