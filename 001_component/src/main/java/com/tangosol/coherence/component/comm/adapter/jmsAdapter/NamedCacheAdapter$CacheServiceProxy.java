package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.component.comm.Proxy;

/**
 * Proxy for the cache service. It turns each cluster member event into a MemberEventMessage and
 * sends it to the outgoing destination.
 */
public class NamedCacheAdapter$CacheServiceProxy
        extends com.tangosol.coherence.component.comm.proxy.jmsProxy.CacheServiceProxy {
    // Default constructor
    public NamedCacheAdapter$CacheServiceProxy() {
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$CacheServiceProxy(String sName, com.tangosol.coherence.Component compParent, boolean fInit) {
        // Passing false keeps the superclass from initializing, so the __init below runs exactly
        // once.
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
            // A new proxy starts with Open set to false.
            setOpen(false);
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

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    /**
     * This is synchronized on the proxy, so concurrent member events are built and sent one at a
     * time rather than interleaved.
     */
    protected synchronized void dispatch(com.tangosol.net.MemberEvent memberEvent) {
        // The message is made by name through the adapter. The cast holds only while the adapter
        // maps "MemberEventMessage" to NamedCacheAdapter$MemberEventMessage.
        NamedCacheAdapter$MemberEventMessage message = (NamedCacheAdapter$MemberEventMessage) ((Proxy) this)
                .getAdapter().instantiateMessage("MemberEventMessage");
        message.setMemberEvent(memberEvent);
        // The message is tagged with the cache service name, the same constant the ping daemon
        // puts on its PingRequest.
        message.setServiceName(CACHE_SERVICE_NAME);

        send(getDestinationOut(), message);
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
            clz = Class.forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$CacheServiceProxy"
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
        return new NamedCacheAdapter$CacheServiceProxy();
    }
    //-- getter for static property _Instance
}
