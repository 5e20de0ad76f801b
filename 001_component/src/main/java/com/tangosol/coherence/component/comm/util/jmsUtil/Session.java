package com.tangosol.coherence.component.comm.util.jmsUtil;

import com.tangosol.coherence.Component;
import com.tangosol.util.Base;
import com.tangosol.util.WrapperException;

import javax.jms.JMSException;

/**
 * Wraps a javax.jms.Session and delegates the Session methods to it. Equality and hashing use the
 * session id.
 */
public abstract class Session
        extends com.tangosol.coherence.component.comm.util.JmsUtil
        implements javax.jms.Session
    {
    // ---- fields ----
    
    private String __m_Filter;
    private transient javax.jms.MessageListener __m_MessageListener;
    private javax.jms.Session __m_Session;
    private String __m_SessionId;

    // ---- static fields ----
    
    /**
    * The default time-to-live for JMS messages.
    * 
    * @see #setDefaultTimeToLive
    * @see #getDefaultTimeToLive
    */
    private static long __s_DefaultTimeToLive;
    
    // ---- constructor(s) ----

    public Session(String sName, Component compParent, boolean fInitialize)
        {
        super(sName, compParent, false);
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    // ---- static initializer ----
    
    static
        {
        try
            {
            // a negative value marks the default as not yet resolved
            setDefaultTimeToLive(-1l);
            }
        catch (Exception e)
            {
            throw new WrapperException(e);
            }
        }

    // ---- Session API ----

    protected String createMessageCorrelationId()
        {
        // The filter itself is used as the correlation id. A null or empty filter means no
        // correlation id is set.
        String sFilter = getFilter();
        return (sFilter == null || sFilter.length() == 0) ? null : sFilter;
        }

    /**
     * Builds a selector that matches messages whose JMSCorrelationID starts with the filter. For
     * example, the filter ab'c yields JMSCorrelationID LIKE 'ab''c%'. A null or empty filter means
     * no selector is set.
     */
    protected String createMessageSelector()
        {
        String sFilter = getFilter();
        if (sFilter == null || sFilter.length() == 0)
            {
            return null;
            }
        
        StringBuffer sb = new StringBuffer();
        sb.append("JMSCorrelationID LIKE '");
        // quotes are doubled so the filter stays inside the string literal
        sb.append(sFilter.replace("'", "''"));
        // The trailing % makes this a prefix match. Any % or _ in the filter also act as LIKE
        // wildcards.
        sb.append("%'");
        return sb.toString();
        }

    public static long getDefaultTimeToLive()
        {
        // The default is resolved on first use from the tangosol.coherence.jms.ttl property. Once
        // a non-negative value is stored, the property is not read again.
        long cMillis = __s_DefaultTimeToLive;
        if (cMillis < 0)
            {
            try
                {
                // try to parse the Coherence Time Value property
                cMillis = Base.parseTime(System.getProperty("tangosol.coherence.jms.ttl"));
                }
            catch (IllegalArgumentException e)
                {
                // invalid time value; use default
                cMillis = 10000;
                }

            // set default
            setDefaultTimeToLive(cMillis);

            _trace("Set default JMS Message time-to-live to " + cMillis + " ms.", 4);
            }
        return cMillis;
        }
    
    protected javax.jms.Session getSession()
        {
        return __m_Session;
        }

    public String getSessionId()
        {
        String sId = __m_SessionId;
        // A session with no id reports "-1", so all sessions without an id are equal and share a
        // hash.
        return sId == null ? "-1" : sId;
        }

    /**
    * Clean up the Session instance
    */
    public void close()
            throws javax.jms.JMSException
        {
        // open() must have been called first, because until then the wrapped session is null.
        getSession().close();
        }

    /**
    * Run the Session instance
    */
    public void run()
        {
        getSession().run();
        }
    
protected static void setDefaultTimeToLive(long cMillis)
    {
    __s_DefaultTimeToLive = cMillis;
    }

    public void setFilter(String sFilter)
        {
        __m_Filter = sFilter;
        }

    protected void setSession(javax.jms.Session session)
        {
        __m_Session = session;
        }

    public void setSessionId(String sSessionId)
        {
        __m_SessionId = sSessionId;
        }

    // ---- Session implementation ----
    
    /**
    * Return <tt>true</tt> if the other object is a Session instance for the
    * same session id.
    */
    public boolean equals(Object o)
        {
        // Only the session ids are compared. The wrapped sessions are not.
        return o instanceof Session ?
                Base.equals(getSessionId(), 
                    ((Session) o).getSessionId()) : false;
        }
    
    /**
    * Close the Session
    */
    protected void finalize()
            throws Throwable
        {
        // Finalizing closes the wrapped session through close().
        try
            {
            if (getSession() != null)
                {
                close();
                }
            }
        finally
            {
            super.finalize();
            }
        }
    
    public String getFilter()
        {
        return __m_Filter;
        }
    
    /**
    * Return the description of this Session component (good for debugging)
    */
    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer(super.getDescription());
        sb.append("Id=").append(getSessionId());
        sb.append(", Session=").append(getSession());
        return sb.toString();
        }
    
    /**
    * Return the message listener instance for the Session
    *
    * @return the message listener for the Session
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public javax.jms.MessageListener getMessageListener()
            throws javax.jms.JMSException
        {
        // This returns the wrapped session's listener, not the value held in this component's
        // MessageListener field.
        return getSession().getMessageListener();
        }
    
    /**
    * Return <tt>true</tt> if this Session is transacted; the result is only
    * valid after an open call.
    *
    * @see #open
    *
    * @return <tt>true</tt> if the Session is transacted; <tt>false</tt>
    *         otherwise
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public boolean getTransacted()
            throws javax.jms.JMSException
        {
        return getSession().getTransacted();
        }

    /**
    * Open the Session using the specified Connection.
    * 
    * @param connection the Connection to use for the Session
    */
    public void open(javax.jms.Connection connection,
            javax.jms.Destination destination)
            throws javax.jms.JMSException
        {
        // The destination parameter is not used here; only the connection is passed to
        // createSession().
        setSession(createSession(connection));
        }
    
    /**
    * Return a hash code for this Session component.
    */
    public int hashCode()
        {
        // This hash is consistent with equals(), since both use getSessionId().
        return getSessionId().hashCode();
        }
    
    // ---- Message factory methods ----
    
    /**
    * Create a BytesMessage
    *
    * @return "javax.jms.BytesMessage"
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public javax.jms.BytesMessage createBytesMessage()
            throws javax.jms.JMSException
        {
        return getSession().createBytesMessage();
        }

    /**
    * Create a MapMessage
    *
    * @return "javax.jms.MapMessage"
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public javax.jms.MapMessage createMapMessage()
            throws javax.jms.JMSException
        {
        return getSession().createMapMessage();
        }

    /**
     * Create a simple Message (which is often used to send control messages
     * between clients)
     *
     * @return "javax.jms.Message"
     *
     * @exception JMSException if the method cannot be executed due to an
     * internal error
     */
    public javax.jms.Message createMessage()
            throws javax.jms.JMSException
        {
        return getSession().createMessage();
        }

    /**
    * Create an ObjectMessage
    *
    * @return "javax.jms.ObjectMessage"
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public javax.jms.ObjectMessage createObjectMessage()
            throws javax.jms.JMSException
        {
        return getSession().createObjectMessage();
        }

    /**
    * Create an ObjectMessage
    *
    * @param object the object to use to initialize the message
    *
    * @return "javax.jms.ObjectMessage"
    *
    * @exception JMSException if the method cannot be executed due to an
    *            internal error
    */
    public javax.jms.ObjectMessage createObjectMessage(
            java.io.Serializable object)
            throws javax.jms.JMSException
        {
        return getSession().createObjectMessage(object);
        }

    /**
    * Create a StreamMessage
    *
    * @return "javax.jms.StreamMessage"
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public javax.jms.StreamMessage createStreamMessage()
            throws javax.jms.JMSException
        {
        return getSession().createStreamMessage();
        }

    /**
    * Create a TextMessage
    *
    * @return "javax.jms.TextMessage"
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public javax.jms.TextMessage createTextMessage()
            throws javax.jms.JMSException
        {
        return getSession().createTextMessage();
        }

    /**
    * Create a TextMessage
    *
    * @param text the initialization data for the TextMessage
    *
    * @return "javax.jms.TextMessage"
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public javax.jms.TextMessage createTextMessage(String text)
            throws javax.jms.JMSException
        {
        return getSession().createTextMessage(text);
        }

    // ---- the JMS 1.1 Session methods: plain delegations to the wrapped Session

    public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue)
            throws javax.jms.JMSException
        {
        return getSession().createBrowser(queue);
        }

    public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue, String sSelector)
            throws javax.jms.JMSException
        {
        return getSession().createBrowser(queue, sSelector);
        }

    public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination)
            throws javax.jms.JMSException
        {
        return getSession().createConsumer(destination);
        }

    public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination, String sSelector)
            throws javax.jms.JMSException
        {
        return getSession().createConsumer(destination, sSelector);
        }

    public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination, String sSelector,
            boolean fNoLocal)
            throws javax.jms.JMSException
        {
        return getSession().createConsumer(destination, sSelector, fNoLocal);
        }

    public javax.jms.TopicSubscriber createDurableSubscriber(javax.jms.Topic topic, String sName)
            throws javax.jms.JMSException
        {
        return getSession().createDurableSubscriber(topic, sName);
        }

    public javax.jms.TopicSubscriber createDurableSubscriber(javax.jms.Topic topic, String sName,
            String sSelector, boolean fNoLocal)
            throws javax.jms.JMSException
        {
        return getSession().createDurableSubscriber(topic, sName, sSelector, fNoLocal);
        }

    public javax.jms.MessageProducer createProducer(javax.jms.Destination destination)
            throws javax.jms.JMSException
        {
        return getSession().createProducer(destination);
        }

    public javax.jms.Queue createQueue(String sName)
            throws javax.jms.JMSException
        {
        return getSession().createQueue(sName);
        }

    public javax.jms.TemporaryQueue createTemporaryQueue()
            throws javax.jms.JMSException
        {
        return getSession().createTemporaryQueue();
        }

    public javax.jms.TemporaryTopic createTemporaryTopic()
            throws javax.jms.JMSException
        {
        return getSession().createTemporaryTopic();
        }

    public javax.jms.Topic createTopic(String sName)
            throws javax.jms.JMSException
        {
        return getSession().createTopic(sName);
        }

    public int getAcknowledgeMode()
            throws javax.jms.JMSException
        {
        return getSession().getAcknowledgeMode();
        }

    public void unsubscribe(String sName)
            throws javax.jms.JMSException
        {
        getSession().unsubscribe(sName);
        }

    /**
    * Commit any pending transactions
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public void commit()
            throws javax.jms.JMSException
        {
        getSession().commit();
        }

    /**
    * Recover the underlying Session
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public void recover()
            throws javax.jms.JMSException
        {
        getSession().recover();
        }

    /**
    * Roll back any pending transactions
    *
    * @exception JMSException if the method cannot be executed due to an
    * internal error
    */
    public void rollback()
            throws javax.jms.JMSException
        {
        getSession().rollback();
        }

    /**
     * Set the message listener for this Session
     *
     * @exception JMSException if the method cannot be executed due to an
     *            internal error
     */
    public void setMessageListener(javax.jms.MessageListener listener)
        throws javax.jms.JMSException
        {
        getSession().setMessageListener(listener);
        }

    // ---- Component pattern implementation ----
    
    static public Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName(("com/tangosol/coherence/component/comm/util/jmsUtil/Session").replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    private final Component get_Module()
        {
        return this;
        }
    }
