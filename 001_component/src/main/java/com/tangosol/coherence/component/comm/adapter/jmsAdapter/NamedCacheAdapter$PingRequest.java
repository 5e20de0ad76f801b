/*
 * Ping request message: construction fixes its version, protocol, type and flags, and on receipt
 * it answers with a PingResponse that carries the same service name.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.util.WrapperException;

public class NamedCacheAdapter$PingRequest
        extends com.tangosol.coherence.component.comm.message.jmsMessage.CacheServiceMessage {
    // Default constructor
    public NamedCacheAdapter$PingRequest() {
        // Null name and parent with full initialization, so the fixed settings are applied at
        // once.
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$PingRequest(String sName, com.tangosol.coherence.Component compParent, boolean fInit) {
        // The parent is built uninitialized, so __init runs only here and only when fInit is true.
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    // Callback. From the event delegation model
    public void __init() {
        // private initialization
        __initPrivate();
        // State initialization for read-only and abstract properties
        try  {
            // Fixed at construction are idempotent, version 3.1, the protocol string and verbose
            // mode; a failing setter is rethrown as WrapperException.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            // Type 0 sets this message apart from PingResponse, which uses 1.
            setType(0);
            setVerbose(true);
        }
        catch (Exception e) {
            throw new WrapperException(e);
        }
        // signal the end of the initialization
        set_Constructed(true);
    }

    // Private initializer
    protected void __initPrivate() {
        super.__initPrivate();
    }

    public static java.lang.Class get_CLASS() {
        try {
            Class clz = Class.forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$PingRequest".replace('/', '.'));
            return clz;
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static com.tangosol.coherence.Component get_Instance() {
        return new NamedCacheAdapter$PingRequest();
    }

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    public com.tangosol.coherence.component.comm.Message onReceived() {
        // The reply is created through the adapter by name, and the cast requires that name to
        // yield a PingResponse.
        NamedCacheAdapter$PingResponse response = (NamedCacheAdapter$PingResponse) getAdapter().instantiateMessage("PingResponse");
        // Copying the service name lets the reply name the same service the ping did.
        response.setServiceName(getServiceName());
        
        return response;
    }

    public void read() {
        // Adds no fields of its own, so reading and writing are left to CacheServiceMessage.
        super.read();
    }

    public void write() {
        super.write();
    }
}
