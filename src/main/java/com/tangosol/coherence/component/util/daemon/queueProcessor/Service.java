/*
 * Runs a queue processor through a fixed life cycle whose state and client-acceptance flag are
 * both changed under the object's monitor with notifyAll, so start() can block the caller until
 * the service thread reports readiness. On the service thread, onEnter moves to STARTING and runs
 * onServiceStarting, and a subclass calls onServiceStarted to move to STARTED and open to clients.
 * onExit turns clients away, moves to STOPPING, runs onServiceStopped and ends in STOPPED even if
 * that hook throws, which releases any caller still waiting in start(). Member listeners live in a
 * copy-on-write list, so events can be dispatched while listeners are added or removed.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.QueueProcessor;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A service: a queue processor with a life cycle (initial, starting, started, stopping,
 * stopped). start() returns once the service accepts clients, or throws if it stopped first.
 */
public abstract class Service
        extends QueueProcessor
        implements com.tangosol.net.Service
    {
    /**
     * The states are ordered: start() waits only while the state is below SERVICE_STOPPED, and
     * isRunning treats STARTING and STARTED as the live states.
     */
    public static final int SERVICE_INITIAL  = 0;
    public static final int SERVICE_STARTING = 1;
    public static final int SERVICE_STARTED  = 2;
    public static final int SERVICE_STOPPING = 3;
    public static final int SERVICE_STOPPED  = 4;

    /**
     * Volatile so that getServiceState and isRunning see the latest value without taking the
     * monitor; writes go through the synchronized setter so that waiters are woken.
     */
    private volatile int     __m_ServiceState;
    private volatile boolean __m_AcceptingClients;
    private String           __m_ServiceName;
    private List             __m_MemberListeners;
    private ClassLoader      __m_ContextClassLoader;
    private com.tangosol.run.xml.XmlElement __m_ServiceConfig;

    public Service(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        // Copy-on-write lets dispatchMemberEvent iterate over a snapshot while other threads add
        // or remove listeners, with no ConcurrentModificationException.
        __m_MemberListeners = new CopyOnWriteArrayList();
        }

    /** Keep the service's XML configuration. */
    public void configure(com.tangosol.run.xml.XmlElement xml)
        {
        __m_ServiceConfig = xml;
        }

    public ClassLoader getContextClassLoader()
        {
        ClassLoader loader = __m_ContextClassLoader;
        // Falls back to the loader that Base finds for this object when none was set; setting null
        // brings that fallback back.
        return loader == null ? com.tangosol.util.Base.getContextClassLoader(this) : loader;
        }

    public void setContextClassLoader(ClassLoader loader)
        {
        __m_ContextClassLoader = loader;
        }

    public int getServiceState()
        {
        return __m_ServiceState;
        }

    protected synchronized void setServiceState(int nState)
        {
        __m_ServiceState = nState;
        // The change and the wake-up happen under the same monitor that start() waits on, so a
        // waiter cannot miss the transition.
        notifyAll();
        }

    public boolean isAcceptingClients()
        {
        return __m_AcceptingClients;
        }

    protected synchronized void setAcceptingClients(boolean fAccepting)
        {
        __m_AcceptingClients = fAccepting;
        notifyAll();
        }

    public String getServiceName()
        {
        String sName = __m_ServiceName;
        // With no explicit name the component name is used, and getThreadName reuses it for the
        // service thread.
        return sName == null ? get_Name() : sName;
        }

    public void setServiceName(String sName)
        {
        __m_ServiceName = sName;
        }

    public String getThreadName()
        {
        return getServiceName();
        }

    /** True while the service thread runs and has not been told to stop. */
    public boolean isRunning()
        {
        int nState = getServiceState();
        // A starting service counts as running, but once isExiting is true it does not, even
        // before onExit has changed the state.
        return (nState == SERVICE_STARTING || nState == SERVICE_STARTED) && !isExiting();
        }

    /** Start the service thread and wait until the service accepts clients. */
    public void start()
        {
        super.start();
        synchronized (this)
            {
            // The loop ends either when onServiceStarted opens the service or when the state
            // reaches STOPPED (4, which is not below SERVICE_STOPPED), so a service that exits
            // without opening does not leave the caller waiting.
            while (!isAcceptingClients() && getServiceState() < SERVICE_STOPPED)
                {
                try
                    {
                    wait();
                    }
                catch (InterruptedException e)
                    {
                    // Restores the interrupt flag before rethrowing unchecked, so callers further
                    // up can still see the interrupt.
                    Thread.currentThread().interrupt();
                    throw com.tangosol.util.Base.ensureRuntimeException(e);
                    }
                }
            }
        // Also reached when the wait ended on STOPPED; the service never opened then, and the
        // state in the message shows how far it got.
        if (!isAcceptingClients())
            {
            throw new IllegalStateException("Failed to start Service \"" + getServiceName()
                + "\" (ServiceState=" + getServiceState() + ')');
            }
        }

    public void shutdown()
        {
        stop();
        join(0);
        }

    protected void onEnter()
        {
        super.onEnter();
        setServiceState(SERVICE_STARTING);
        onServiceStarting();
        }

    protected void onExit()
        {
        // Clients are turned away before the state leaves STARTED.
        setAcceptingClients(false);
        setServiceState(SERVICE_STOPPING);
        try
            {
            onServiceStopped();
            }
        finally
            {
            // In finally so that the state reaches STOPPED, and threads waiting in start() are
            // woken, even if onServiceStopped throws.
            setServiceState(SERVICE_STOPPED);
            super.onExit();
            }
        }

    /** Called on the service thread when it begins. */
    protected void onServiceStarting()
        {
        }

    /** The service is ready: it accepts clients. */
    protected void onServiceStarted()
        {
        // The state is set before the flag, so a caller released from start() by the flag already
        // reads STARTED.
        setServiceState(SERVICE_STARTED);
        setAcceptingClients(true);
        }

    /** Called on the service thread when it ends. */
    protected void onServiceStopped()
        {
        }

    /** Stop the service: called by the service itself (for instance by a message handler). */
    public void onStopRunning()
        {
        stop();
        }

    public void addMemberListener(MemberListener listener)
        {
        __m_MemberListeners.add(listener);
        }

    public void removeMemberListener(MemberListener listener)
        {
        __m_MemberListeners.remove(listener);
        }

    /** Tell the member listeners that a member joined, is leaving or left. */
    protected void dispatchMemberEvent(int nEvent, com.tangosol.net.Member member)
        {
        // One event object is built and handed to every listener in turn.
        MemberEvent evt = new MemberEvent(this, nEvent, member);
        for (Object o : __m_MemberListeners)
            {
            try
                {
                evt.dispatch((MemberListener) o);
                }
            catch (RuntimeException e)
                {
                // A failing listener is traced and skipped, so the remaining listeners still
                // receive the event.
                _trace(e, "An exception occurred in a MemberListener: " + evt);
                }
            }
        }
    }
