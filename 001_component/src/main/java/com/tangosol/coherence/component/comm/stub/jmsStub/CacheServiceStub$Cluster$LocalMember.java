package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.net.Member;
import com.tangosol.util.UID;

import java.net.InetAddress;

/**
 * This Component implements a sigleton local Member representation
*  used to make the CacheService interface happy when called remotely
* via JMS Adapter.
 */
public class CacheServiceStub$Cluster$LocalMember
        extends com.tangosol.coherence.component.Util
        implements Member {
    // ---- Constructors ----

    /**
     * Default constructor.
     */
    public CacheServiceStub$Cluster$LocalMember() {
        // The default constructor passes fInit = true, so the instance is fully initialised.
        this(null, null, true);
    }

    /**
     * Constructor
     */
    public CacheServiceStub$Cluster$LocalMember(String sName,
            Component compParent, boolean fInit) {
        // False is passed up so that __init runs exactly once, here, after the superclass
        // constructor returns.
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

    // From interface: com.tangosol.net.Member
    /**
     * {@inheritDoc}
     */
    public InetAddress getAddress() {
        // Address, id, machine id, port and timestamp all throw. Code that builds or logs a
        // MemberEvent must not read these fields from this member.
        throw new UnsupportedOperationException();
    }

    // From interface: Member
    /**
     * {@inheritDoc}
     */
    public int getId() {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Member
    /**
     * {@inheritDoc}
     */
    public int getMachineId() {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Member
    /**
     * {@inheritDoc}
     */
    public int getPort() {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Member
    /**
     * {@inheritDoc}
     */
    public long getTimestamp() {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Member
    /**
     * {@inheritDoc}
     */
    public UID getUid() {
        // This is the only Member accessor that answers. A new UID(0, 0, 0) is created on each
        // call.
        return new UID(0, 0, 0);
    }

    public static Class get_CLASS()
        {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/CacheServiceStub$Cluster$LocalMember".replace('/', '.'));
            }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    // From interface: com.tangosol.coherence.Component
    public static Component get_Instance() {
        // The instance built here has no parent, so get_Module() cannot resolve on it.
        return new CacheServiceStub$Cluster$LocalMember();
    }

    /**
     * Return a parent of this module type.
     *
     * @return a parent of this module type
     */
    private final Component get_Module() {
        // The module is the grandparent, since this member lives under the Cluster child of the
        // stub.
        return get_Parent().get_Parent();
    }
}
