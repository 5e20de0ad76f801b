/*
 * Builds and opens JMS session wrappers of four kinds, chosen by an integer type constant.
 * createSession constructs the matching session class, gives it the caller's filter and a fresh
 * id, then opens it on the given connection and destination. Ids come from one static counter
 * shared by every caller in the class loader, advanced under a lock on this class's Class object.
 */
package com.tangosol.coherence.component.comm.util.jmsUtil;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver;
import com.tangosol.coherence.component.comm.util.jmsUtil.session.Requestor;
import com.tangosol.coherence.component.comm.util.jmsUtil.session.Responder;
import com.tangosol.coherence.component.comm.util.jmsUtil.session.Sender;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;

public class SessionFactory
        extends com.tangosol.coherence.component.comm.util.JmsUtil
{
    // ---- Fields declarations ----

    public static final int SESSION_RECEIVER = 0;

    public static final int SESSION_REQUESTOR = 1;

    public static final int SESSION_RESPONDER = 2;

    public static final int SESSION_SENDER = 3;

    private static long __s_NextSessionId;

    // Default constructor
    public SessionFactory()
    {
        // Passing true runs __init at once, so a default-constructed factory is already marked
        // constructed.
        this(null, null, true);
    }

    // Initializing constructor
    public SessionFactory(String sName, Component compParent,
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

    // ---- static methods ----

    public static Session createSession(Connection connection,
            Destination destination, int nSessionType, String sFilter)
            throws JMSException
    {
        // The connection must be non-null; the destination and filter are passed on unchecked.
        _assert(connection != null);

        Session session = null;
        switch (nSessionType)
        {
            case (SESSION_RECEIVER):
                session = new Receiver();
                break;

            case (SESSION_REQUESTOR):
                session = new Requestor();
                break;

            case (SESSION_RESPONDER):
                session = new Responder();
                break;

            case (SESSION_SENDER):
                session = new Sender();
                break;

            default:
                // An unknown type fails here, before any session is built or any id is taken from
                // the counter.
                throw new IllegalArgumentException("Illegal Session type.");
        }
        // Filter and id must be set before open, because the Receiver and Requestor open methods
        // build their message selector from them; opening first would leave the selector without
        // them.
        session.setFilter(sFilter);
        session.setSessionId(generateSessionId());
        session.open(connection, destination);

        _trace("Created a new JMS Session: " + session, 4);

        return session;
    }

    protected static String generateSessionId()
    {
        long lId = 0;
        // get_CLASS loads this same class by name, so every caller locks one shared monitor and no
        // two sessions get the same id.
        synchronized (get_CLASS())
        {
            lId = getNextSessionId();
            setNextSessionId(lId + 1);
        }

        // The counter starts at 0, so the first three ids are "0", "1" and "2"; past
        // Long.MAX_VALUE it wraps to negative values.
        return Long.toString(lId);
    }

    protected static long getNextSessionId()
    {
        return __s_NextSessionId;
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
            // Replacing each slash with a dot gives the dotted name of this class for
            // Class.forName.
            return Class.forName(("com/tangosol/coherence/component/comm" + "/util/jmsUtil/SessionFactory").replace(
                '/', '.'));
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Declared at the super level
    /**
     * Create a new instance of the SessionFactory component.
     */
    public static Component get_Instance()
    {
        return new SessionFactory();
    }

    // Access property _Module
    private final Component get_Module()
    {
        return this;
    }

    private static void setNextSessionId(long lNextSessionId)
    {
        __s_NextSessionId = lNextSessionId;
    }

    // ---- class: com.tangosol.coherence.component.comm.util.jmsUtil.SessionFactory
}
