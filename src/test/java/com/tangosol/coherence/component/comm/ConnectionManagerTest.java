package com.tangosol.coherence.component.comm;

import com.tangosol.coherence.component.comm.util.jmsUtil.ConnectionManager;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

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
    }
