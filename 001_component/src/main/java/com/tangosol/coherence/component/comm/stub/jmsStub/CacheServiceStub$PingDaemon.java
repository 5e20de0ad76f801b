package com.tangosol.coherence.component.comm.stub.jmsStub;

import com.tangosol.coherence.Component;
import com.tangosol.net.MemberEvent;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

/**
 * Daemon used to perform the JMS Adapter heart-beats.
 */
public abstract class CacheServiceStub$PingDaemon
        extends com.tangosol.coherence.component.util.Daemon
        implements ExceptionListener {
    // ---- Fields ----


    /**
     * Service member state: whether we think it's left the Service.
     *
     * Set to true when we initiated a spoofed MEMBER_LEFT event and reset
     * to false when we initiated a spoofed MEMBER_JOINED event.
     */
    private boolean __m_MemberLeft;

    /**
     * Property Parent
     *
     * Parent component.
     */
    private com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub __m_Parent;

    /**
     * Property TimeoutMillis
     *
     * The number of milliseconds to wait for a response to a connectivity
     * ping.
     */
    private long __m_TimeoutMillis;

    // ---- Constructors ----

    /**
     * Constructor
     */
    public CacheServiceStub$PingDaemon(String sName,
            Component compParent, boolean fInit) {
        // The fInit argument is not forwarded: false is always passed up.
        super(sName, compParent, false);
    }

    // From interface: com.tangosol.coherence.component.util.Daemon
    protected void __initPrivate() {
        // private initialization
        super.__initPrivate();
    }

    // Accessor for the property "Parent"
    /**
     * Getter for property Parent.<p>
    * Parent component.
     */
    public com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub getParent() {
        return __m_Parent;
    }

    // Accessor for the property "TimeoutMillis"
    /**
     * Getter for property TimeoutMillis.<p>
    * The number of milliseconds to wait for a response to a
    * connectivity ping.
     */
    public long getTimeoutMillis() {
        return __m_TimeoutMillis;
    }

    public static Class get_CLASS()
        {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/stub/jmsStub/CacheServiceStub$PingDaemon".replace('/', '.'));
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
        return get_Parent();
    }

    // Accessor for the property "MemberLeft"
    /**
     * Getter for property MemberLeft.<p>
    * Service member state: whether we think it's left the
    * Service.
    *
    * Set to true when we initiated a spoofed MEMBER_LEFT event and reset
    * to false when we initiated a spoofed MEMBER_JOINED event.
     */
    public boolean isMemberLeft() {
        return __m_MemberLeft;
    }

    // From interface: javax.jms.ExceptionListener
    /**
     * {@inheritDoc}
     */
    public void onException(JMSException e) {
        // inform the users about the problem
        _trace(
            "The JMS Connection '" +
            getParent().getSessionPool().getConnection() +
            "' has been dropped. JMS Adapter operations that utilize JMS" +
            " resources will now fail.", 1);

        // onException and onNotify both change MemberLeft under this lock. Together with the flag,
        // this makes the events alternate: one MEMBER_LEFT, then at most one MEMBER_JOINED, and so
        // on.
        synchronized (getLock()) {
            // No event is sent while the daemon is exiting. A LEFT event is skipped when one has
            // already been sent.
            if (!isExiting() && !isMemberLeft()) {
                CacheServiceStub service = getParent();
                // The event's member is the LocalMember of the stub's Cluster child.
                MemberEvent evt = new MemberEvent(this,
                        MemberEvent.MEMBER_LEFT,
                        service.getCluster().getLocalMember());
                // The flag is set before dispatch, and listeners run while the lock is held, so
                // any reentrant check sees the new state.
                setMemberLeft(true);
                service.dispatch(evt);
            }
        }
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
     * {@inheritDoc}
     */
    protected void onNotify() {
        // ping() is empty here. Any exception it throws counts as a failed heartbeat, handled by
        // the catch below.
        try {
            // send a heart beat
            ping();

            //
            // we seem to be alive...
            //

            synchronized (getLock()) {
                // JOINED is sent only after an earlier LEFT. Because MemberLeft starts false, the
                // first successful ping after start sends nothing.
                if (!isExiting() && isMemberLeft()) {
                    CacheServiceStub service = getParent();
                    MemberEvent evt = new MemberEvent(this,
                            MemberEvent.MEMBER_JOINED,
                            service.getCluster().getLocalMember());

                    // This trace is written only when contact is restored, not on every heartbeat.
                    _trace("Established contact with a remote JMS Adapter.", 4);
                    setMemberLeft(false);
                    service.dispatch(evt);
                }
            }
        } catch (Exception e) {
            // The daemon keeps running after a failure, so a later successful ping can still send
            // MEMBER_JOINED.
            synchronized (getLock()) {
                // got the exception, remember the failure; note that we
                // do not cancel the daemon thread
                    if (!isExiting() && !isMemberLeft()) {
                        CacheServiceStub service  = getParent();
                        MemberEvent      evt      = new MemberEvent(this,
                                MemberEvent.MEMBER_LEFT,
                                service.getCluster().getLocalMember());

                        _trace("Failed to ping a remote JMS Adapter. It appears that" +
                                " all remote JMS Adapter proxy instances have stopped." +
                                " JMS Adapter operations that utilize JMS resources will" +
                                " now fail.", 1);

                        // This flag stops repeated failures from sending more than one MEMBER_LEFT
                        // per outage.
                        setMemberLeft(true);
                        service.dispatch(evt);
                    }
                }
            }
    }

    /**
     * Evaluates the JMS Adapter connectivity.
     */
    protected void ping() {
        // implemented by sub-component
    }

    // Accessor for the property "MemberLeft"
    /**
     * Setter for property MemberLeft.<p>
    * Service member state: whether we think it's left the
    * Service.
    *
    * Set to true when we initiated a spoofed MEMBER_LEFT event and reset
    * to false when we initiated a spoofed MEMBER_JOINED event.
     */
    public void setMemberLeft(boolean fMemberLeft) {
        __m_MemberLeft = fMemberLeft;
    }

    // Accessor for the property "Parent"
    /**
     * Setter for property Parent.<p>
    * Parent component.
     */
    public void setParent(com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub parent) {
        __m_Parent = parent;
    }

    // Accessor for the property "TimeoutMillis"
    /**
     * Setter for property TimeoutMillis.<p>
    * The number of milliseconds to wait for a response to a
    * connectivity ping.
     */
    public void setTimeoutMillis(long cMillis) {
        __m_TimeoutMillis = cMillis;
    }
}
