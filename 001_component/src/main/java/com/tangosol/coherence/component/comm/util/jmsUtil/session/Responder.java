package com.tangosol.coherence.component.comm.util.jmsUtil.session;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.util.JmsUtil;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

/**
 * Session with only a producer. It answers requests at their reply-to destination and can also
 * send to any destination.
 */
public class Responder
        extends com.tangosol.coherence.component.comm.util.jmsUtil.Session
{
    // ---- Fields declarations ----

    /**
     * Property MessageProducer
     * <p>
     * The internal JMS MessageProducer.
     */
    private MessageProducer __m_MessageProducer;

    // Default constructor
    public Responder()
    {
        this(null, null, true);
    }

    // Initializing constructor
    public Responder(String sName, Component compParent,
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
        // The producer is closed before the inherited session state is closed.
        JmsUtil.close(getMessageProducer());
        super.close();
    }

    // Declared at the super level
    public boolean equals(Object obj)
    {
        return !(obj instanceof Responder) ? false : super.equals(obj);
    }

    // Declared at the super level
    protected String getDescription()
    {
        StringBuffer buffer = new StringBuffer(super.getDescription());
        buffer.append(", Producer=").append(getMessageProducer());
        return buffer.toString();
    }

    /**
     * Getter for property MessageProducer.<p>
     * The internal JMS MessageProducer.
     */
    protected MessageProducer getMessageProducer()
    {
        return __m_MessageProducer;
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
                .forName(("com/tangosol/coherence/component/comm" + "/util/jmsUtil/session/Responder").replace('/', '.'));
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Declared at the super level
    /**
     * Create a new instance of the Responder component.
     */
    public static Component get_Instance()
    {
        return new Responder();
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
        // No destination is fixed here; each send passes its own destination.
        setMessageProducer(JmsUtil.createMessageProducer(getSession()));
    }

    /**
     * Respond to the given Request. Note: message correlation and TTL are
     * automatically set.
     */
    public boolean respond(javax.jms.Message request, javax.jms.Message response)
            throws JMSException
    {
        return respond(request, response, getDefaultTimeToLive());
    }

    /**
     * cExpiry is passed to JmsUtil.send as the time-to-live. The one-argument form uses the
     * session default.
     */
    public boolean respond(javax.jms.Message request, javax.jms.Message response, long cExpiry)
            throws JMSException
    {
        Destination destination = request.getJMSReplyTo();
        // A request without a reply-to address gets no response, and false tells the caller
        // nothing was sent.
        if (destination != null)
        {
            // ensure that the correlation id is set
            response.setJMSCorrelationID(request.getJMSCorrelationID());

            // The copied correlation id is what lets the requestor's selector accept this
            // response.
            JmsUtil.send(getMessageProducer(), destination, response,
                DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, cExpiry);
            return true;
        }
        return false;
    }

    public void send(Destination destination, javax.jms.Message message)
            throws JMSException
    {
        send(destination, message, getDefaultTimeToLive());
    }

    public void send(Destination destination, javax.jms.Message message, long cExpiry)
            throws JMSException
    {
        // Unlike respond(), this uses this session's own "filter:sessionId" id. If the result is
        // null, the message keeps whatever correlation id it already has.
        String sId = createMessageCorrelationId();
        if (sId != null)
        {
            message.setJMSCorrelationID(sId);
        }

        JmsUtil.send(getMessageProducer(), destination, message,
            DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, cExpiry);
    }

    /**
     * Setter for property MessageProducer.<p>
     * The internal JMS MessageProducer.
     */
    protected void setMessageProducer(MessageProducer producer)
    {
        __m_MessageProducer = producer;
    }

    // ---- class: com.tangosol.coherence.component.comm.util.jmsUtil.session.Responder
}
