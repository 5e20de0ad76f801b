package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.net.Cluster;
import com.tangosol.net.Member;
import com.tangosol.net.Service;
import com.tangosol.net.ServiceInfo;
import com.tangosol.net.management.Registry;
import com.tangosol.run.xml.XmlElement;

import java.util.Enumeration;
import java.util.Set;

/**
 * Cluster implementation that is used by the CacheServiceStub; apart from
 * the local Member, its operations are unsupported.
 */
public class CacheServiceStub$Cluster
        extends com.tangosol.coherence.component.Util
        implements Cluster {
    // ---- Constructors ----

    /**
     * Default constructor.
     */
    public CacheServiceStub$Cluster() {
        // The default constructor passes fInit = true, so __init also adds the LocalMember child.
        this(null, null, true);
    }

    /**
     * Constructor
     */
    public CacheServiceStub$Cluster(String sName,
            Component compParent, boolean fInit) {
        // False is passed up so that __init, and with it the creation of the child, runs only
        // once.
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

        // containment initialization: children
         _addChild(
        new CacheServiceStub$Cluster$LocalMember("LocalMember", this, true), "LocalMember");

        // signal the end of the initialization
        set_Constructed(true);
    }

    // From interface: com.tangosol.coherence.component.Util
    protected void __initPrivate() {
        // private initialization
        super.__initPrivate();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public void configure(XmlElement xmlConfig) {
        // Every Cluster operation except getLocalMember and getManagement throws
        // UnsupportedOperationException. That includes configuration, service lookup and
        // lifecycle.
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public Service ensureService(String sName, String sType) {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public ClassLoader getContextClassLoader() {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public Member getLocalMember() {
        // This returns the child named "LocalMember" that __init adds. It is the only member this
        // cluster exposes, and the stub's events use it.
        return (Member) _findChild("LocalMember");
    }

    // From interface: com.tangosol.net.Cluster
    // Accessor for the property "Management"
    /**
     * Getter for property Management.<p>
    * Management is not supported; always null.
     */
    public Registry getManagement() {
        // Unlike the other Cluster operations, this returns null instead of throwing, so callers
        // must check for null.
        return null;
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public Set getMemberSet() {
        // There is no member set, even though getLocalMember answers.
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public Member getOldestMember() {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public Service getService(String sName) {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public ServiceInfo getServiceInfo(String sName) {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public Enumeration getServiceNames() {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public long getTimeMillis() {
        // There is no cluster time; callers need a local clock instead.
        throw new UnsupportedOperationException();
    }

    public static Class get_CLASS()
        {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/CacheServiceStub$Cluster".replace('/', '.'));
            }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    // From interface: com.tangosol.coherence.Component
    public static Component get_Instance() {
        return new CacheServiceStub$Cluster();
    }

    /**
     * Return a parent of this module type.
     *
     * @return a parent of this module type
     */
    private final Component get_Module() {
        // The module is the direct parent, the stub that holds this Cluster as a child.
        return get_Parent();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public boolean isRunning() {
        // isRunning throws instead of answering false, so a running-state probe must catch the
        // exception.
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public void setContextClassLoader(ClassLoader loader) {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public void setManagement(Registry registry) {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public void shutdown() {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public void start() {
        throw new UnsupportedOperationException();
    }

    // From interface: com.tangosol.net.Cluster
    /**
     * {@inheritDoc}
     */
    public void stop() {
        throw new UnsupportedOperationException();
    }
}
