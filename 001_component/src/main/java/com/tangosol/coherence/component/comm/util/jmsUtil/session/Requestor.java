package com.tangosol.coherence.component.comm.util.jmsUtil.session;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.util.JmsUtil;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;

/**
 * Request/reply session. The producer sends requests, and the consumer listens on the same
 * destination for replies whose correlation id matches this session.
 */
public class Requestor
        extends com.tangosol.coherence.component.comm.util.jmsUtil.Session
{
    // ---- Fields declarations ----

    /**
     * Property MessageConsumer
     * <p>
     * The internal JMS MessageConsumer.
     */
    private MessageConsumer __m_MessageConsumer;

    /**
     * Property MessageProducer
     * <p>
     * The internal JMS MessageProducer.
     */
    private MessageProducer __m_MessageProducer;

    /**
     * Property ReplyTo
     * <p>
     * The reply destination.
     */
    private Destination __m_ReplyTo;

    // Default constructor
    public Requestor()
    {
        this(null, null, true);
    }

    // Initializing constructor
    public Requestor(String sName, Component compParent,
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
        JmsUtil.close(getMessageConsumer());
        JmsUtil.close(getMessageProducer());

        super.close();
    }

    /**
     * Examples: filter "A" and id "7" give "A:7"; filter only gives "A"; id only gives "7". If
     * both are null or empty, the result is null. The format must stay in step with
     * createMessageSelector.
     */
    protected String createMessageCorrelationId()
    {
        String sFilter = getFilter();
        String sSessionId = getSessionId();
        boolean fFilter = (sFilter == null) ? false : (sFilter.length() > 0);
        boolean fSessionId =
            (sSessionId == null) ? false : (sSessionId.length() > 0);

        // if there is a filter or session id, compose a correlation id
        if (fFilter || fSessionId)
        {
            StringBuffer buffer = new StringBuffer();

            if (fFilter)
            {
                buffer.append(sFilter);
                if (fSessionId)
                {
                    buffer.append(':');
                }
            }

            if (fSessionId)
            {
                buffer.append(sSessionId);
            }

            return buffer.toString();
        }
        return null;
    }

    /**
     * Compose a message selector from the Filter and SessionId.
     */
    protected String createMessageSelector()
    {
        // Example: filter "A" and id "7" give JMSCorrelationID = 'A:7', which matches exactly the
        // ids that createMessageCorrelationId produces. Null means the consumer has no selector.
        String sFilter = getFilter();
        String sSessionId = getSessionId();
        boolean fFilter = (sFilter == null) ? false : (sFilter.length() > 0);
        boolean fSessionId =
            (sSessionId == null) ? false : (sSessionId.length() > 0);

        // if there is a filter or session id, compose a message selector
        if (fFilter || fSessionId)
        {
            StringBuffer buffer = new StringBuffer("JMSCorrelationID = '");

            if (fFilter)
            {
                buffer.append(sFilter);
                if (fSessionId)
                {
                    buffer.append(':');
                }
            }

            if (fSessionId)
            {
                buffer.append(sSessionId);
            }

            buffer.append('\'');
            return buffer.toString();
        }
        return null;
    }

    // Declared at the super level
    public boolean equals(Object obj)
    {
        return !(obj instanceof Requestor) ? false : super.equals(obj);
    }

    // Declared at the super level
    protected String getDescription()
    {
        StringBuffer buffer = new StringBuffer(super.getDescription());
        buffer.append(", Consumer=").append(getMessageConsumer()).append(", Producer=").append(getMessageProducer()).append(", ReplyTo=").append(getReplyTo());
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

    /**
     * Getter for property MessageProducer.<p>
     * The internal JMS MessageProducer.
     */
    protected MessageProducer getMessageProducer()
    {
        return __m_MessageProducer;
    }

    /**
     * Getter for property ReplyTo.<p>
     * The reply destination.
     */
    public Destination getReplyTo()
    {
        return __m_ReplyTo;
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
                .forName(("com/tangosol/coherence/component/comm" + "/util/jmsUtil/session/Requestor").replace('/', '.'));
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Declared at the super level
    /**
     * Create a new instance of the Requestor component.
     */
    public static Component get_Instance()
    {
        return new Requestor();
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
        super.open(connection, destination);

        javax.jms.Session session = getSession();

        setMessageConsumer(JmsUtil.createMessageConsumer(connection,
            session, destination, createMessageSelector()));
        setMessageProducer(JmsUtil.createMessageProducer(session));
        // Replies are expected on the same destination the consumer listens to.
        setReplyTo(destination);
    }

    /**
     * A zero or negative wait blocks until a message arrives; a positive wait is a timeout in
     * milliseconds.
     */
    public javax.jms.Message receive(long cWait)
            throws JMSException
    {
        // proxy to the actual consumer
        return (cWait <= 0) ? getMessageConsumer().receive() :
            getMessageConsumer().receive(cWait);
    }

    public javax.jms.Message request(Destination destination,
            javax.jms.Message request)
            throws JMSException
    {
        // With a wait of 0, the request blocks until a reply arrives.
        return request(destination, request, 0L);
    }

    /**
     * Send Request message to the specified destination, and wait for a
     * response until a specified interval.
     */
    public javax.jms.Message request(Destination destination,
            javax.jms.Message request, long cWait)
            throws JMSException
    {
        // ensure that the correlation id and reply-to are set
        request.setJMSCorrelationID(createMessageCorrelationId());
        // A Responder sends its reply to this address and copies the correlation id back, which
        // lets the reply pass this session's selector.
        request.setJMSReplyTo(getReplyTo());

        // send the Message
        JmsUtil.send(getMessageProducer(), destination, request,
            DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, getDefaultTimeToLive());

        // wait for response
        return receive(cWait);
    }

    public void send(Destination destination, javax.jms.Message message)
            throws JMSException
    {
        send(destination, message, getDefaultTimeToLive());
    }

    public void send(Destination destination, javax.jms.Message message, long cExpiry)
            throws JMSException
    {
        // A plain send tags the message with the filter only, not the session id. If the filter is
        // null or empty, any correlation id already on the message is kept.
        String sId = getFilter();
        if (sId != null && sId.length() > 0)
        {
            message.setJMSCorrelationID(sId);
        }

        JmsUtil.send(getMessageProducer(), destination, message,
            DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, cExpiry);
    }

    /**
     * Setter for property MessageConsumer.<p>
     * The internal JMS MessageConsumer.
     */
    protected void setMessageConsumer(MessageConsumer consumer)
    {
        __m_MessageConsumer = consumer;
    }

    /**
     * Setter for property MessageProducer.<p>
     * The internal JMS MessageProducer.
     */
    protected void setMessageProducer(MessageProducer producer)
    {
        __m_MessageProducer = producer;
    }

    /**
     * Setter for property ReplyTo.<p>
     * The reply destination.
     */
    public void setReplyTo(Destination destinationReply)
    {
        __m_ReplyTo = destinationReply;
    }

    // ---- class: com.tangosol.coherence.component.comm.util.jmsUtil.session.Requestor
}
