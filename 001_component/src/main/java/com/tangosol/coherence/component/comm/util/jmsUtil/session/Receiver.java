package com.tangosol.coherence.component.comm.util.jmsUtil.session;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.util.JmsUtil;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

/**
 * Session that is also a MessageConsumer. Every consumer method delegates to the consumer created
 * in open(), so calling one before open() throws NullPointerException.
 */
public class Receiver
        extends com.tangosol.coherence.component.comm.util.jmsUtil.Session
        implements javax.jms.MessageConsumer
{
    // ---- Fields declarations ----

    /**
     * Property MessageConsumer
     * <p>
     * The internal JMS MessageConsumer.
     */
    private MessageConsumer __m_MessageConsumer;

    // Default constructor
    public Receiver()
    {
        this(null, null, true);
    }

    // Initializing constructor
    public Receiver(String sName, Component compParent,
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

    // From interface: javax.jms.Session
    // Declared at the super level
    public void close()
            throws JMSException
    {
        // The consumer is closed before the inherited session state is closed.
        JmsUtil.close(getMessageConsumer());
        super.close();
    }

    // Declared at the super level
    public boolean equals(Object obj)
    {
        // Only another Receiver can be equal; a session of another kind never matches, even with
        // the same state.
        return !(obj instanceof Receiver) ? false : super.equals(obj);
    }

    // Declared at the super level
    protected String getDescription()
    {
        StringBuffer buffer = new StringBuffer(super.getDescription());
        buffer.append(", Consumer=").append(getMessageConsumer());
        return buffer.toString();
    }

    /**
     * Getter for property MessageConsumer.<p>
     * The internal JMS MessageConsumer.
     */
    protected MessageConsumer getMessageConsumer()
    {
        return __m_MessageConsumer;
    }

    // From interface: javax.jms.MessageConsumer
    public MessageListener getMessageListener()
            throws JMSException
    {
        return getMessageConsumer().getMessageListener();
    }

    // From interface: javax.jms.MessageConsumer
    public String getMessageSelector()
            throws JMSException
    {
        return getMessageConsumer().getMessageSelector();
    }

    // Declared at the JavaBean level
    /**
     * Getter for property _CLASS.<p>
     * Property get_CLASS
     */
    public static java.lang.Class get_CLASS()
    {
        try
        {
            return Class
                .forName(("com/tangosol/coherence/component/comm" + "/util/jmsUtil/session/Receiver").replace('/', '.'));
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Declared at the super level
    /**
     * Create a new instance of the Receiver component.
     */
    public static Component get_Instance()
    {
        return new Receiver();
    }

    // Access property _Module
    private final Component get_Module()
    {
        return this;
    }

    // Declared at the super level
    public void open(Connection connection, Destination destination)
            throws JMSException
    {
        // Runs first so that getSession() returns the session the consumer is created on.
        super.open(connection, destination);
        // The selector comes from the filter and session id, which SessionFactory sets before
        // calling open().
        setMessageConsumer(JmsUtil.createMessageConsumer(connection, getSession(),
            destination, createMessageSelector()));
    }

    // From interface: javax.jms.MessageConsumer
    public javax.jms.Message receive()
            throws JMSException
    {
        return getMessageConsumer().receive();
    }

    // From interface: javax.jms.MessageConsumer
    public javax.jms.Message receive(long cWait)
            throws JMSException
    {
        // cWait is passed through unchanged, so 0 keeps the JMS meaning of waiting with no time
        // limit.
        return getMessageConsumer().receive(cWait);
    }

    // From interface: javax.jms.MessageConsumer
    public javax.jms.Message receiveNoWait()
            throws JMSException
    {
        return getMessageConsumer().receiveNoWait();
    }

    /**
     * Setter for property MessageConsumer.<p>
     * The internal JMS MessageConsumer.
     */
    protected void setMessageConsumer(MessageConsumer consumer)
    {
        __m_MessageConsumer = consumer;
    }

    // From interface: javax.jms.MessageConsumer
    public void setMessageListener(MessageListener listener)
            throws JMSException
    {
        getMessageConsumer().setMessageListener(listener);
    }

    // ---- class: com.tangosol.coherence.component.comm.util.jmsUtil.session.Receiver
}
