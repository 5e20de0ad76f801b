package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.component.comm.proxy.jmsProxy.CacheServiceProxy;
import com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub;
import com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub$PingDaemon;

/**
 * Ping daemon belonging to NamedCacheAdapter$CacheServiceStub. It builds this adapter's
 * PingRequest instead of the base stub's.
 */
public class NamedCacheAdapter$CacheServiceStub$PingDaemon
        extends CacheServiceStub$PingDaemon {
    // Default constructor
    public NamedCacheAdapter$CacheServiceStub$PingDaemon() {
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$CacheServiceStub$PingDaemon(String sName, com.tangosol.coherence.Component compParent,
            boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    // Main initializer
    public void __init() {
        // private initialization
        __initPrivate();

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
            clz = Class.forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$CacheServiceStub$PingDaemon"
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
        return new NamedCacheAdapter$CacheServiceStub$PingDaemon();
    }
    //-- getter for static property _Instance

    private final com.tangosol.coherence.Component get_Module() {
        // The module is the grandparent. This daemon is a child of the cache service stub, and the
        // stub's own parent is its module.
        return get_Parent().get_Parent();
    }

    // Declared methods

    /**
    * Ping the service.
    */
    protected void ping() {
        // The cast holds because NamedCacheAdapter$CacheServiceStub adds this daemon as its
        // "PingDaemon" child, and that stub extends CacheServiceStub.
        CacheServiceStub parent = getParent();
        // The cast relies on the adapter mapping "PingRequest" to NamedCacheAdapter$PingRequest.
        NamedCacheAdapter$PingRequest request = (NamedCacheAdapter$PingRequest) parent.getAdapter()
                .instantiateMessage("PingRequest");
        // The proxy's constant is used so that the ping names the same service as the proxy's
        // member event messages.
        request.setServiceName(CacheServiceProxy.CACHE_SERVICE_NAME);

        parent.request(request, getTimeoutMillis());
    }
}
