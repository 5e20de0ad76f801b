package com.tangosol.coherence.component.comm.util.jmsUtil;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.util.JmsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;

/**
 * Pool of sessions of one type that share a connection, destination and filter. A session is
 * either available for reuse or reserved by one caller. Both lists also serve as the locks that
 * guard them and the Open flag.
 */
public class SessionPool
        extends com.tangosol.coherence.component.comm.util.JmsUtil
{
    // ---- Fields declarations ----

    /**
     * Property Available
     * <p>
     * The list of available JMS Sessions.
     */
    private List __m_Available;

    /**
     * Property Connection
     * <p>
     * The JMS Connection from which the Sessions were created.
     */
    private Connection __m_Connection;

    /**
     * Property Destination
     * <p>
     * The JMS Destination to be used by the Session.
     */
    private Destination __m_Destination;

    /**
     * Property Filter
     * <p>
     * The Message filter to be used by the Session.
     */
    private String __m_Filter;

    /**
     * Property Open
     * <p>
     * Internal boolean flag telling whether the SessionPool is open; the pool
     * is closed upon finalization.
     */
    private boolean __m_Open;

    /**
     * Property Reserved
     * <p>
     * The list of reserved JMS Sessions.
     */
    private List __m_Reserved;

    /**
     * Property SessionType
     * <p>
     * The type of Session.
     */
    private int __m_SessionType;

    /**
     * Starting capacity of each list, not a limit; the pool grows past 32 as needed.
     */
    public static final int INITIAL_CAPACITY = 32;

    /**
     * open() creates no sessions in advance, so the first reserve() always creates one.
     */
    public static final int INITIAL_SIZE = 0;

    // Default constructor
    public SessionPool()
    {
        this(null, null, true);
    }

    // Initializing constructor
    public SessionPool(String sName, Component compParent,
            boolean fInitialize)
    {
        super(sName, compParent, false);
        if (fInitialize)
        {
            __init();
        }
    }

    // Main initializer
    public void __init()
    {
        // private initialization
        __initPrivate();

        // signal the end of the initialization
        set_Constructed(true);
    }

    // Private initializer
    protected void __initPrivate()
    {
        super.__initPrivate();
    }

    // ---- methods ----

    /**
     * Verify that the SessionPool is open.
     */
    protected void assertOpen()
    {
        if (!isOpen())
        {
            throw new IllegalStateException("An illegal operation was "
                + " attempted on a closed SessionPool.");
        }
    }

    /**
     * Close the SessionPool and all Sessions in the pool.
     *
     * NOTE: The associated Connection is *NOT* closed.
     */
    public void close()
    {
        // Unlocked check as a fast path. It is repeated under both locks so that only one caller
        // performs the close.
        if (isOpen())
        {
            List listAvailable = getAvailable();
            List listReserved = getReserved();
            synchronized (listReserved)
            {
                synchronized (listAvailable)
                {
                    if (isOpen())
                    {
                        // Only available sessions are closed here. Reserved ones are just dropped
                        // from the list; release() closes each one when it sees the pool is
                        // closed.
                        for (Iterator iterSessions =
                            listAvailable.iterator(); iterSessions.hasNext();)
                        {
                            javax.jms.Session session =
                                (javax.jms.Session) iterSessions.next();
                            JmsUtil.close(session);
                        }
                        listAvailable.clear();
                        listReserved.clear();
                        // From now on reserve() throws IllegalStateException.
                        setOpen(false);
                    }
                }
            }
        }
    }

    public void close(boolean fCloseConnection)
    {
    }

    /**
     * Create a new, open SessionPool.
     */
    public static SessionPool createSessionPool(Connection connection,
            Destination destination, int nSessionType, String sFilter)
            throws JMSException
    {
        // Connection, destination, filter and type must be set before open(), since open passes
        // them to SessionFactory.
        SessionPool pool = new SessionPool();
        pool.setConnection(connection);
        pool.setDestination(destination);
        pool.setFilter(sFilter);
        pool.setSessionType(nSessionType);
        pool.open();

        return pool;
    }

    /**
     * Closes the pool when it is garbage collected. This is harmless after an explicit close,
     * because close() does nothing once Open is false.
     */
    protected void finalize()
            throws Throwable
    {
        close();

        super.finalize();
    }

    /**
     * Getter for property Available.<p>
     * The list of available JMS Sessions.
     */
    protected List getAvailable()
    {
        return __m_Available;
    }

    /**
     * Getter for property Connection.<p>
     * The JMS Connection from which the Sessions were created.
     */
    public Connection getConnection()
    {
        return __m_Connection;
    }

    protected String getDescription()
    {
        StringBuffer buffer = new StringBuffer(super.getDescription());
        List listAvailable = getAvailable();
        List listReserved = getReserved();

        // Reports 0 for a list that has not been created yet, which is the case before onInit
        // runs.
        buffer.append("Open=").append(isOpen()).append(", Connection=").append(getConnection()).append(", Destination=").append(getDestination()).append(", Available=").append(
            (listAvailable == null) ? 0 : (listAvailable.size())).append(", Reserved=").append(
            (listReserved == null) ? 0 : (listReserved.size()));

        return buffer.toString();
    }

    /**
     * Getter for property Destination.<p>
     * The JMS Destination to be used by the Session.
     */
    public Destination getDestination()
    {
        return __m_Destination;
    }

    /**
     * Getter for property Filter.<p>
     * The Message filter to be used by the Session.
     */
    public String getFilter()
    {
        return __m_Filter;
    }

    /**
     * Getter for property Reserved.<p>
     * The list of reserved JMS Sessions.
     */
    protected List getReserved()
    {
        return __m_Reserved;
    }

    /**
     * Getter for property SessionType.<p>
     * The type of Session.
     */
    public int getSessionType()
    {
        return __m_SessionType;
    }

    // Declared at the super level
    /**
     * Getter for property _CLASS.<p>
     * Property get_CLASS
     */
    public static java.lang.Class get_CLASS()
    {
        try
        {
            return Class.forName(("com/tangosol/coherence/component/comm" + "/util/jmsUtil/SessionPool").replace('/',
                '.'));
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Declared at the super level
    /**
     * Create a new instance of the SessionPool component.
     */
    public static Component get_Instance()
    {
        return new SessionPool();
    }

    // Access property _Module
    private final Component get_Module()
    {
        return this;
    }

    /**
     * Getter for property Open.<p>
     * Internal boolean flag telling whether the SessionPool is open; the pool
     * is closed upon finalization.
     */
    public boolean isOpen()
    {
        return __m_Open;
    }

    // Declared at the super level
    public void onInit()
    {
        super.onInit();

        // Every locking method synchronizes on these lists, so they must exist before open() or
        // reserve() is called.
        setAvailable(new ArrayList(INITIAL_CAPACITY));
        setReserved(new ArrayList(INITIAL_CAPACITY));
    }

    /**
     * Open the SessionPool, creating INITIAL_SIZE sessions in it.
     */
    protected void open()
            throws JMSException
    {
        // Double-checked: the unlocked test is repeated under the available lock, so racing
        // callers open the pool only once.
        if (!isOpen())
        {
            List listAvailable = getAvailable();
            synchronized (listAvailable)
            {
                if (!isOpen())
                {
                    for (int i = 0; i < INITIAL_SIZE; ++i)
                    {
                        Session session =
                            SessionFactory.createSession(
                                getConnection(), getDestination(),
                                getSessionType(), getFilter());
                        listAvailable.add(session);
                    }
                    setOpen(true);
                }
            }
        }
    }

    /**
     * Release a previously reserved Session back into the pool so that it can
     * be reused.
     */
    public void release(javax.jms.Session session)
    {
        // Null is ignored. A session that is not in the reserved list is neither closed nor added,
        // so a second release cannot put it into the available list twice.
        if (session != null)
        {
            List listAvailable = getAvailable();
            List listReserved = getReserved();
            synchronized (listReserved)
            {
                if (!isOpen())
                {
                    // the pool has been closed, and all of the
                    // "reserved" sessions have been closed as well;
                    // this session must also be closed
                    JmsUtil.close(session);
                }
                else if (listReserved.remove(session))
                {
                    // return the session to "available" pool;
                    // the "reserved" list is locked before the
                    // "available" list, as in close() and remove()
                    synchronized (listAvailable)
                    {
                        listAvailable.add(session);
                    }
                }
            }
        }
    }

    /**
     * Remove a previously reserved Session from the pool and close it.
     */
    public void remove(javax.jms.Session session)
    {
        if (session != null)
        {
            List listAvailable = getAvailable();
            List listReserved = getReserved();
            // The session is closed before any lock is taken and whichever list holds it. A
            // session found in neither list is still closed.
            JmsUtil.close(session);
            synchronized (listReserved)
            {
                listReserved.remove(session);
                synchronized (listAvailable)
                {
                    listAvailable.remove(session);
                }
            }
        }
    }

    /**
     * Reserve exclusive usage of a Session for the caller, create a new
     * Session if none are available.
     */
    public javax.jms.Session reserve()
            throws JMSException
    {
        List listAvailable = getAvailable();
        List listReserved = getReserved();

        // first attempt to retrieve an existing session
        javax.jms.Session session = null;
        boolean fCreate = false;
        synchronized (listAvailable)
        {
            // Checked under the same lock as the removal, so close() cannot clear the list between
            // the check and remove(0).
            assertOpen();
            if (!listAvailable.isEmpty())
            {
                // Takes the session at the front of the list.
                session = (javax.jms.Session) listAvailable.remove(0);
            }
            fCreate = (session == null);
        }

        // if needed, create a new Session
        if (fCreate)
        {
            // Created outside any lock, so slow JMS setup does not block other callers. If
            // creation throws JMSException, nothing has been recorded that needs undoing.
            session =
                SessionFactory.createSession(getConnection(), getDestination(),
                    getSessionType(), getFilter());
        }

        // get a lock on the "reserved" list
        // assign the session for caller exclusive use
        boolean fReserved = false;
        synchronized (listReserved)
        {
            try
            {
                // The pool may have closed between the two locked sections. In that case this
                // throws, and the finally block closes the new or reused session so it is not
                // leaked.
                assertOpen();
                listReserved.add(session);
                fReserved = true;
            }
            finally
            {
                if (!fReserved)
                {
                    // the pool has been closed in the meantime
                    JmsUtil.close(session);
                }
            }
        }
        return session;
    }

    // Setter for property Available.<p>
    // The list of available JMS Sessions.
    protected void setAvailable(List list)
    {
        __m_Available = list;
    }

    // Setter for property Connection.<p>
    // The JMS Connection from which the Sessions were created.
    protected void setConnection(Connection connection)
    {
        __m_Connection = connection;
    }

    // Setter for property Destination.<p>
    // The JMS Destination to be used by the Session.
    protected void setDestination(Destination destination)
    {
        __m_Destination = destination;
    }

    // Setter for property Filter.<p>
    // The Message filter to be used by the Session.
    protected void setFilter(String sFilter)
    {
        __m_Filter = sFilter;
    }

    // Setter for property Open.<p>
    // Internal boolean flag telling whether the SessionPool is open.
    protected void setOpen(boolean fOpen)
    {
        __m_Open = fOpen;
    }

    // Setter for property Reserved.<p>
    // The list of reserved JMS Sessions.
    protected void setReserved(List list)
    {
        __m_Reserved = list;
    }

    // Setter for property SessionType.<p>
    // The type of Session.
    protected void setSessionType(int nSessionType)
    {
        __m_SessionType = nSessionType;
    }

    // ---- class: com.tangosol.coherence.component.comm.util.jmsUtil.SessionPool
}
