package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Adapter;
import com.tangosol.util.WrapperException;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicConnection;

/**
 * Adapter used to dispatch MemberEvents to the MemberListeners
 * registered on this instance of the stub.
 */
public class CacheServiceStub$MemberListenerProxy
        extends com.tangosol.coherence.component.comm.proxy.JmsProxy {
    // ---- Fields ----

    /**
     * Property Parent
     *
     * Parent component.
     */
    private com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub __m_Parent;

    // ---- Constructors ----

    /**
     * Default constructor.
     */
    public CacheServiceStub$MemberListenerProxy() {
        // The default constructor passes fInit = true, so the proxy starts out closed.
        this(null, null, true);
    }

    /**
     * Constructor
     */
    public CacheServiceStub$MemberListenerProxy(String sName,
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

        try {
            // The proxy is marked closed at construction, so it stays closed until the stub calls
            // open.
            setOpen(false);
        } catch (Exception e) {
            // Any exception from setOpen is rethrown unchecked, which makes construction itself
            // fail.
            throw new WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }

    // From interface: com.tangosol.coherence.component.Proxy
    protected void __initPrivate() {
        // private initialization
        super.__initPrivate();
    }

    // From interface: com.tangosol.coherence.component.comm.Proxy
    /**
     * Close the connection and deallocate all resources.
     */
    public synchronized void close() {
        // The base connection is closed before the trace. The stub calls this before it clears its
        // listener set.
        super.close();

        if (isDebug()) {
            _trace("MemberListenerProxy.close()");
        }
    }

    // Accessor for the property "Parent"
    /**
     * Getter for property Parent.<p>
    * Parent component.
     */
    public com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub getParent() {
        return __m_Parent;
    }

    public static Class get_CLASS()
        {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/CacheServiceStub$MemberListenerProxy".replace('/', '.'));
            }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    // From interface: com.tangosol.coherence.Component
    public static Component get_Instance() {
        return new CacheServiceStub$MemberListenerProxy();
    }

    /**
     * Return a parent of this module type.
     *
     * @return a parent of this module type
     */
    private final Component get_Module() {
        return get_Parent();
    }

    // From interface: com.tangosol.coherence.Component
    public void onInit() {
        super.onInit();

        // setup the parent reference
        Component parent = get_Parent();
        // The parent is recorded only when the container is a CacheServiceStub; otherwise
        // getParent() returns null.
        if (parent instanceof CacheServiceStub) {
            setParent((CacheServiceStub) parent);
        }
    }

    /**
     * Open the proxy's connection session used for incoming messages.
     */
    public synchronized void open(TopicConnection connection, Topic in,
            ClassLoader loader) throws JMSException {
        // A null inbound topic fails this assertion before any session is opened.
        com.tangosol.coherence.Component._assert(
            in != null);
        // The same "CacheService" name is used as in the stub's outbound open.
        open(connection, in, loader, "CacheService");

        if (isDebug()) {
            _trace("MemberListenerProxy.open()");
        }
    }

    // Accessor for the property "Adapter"
    /**
     * Setter for property Adapter.<p>
    * The Stub's Adapter component implementing common Stub/cluster
    * functionality.
     */
    public void setAdapter(Adapter adapter) {
        // This override is public so that the owning stub can hand over its own Adapter after
        // opening.
        super.setAdapter(adapter);
    }

    // Accessor for the property "Parent"
    /**
     * Setter for property Parent.<p>
    * Parent component.
     */
    protected void setParent(com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub parent) {
        __m_Parent = parent;
    }
}
