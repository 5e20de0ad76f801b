package com.tangosol.coherence.component.comm.util;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TopicConnection;
import javax.jms.QueueConnection;

/**
 * The root of the JMS utilities, with the JMS helpers they share.
 */
public abstract class JmsUtil
        extends com.tangosol.coherence.component.comm.Util
    {
    // Initializing constructor
    public JmsUtil(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        }

    // Private initializer
    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    public static Class get_CLASS()
        {
        return JmsUtil.class;
        }

    /**
     * Close a JMS Connection, Session, MessageConsumer or MessageProducer (null is ignored),
     * ignoring a failure to close.
     */
    public static void close(Object o)
        {
        try
            {
            if (o instanceof MessageConsumer)
                {
                ((MessageConsumer) o).close();
                }
            else if (o instanceof MessageProducer)
                {
                ((MessageProducer) o).close();
                }
            else if (o instanceof Session)
                {
                ((Session) o).close();
                }
            else if (o instanceof Connection)
                {
                ((Connection) o).close();
                }
            }
        catch (JMSException e)
            {
            _trace("Failed to close " + o + ": " + e, 4);
            }
        }

    /**
     * Create a temporary Destination of the Connection's kind: a TemporaryTopic for a
     * TopicConnection, else a TemporaryQueue.
     */
    public static Destination createDestination(Connection connection)
            throws JMSException
        {
        Session session = createSession(connection);
        try
            {
            return connection instanceof TopicConnection && !(connection instanceof QueueConnection)
                   ? session.createTemporaryTopic() : session.createTemporaryQueue();
            }
        finally
            {
            close(session);
            }
        }

    /**
     * Create a MessageConsumer of the Destination with the given selector (null for none).
     */
    public static MessageConsumer createMessageConsumer(Connection connection, Session session,
            Destination destination, String sSelector)
            throws JMSException
        {
        return session.createConsumer(destination, sSelector);
        }

    /**
     * Create a MessageProducer that names its Destination with each send.
     */
    public static MessageProducer createMessageProducer(Session session)
            throws JMSException
        {
        return session.createProducer(null);
        }

    /**
     * Create a non-transacted, auto-acknowledging Session of the Connection.
     */
    public static Session createSession(Connection connection)
            throws JMSException
        {
        return connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        }

    /**
     * Delete a temporary Destination (any other is left as it is), ignoring a failure.
     */
    public static void delete(Destination destination)
        {
        try
            {
            if (destination instanceof TemporaryQueue)
                {
                ((TemporaryQueue) destination).delete();
                }
            else if (destination instanceof TemporaryTopic)
                {
                ((TemporaryTopic) destination).delete();
                }
            }
        catch (JMSException e)
            {
            _trace("Failed to delete " + destination + ": " + e, 4);
            }
        }

    /**
     * Send a Message to the Destination.
     *
     * @param nDeliveryMode  one of the DeliveryMode values
     * @param cTimeToLive    the Message's time-to-live in ms (0 for unlimited)
     */
    public static void send(MessageProducer producer, Destination destination,
            javax.jms.Message message, int nDeliveryMode, int nPriority, long cTimeToLive)
            throws JMSException
        {
        producer.send(destination, message, nDeliveryMode, nPriority, cTimeToLive);
        }
    }
