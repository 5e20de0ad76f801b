package com.tangosol.coherence.component.comm;

import com.tangosol.coherence.component.comm.util.jmsUtil.ConnectionManager;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.spi.InitialContextFactory;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The connections that ConnectionManager hands out are proxies of the provider's: a failure of
 * the provider reaches the caller as the JMSException it threw.
 */
public class ConnectionManagerTest
    {
    @Test
    public void connectionProxyPassesOnTheProvidersJMSException() throws Exception
        {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        env.put(Context.PROVIDER_URL, "vm://cmtest?broker.persistent=false&broker.useJmx=false");
        javax.jms.Connection connection = ConnectionManager.getConnection(
            new InitialContext(env), "QueueConnectionFactory", ConnectionManager.CONNECTION_QUEUE);
        try
            {
            // a non-transacted session can't be SESSION_TRANSACTED: the provider refuses
            connection.createSession(false, Session.SESSION_TRANSACTED);
            fail("expected a JMSException");
            }
        catch (JMSException e)
            {
            assertTrue(e.getMessage(), e.getMessage().contains("SESSION_TRANSACTED"));
            }
        }

    /**
     * A cached topic connection is reused for a queue request only if it is a queue connection
     * too; one that is topic-only leaves the queue request to get a queue connection of its own.
     */
    @Test
    public void topicOnlyConnectionIsNotHandedOutAsQueueConnection() throws Exception
        {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, SeparateConnectionsContext.class.getName());
        InitialContext ctx = new InitialContext(env);
        ConnectionManager.getConnection(ctx, "SeparateFactory", ConnectionManager.CONNECTION_TOPIC);
        QueueConnection connection = (QueueConnection) ConnectionManager.getConnection(
            ctx, "SeparateFactory", ConnectionManager.CONNECTION_QUEUE);
        assertNull(connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE));
        }

    /** A provider whose queue and topic connections are of separate kinds. */
    public static class SeparateConnectionsContext implements InitialContextFactory
        {
        public Context getInitialContext(Hashtable env)
            {
            Object factory = proxy((p, m, a) -> proxy((p2, m2, a2) -> null,
                    m.getName().equals("createQueueConnection") ? QueueConnection.class : TopicConnection.class),
                QueueConnectionFactory.class, TopicConnectionFactory.class);
            return (Context) proxy((p, m, a) -> m.getName().equals("lookup") ? factory : env, Context.class);
            }

        private static Object proxy(java.lang.reflect.InvocationHandler handler, Class... aClass)
            {
            return java.lang.reflect.Proxy.newProxyInstance(ConnectionManagerTest.class.getClassLoader(), aClass, handler);
            }
        }
    }
