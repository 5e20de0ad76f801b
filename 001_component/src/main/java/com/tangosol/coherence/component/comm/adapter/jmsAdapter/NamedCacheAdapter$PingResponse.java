/*
 * Reply to a ping: it carries the same fixed version, protocol and flags as the request but type
 * 1, and receiving it produces no further message.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.util.WrapperException;

public class NamedCacheAdapter$PingResponse
        extends com.tangosol.coherence.component.comm.message.jmsMessage.CacheServiceMessage {
    // Default constructor
    public NamedCacheAdapter$PingResponse() {
        // Null name and parent with full initialization, so the fixed settings are applied at
        // once.
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$PingResponse(String sName, com.tangosol.coherence.Component compParent, boolean fInit) {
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
            // Settings match PingRequest exactly except for the type; a failing setter is rethrown
            // as WrapperException.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            // Type 1 sets this message apart from PingRequest, which uses 0.
            setType(1);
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
            Class clz = Class.forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$PingResponse".replace('/', '.'));
            return clz;
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static com.tangosol.coherence.Component get_Instance() {
        return new NamedCacheAdapter$PingResponse();
    }

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    // A response needs no reply.
    public com.tangosol.coherence.component.comm.Message onReceived() {
        return null;
    }

    public void read() {
        // No fields beyond the parent's, so reading and writing are delegated unchanged.
        super.read();
    }

    public void write() {
        super.write();
    }
}
