package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

/**
 * Acknowledgement of a ClearRequest. It carries only the header, with the cache name set by the
 * receiver of the clear.
 */
public class NamedCacheAdapter$ClearResponse
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    // Default constructor
    public NamedCacheAdapter$ClearResponse() {
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$ClearResponse(String sName, com.tangosol.coherence.Component compParent, boolean fInit) {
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
            // Type 111 pairs with ClearRequest's 110. It is marked idempotent, like the other
            // responses.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(111);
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
                    .forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$ClearResponse"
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
        return new NamedCacheAdapter$ClearResponse();
    }
    //-- getter for static property _Instance

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    // Declared methods

    public com.tangosol.coherence.component.comm.Message onReceived() {
        // A response ends the exchange, so no further message is produced.
        return null;
    }

    /**
     * There is no payload beyond the header, so read() and write() only delegate. Any added field
     * must be written and read in the same order.
     */
    public void read() {
        super.read();
    }

    public void write() {
        super.write();
    }
}
