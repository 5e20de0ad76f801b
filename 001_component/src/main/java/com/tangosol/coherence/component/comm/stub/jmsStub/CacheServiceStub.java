package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.net.BackingMapManager;
import com.tangosol.net.CacheService;
import com.tangosol.net.Cluster;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;
import com.tangosol.net.ServiceInfo;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.util.Listeners;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.Topic;
import javax.jms.TopicConnection;

/**
 * This Component implements a JMS adapter service stub that is a cache service.
 *
 * In addition to the communication with the JMS connection that is performed by
 * the underlying Stub component, this component features an embedded proxy that
 * dispatches incoming MemberEvents and a daemon that monitors the connectivity.
 *
 * Many of the CacheService interface methods are unsupported and result in an
 * UnsupportedOperationException.
 */
public abstract class CacheServiceStub
        extends com.tangosol.coherence.component.comm.stub.JmsStub
        implements CacheService {
    // ---- Fields ----


    /**
     * The duration, in millis, to wait between PingDaemon heart beats.
     */
    public static final long PING_INTERVAL = 1000L;

    /**
     * A timeout, in millis, that occurs if the Ping request hasn't completed
     * successfully.
     */
    public static final long PING_TIMEOUT = PING_INTERVAL * 10;

    /**
     * Service type reported by the ServiceInfo child.
     */
    public static final String TYPE_JMS = "JmsCache";

    /**
     * A set of MemberListener objects.
     */
    private Listeners __m_MemberListeners;

    // ---- Constructors ----

    /**
     * Secondary constructor.
     */
    public CacheServiceStub(String sName, Component compParent, boolean fInit) {
        // The fInit argument is not forwarded: false is always passed up, so this constructor
        // never runs __init itself.
        super(sName, compParent, false);
    }

    protected void __initPrivate()
        {
        // private initialization
        super.__initPrivate();
        }

    // Accessor for the property "UserContext"
    /**
     * Getter for property UserContext.<p>
    * User contexts are not supported; always null.
     */
    public Object getUserContext() {
        return null;
    }

    // Accessor for the property "UserContext"
    /**
     * Setter for property UserContext.<p>
    * User contexts are not supported; the value is ignored.
     */
    public void setUserContext(Object oCtx) {
    }

    /**
     * Add the passed MemberListener object.
     *
     * @param listener the MemberListener to add
     */
    public void addMemberListener(MemberListener listener) {
        // Relies on onInit having created the Listeners set; before onInit the field is null and
        // this call fails.
        getMemberListeners().add(listener);
    }

    /**
     * Close the connection and deallocate all resources.
     */
    public synchronized void close() {
        // Only an open stub is torn down, so a second close is a no-op.
        if (isOpen()) {
            try {
                // The exception listener is detached first, so a connection failure during
                // shutdown no longer reaches the PingDaemon and cannot dispatch a MEMBER_LEFT
                // event. A JMSException here is ignored so that the rest of close still runs.
                getSessionPool().getConnection().setExceptionListener(null);
            } catch (JMSException e) {
            }

            getPingDaemon().stop();

            // stop dispatching events
            getMemberListenerProxy().close();
            // Clearing the listeners after the proxy is closed means no later dispatch reaches a
            // listener registered before close.
            getMemberListeners().removeAll();

            // The base stub is closed only after the daemon and the proxy have been stopped.
            super.close();
            if (isDebug()) {
                _trace("CacheServiceStub.close()");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void configure(XmlElement xml) {
        getUnsupported().configure(xml);
    }

    /**
     * {@inheritDoc}
     */
    public void destroyCache(NamedCache map) {
        // Every delegate to getUnsupported() fails unless a subclass overrides it, because this
        // class's getUnsupported() always throws UnsupportedOperationException.
        getUnsupported().destroyCache(map);
    }

    /**
     * Dispatch the passed MemberEvent to the registered MemberListeners.
     */
    public void dispatch(MemberEvent event) {
        // A null event is ignored rather than dispatched.
        if (event != null) {
            event.dispatch(getMemberListeners());
        }
    }

    /**
     * {@inheritDoc}
     */
    public NamedCache ensureCache(String sName, ClassLoader loader) {
        return getUnsupported().ensureCache(sName, loader);
    }

    /**
     * {@inheritDoc}
     */
    public BackingMapManager getBackingMapManager() {
        return getUnsupported().getBackingMapManager();
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration getCacheNames() {
        return getUnsupported().getCacheNames();
    }

    /**
     * {@inheritDoc}
     */
    public Cluster getCluster() {
        // The PingDaemon takes the local member of this child as the member of the MEMBER_LEFT and
        // MEMBER_JOINED events it dispatches.
        return (Cluster) _findChild("Cluster");
    }

    /**
     * {@inheritDoc}
     */
    public ClassLoader getContextClassLoader() {
        return getUnsupported().getContextClassLoader();
    }

    /**
     * {@inheritDoc}
     */
    public ServiceInfo getInfo() {
        return (ServiceInfo) _findChild("ServiceInfo");
    }

    /**
     * Getter for property MemberListenerProxy.<p>
    * Adapter used to dispatch MemberEvents to the MemberListeners
    * registered on this instance of the stub.
     */
    protected CacheServiceStub$MemberListenerProxy getMemberListenerProxy() {
        return (CacheServiceStub$MemberListenerProxy) _findChild("MemberListenerProxy");
    }

    /**
     * Returns the set of MemberListener objects.
     *
     * @return the set of MemberListener objects
     */
    protected Listeners getMemberListeners() {
        return __m_MemberListeners;
    }

    /**
     * Getter for property PingDaemon.<p>
    * Daemon used to perform the JMS Adapter heart-beats.
     */
    protected CacheServiceStub$PingDaemon getPingDaemon() {
        return (CacheServiceStub$PingDaemon) _findChild("PingDaemon");
    }

    // Accessor for the property "Unsupported"
    /**
     * Getter for property Unsupported.<p>
    * A CacheService interface implementation that is used to
    * implement unsupported operations.
     */
    protected CacheService getUnsupported() {
        // abstract property
        throw new UnsupportedOperationException();
    }

    public static Class get_CLASS()
        {
        Class clz;
        try {
            // The class is looked up by name at run time. A missing class surfaces as
            // NoClassDefFoundError, which is unchecked.
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/CacheServiceStub".replace('/', '.'));
            }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * Return a parent of this module type.
     *
     * @return a parent of this module type
     */
    private final Component get_Module() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRunning() {
        // This reports the delegate's running state, not whether this stub is open.
        return getUnsupported().isRunning();
    }

    /**
     * {@inheritDoc}
     */
    public void onInit() {
        super.onInit();
        // Every add, remove and dispatch of member listeners depends on this set being created
        // here.
        setMemberListeners(new Listeners());
    }

    /**
     * Open the stub over the passed JMS connections and start monitoring
     * the connectivity.
     */
    public synchronized void open(QueueConnection queueConnection,
            TopicConnection topicConnection, Queue out, Topic in,
            ClassLoader loader, long cTimeout) throws JMSException {
        // Opening an already open stub does nothing, so the connections passed on a second call
        // are not used.
        if (!isOpen()) {
            // reserve a connection session that would be used for outbound
            // messages
            open(queueConnection, out, loader, cTimeout, "CacheService");

            // open the proxy's connection session that will be used for
            // incoming messages (such as MemberEvents)
            CacheServiceStub$MemberListenerProxy proxy = getMemberListenerProxy();
            // The inbound topic is read by the proxy, while the outbound queue belongs to the stub
            // itself.
            proxy.open(topicConnection, in, loader);
            // The proxy shares this stub's Adapter.
            proxy.setAdapter(getAdapter());

            // start monitoring the connectivity
            CacheServiceStub$PingDaemon daemon = getPingDaemon();
            // The heartbeat runs at the lowest thread priority, so pinging yields to the caller's
            // threads.
            daemon.setPriority(Thread.MIN_PRIORITY);
            daemon.setWaitMillis(PING_INTERVAL);
            // The timeout is ten heartbeat intervals: with PING_INTERVAL = 1000 ms, PING_TIMEOUT =
            // 10 * 1000 = 10000 ms.
            daemon.setTimeoutMillis(PING_TIMEOUT);
            daemon.start();

            // The daemon is registered only after it has started. A dropped connection is then
            // reported through onException as a MEMBER_LEFT event, and close() removes this
            // registration first.
            queueConnection.setExceptionListener(daemon);

            if (isDebug()) {
                _trace("CacheServiceStub.open()");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void releaseCache(NamedCache map) {
        getUnsupported().releaseCache(map);
    }

    /**
     * Remove the passed MemberListener object.
     *
     * @param listener  the MemberListener object to remove
     */
    public void removeMemberListener(MemberListener listener) {
        getMemberListeners().remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void setBackingMapManager(BackingMapManager manager) {
        getUnsupported().setBackingMapManager(manager);
    }

    /**
     * {@inheritDoc}
     */
    public void setContextClassLoader(ClassLoader loader) {
        getUnsupported().setContextClassLoader(loader);
    }

    /**
     * Set the set of MemberListener objects.
     *
     * @param listeners the set of MemberListener objects
     */
    protected void setMemberListeners(
            Listeners listeners) {
        __m_MemberListeners = listeners;
    }

    /**
     * Shutdown is delegated like the other lifecycle calls, so it fails unless getUnsupported() is
     * overridden.
     */
    public void shutdown() {
        getUnsupported().shutdown();
    }

    /**
     * {@inheritDoc}
     */
    public void start() {
        getUnsupported().start();
    }

    /**
     * {@inheritDoc}
     */
    public void stop() {
        getUnsupported().stop();
    }
}
