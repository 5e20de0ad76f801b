package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

/**
 * Cache service stub for this adapter. It builds four named children; one of them is the
 * adapter-specific PingDaemon.
 */
public class NamedCacheAdapter$CacheServiceStub
        extends com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub {
    // Default constructor
    public NamedCacheAdapter$CacheServiceStub() {
        this(null, null, true);
    }

    // Initializing constructor
    public NamedCacheAdapter$CacheServiceStub(String sName, com.tangosol.coherence.Component compParent, boolean fInit) {
        // Passing false keeps the superclass from initializing, so __init runs once and adds each
        // child only once.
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
            // A new stub starts with Open set to false.
            setOpen(false);
        } catch (java.lang.Exception e) {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
        }

        // containment initialization: children
        _addChild(new com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub$Cluster("Cluster", this, true),
                "Cluster");

        // Each child gets this stub as its parent and the same string twice: once as its component
        // name and once as its _addChild key.
        _addChild(new com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub$MemberListenerProxy(
                "MemberListenerProxy", this, true), "MemberListenerProxy");

        // This is the adapter's own PingDaemon subclass. Its ping() casts getParent() to
        // CacheServiceStub, so it must stay a child of this stub.
        _addChild(new NamedCacheAdapter$CacheServiceStub$PingDaemon("PingDaemon", this, true), "PingDaemon");

        _addChild(new com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub$ServiceInfo("ServiceInfo",
                this, true), "ServiceInfo");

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
            clz = Class.forName("com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$CacheServiceStub"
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
        return new NamedCacheAdapter$CacheServiceStub();
    }
    //-- getter for static property _Instance

    private final com.tangosol.coherence.Component get_Module() {
        // The module is the parent. The PingDaemon reaches this same component through
        // get_Parent().get_Parent().
        return get_Parent();
    }
}
