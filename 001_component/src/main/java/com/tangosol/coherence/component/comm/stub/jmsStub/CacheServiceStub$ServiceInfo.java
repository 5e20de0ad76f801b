package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.net.Member;
import com.tangosol.net.ServiceInfo;

import java.util.Set;

/**
 * ServiceInfo implementation with only a service type specified.
 */
public class CacheServiceStub$ServiceInfo
        extends com.tangosol.coherence.component.Util
        implements ServiceInfo {
    // ---- Constructors ----

    /**
     * Default constructor.
     */
    public CacheServiceStub$ServiceInfo() {
        // The default constructor passes fInit = true, so the instance is fully initialised.
        this(null, null, true);
    }

    /**
     * Constructor
     */
    public CacheServiceStub$ServiceInfo(String sName,
            Component compParent, boolean fInit) {
        // False is passed up so that __init runs only once, here.
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    // Initializing methods

    /**
     * This method is called at the end of a constructor.
     */
    public void __init() {
        // Initialize private properties and children
        // private initialization
        __initPrivate();

        // signal the end of the initialization
        set_Constructed(true);
    }

    // From interface: com.tangosol.coherence.component.Util
    protected void __initPrivate() {
        // private initialization
        super.__initPrivate();
    }

    // From interface: com.tangosol.net.ServiceInfo
    // Accessor for the property "OldestMember"
    /**
     * Getter for property OldestMember.<p>
    * The oldest service Member.
     */
    public Member getOldestMember() {
        // Every ServiceInfo query except getServiceType throws UnsupportedOperationException. That
        // covers members, name and version.
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.ServiceInfo
    /**
     * {@inheritDoc}
     */
    public Member getServiceMember(int nId) {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.ServiceInfo
    /**
     * {@inheritDoc}
     */
    public Set getServiceMembers() {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.ServiceInfo
    /**
     * {@inheritDoc}
     */
    public String getServiceName() {
        // The service name is unsupported even though the type is known.
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.ServiceInfo
    /**
     * {@inheritDoc}
     */
    public String getServiceType() {
        // This is the only answering method. It returns TYPE_JMS, that is "JmsCache".
        return CacheServiceStub.TYPE_JMS;
    }

    // From interface: com.tangosol.net.ServiceInfo
    /**
     * {@inheritDoc}
     */
    public String getServiceVersion(Member member) {
        throw new UnsupportedOperationException();
    }

    public static Class get_CLASS()
        {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/CacheServiceStub$ServiceInfo".replace('/', '.'));
            }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    // From interface: com.tangosol.coherence.Component
    public static Component get_Instance() {
        // The instance built here has no parent, so get_Module() returns null on it.
        return new CacheServiceStub$ServiceInfo();
    }

    /**
     * Return a parent of this module type.
     *
     * @return a parent of this module type
     */
    private final Component get_Module() {
        // The module is the direct parent, the stub that holds this ServiceInfo as a child.
        return get_Parent();
    }
}
