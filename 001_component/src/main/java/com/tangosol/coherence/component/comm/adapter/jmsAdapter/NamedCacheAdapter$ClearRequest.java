package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

/**
 * Request to remove every entry from a named cache. The header carries the cache name, and there
 * is no body beyond it.
 */
public class NamedCacheAdapter$ClearRequest
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    // Default constructor
    public NamedCacheAdapter$ClearRequest() {
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$ClearRequest(String sName, com.tangosol.coherence.Component compParent, boolean fInit) {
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
            // Not idempotent, since it changes the cache. Type 110 is answered by ClearResponse,
            // type 111.
            setIdempotent(false);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(110);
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
            // The name contains no '/', so replace leaves it unchanged. A missing class surfaces
            // as NoClassDefFoundError.
            clz = Class
                    .forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$ClearRequest"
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
        return new NamedCacheAdapter$ClearRequest();
    }
    //-- getter for static property _Instance

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    // Declared methods

    public com.tangosol.coherence.component.comm.Message onReceived() {
        // The read-only check comes before clear(), so it runs before any entry is removed.
        checkReadOnly();

        getNamedCache().clear();

        NamedCacheAdapter$ClearResponse response = (NamedCacheAdapter$ClearResponse) getAdapter()
                .instantiateMessage("ClearResponse");
        // The reply names the same cache as the request.
        response.setCacheName(getCacheName());

        return response;
    }

    /**
     * There are no fields beyond the header, so read() and write() only delegate. A field added
     * later must go in both, in the same order.
     */
    public void read() {
        super.read();
    }

    public void write() {
        super.write();
    }
}
