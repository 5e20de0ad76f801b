/*
 * Wraps one real JMS connection behind a java.lang.reflect.Proxy so it can be handed to several
 * callers. The proxy implements QueueConnection or TopicConnection according to the stored type,
 * drops close() calls and forwards every other call to the real connection. The wrapped connection
 * is closed when this handler is finalized. equals and hashCode follow the wrapped connection, so
 * two handlers around one connection compare equal.
 */
package com.tangosol.coherence.component.comm.util.jmsUtil;

import com.tangosol.coherence.Component;
import com.tangosol.util.Base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.jms.Connection;

public class ConnectionManager$Proxy
        extends com.tangosol.coherence.component.Util
        implements InvocationHandler
    {
    // ---- fields ----
    private javax.jms.Connection __m_Connection;
    private int __m_ConnectionType;
    private javax.jms.Connection __m_Proxy;

    // ---- InvocationHandler implementation ----

    public boolean equals(Object o)
        {
        if (o instanceof ConnectionManager$Proxy)
            {
            return Base.equals(getConnection(),
                ((ConnectionManager$Proxy) o).getConnection());
            }
        else
            {
            return false;
            }
        }

    protected void finalize()
            throws Throwable
        {
        // close() calls made through the proxy are discarded, so finalization is where this
        // handler closes the wrapped connection.
        com.tangosol.coherence.component.comm.util.JmsUtil.close(getConnection());
        super.finalize();
        }

    public javax.jms.Connection getConnection()
        {
        return __m_Connection;
        }

    public int getConnectionType()
        {
        return __m_ConnectionType;
        }

    public javax.jms.Connection getProxy()
        {
        Connection proxy = __m_Proxy;

        if (proxy == null)
            {
            // Any type other than CONNECTION_QUEUE produces a TopicConnection proxy. The proxy
            // implements only the chosen interface, so casting it to the other one fails even when
            // the wrapped connection implements both.
            Class[] acType = getConnectionType() == ConnectionManager.CONNECTION_QUEUE ?
                    new Class[] {javax.jms.QueueConnection.class} : new Class[] {javax.jms.TopicConnection.class};

            // The proxy is created on first use and stored, so later calls return the same
            // instance. This handler receives every call made on it.
            proxy = (Connection) Proxy.newProxyInstance(this.getClass().getClassLoader(), acType, this);

            setProxy(proxy);
            }

        return proxy;
        }

    public int hashCode()
        {
        // A connection must be set first; without one this throws NullPointerException.
        return getConnection().hashCode();
        }

    public Object invoke(Object proxy, Method method, Object[] aoParam)
            throws Throwable
        {
        // the shared connection is not closed through the proxy; it is
        // closed when this component is finalized
        if (method.getName().equals("close"))
            {
            // The match is on the method name only, so any method named close, whatever its
            // parameters, returns null without reaching the connection.
            return null;
            }

        // Every method other than close() is forwarded to the real connection with its arguments
        // unchanged; what the connection throws reaches the caller as it was thrown.
        try
            {
            // Calls to hashCode, equals and toString on the proxy object also arrive here and are
            // answered by the wrapped connection, so printing the proxy shows the real connection.
            return method.invoke(getConnection(), aoParam);
            }
        catch (java.lang.reflect.InvocationTargetException e)
            {
            throw e.getTargetException();
            }
        }

    public void setConnection(javax.jms.Connection connection)
        {
        __m_Connection = connection;
        }

    public void setConnectionType(int nType)
        {
        __m_ConnectionType = nType;
        }

    protected void setProxy(javax.jms.Connection proxy)
        {
        __m_Proxy = proxy;
        }

    public String toString()
        {
        StringBuffer sb = new StringBuffer("Proxy{");

        sb.append("Connection=")
          .append(getConnection());

        sb.append('}');

        return sb.toString();
        }

    // ---- Component pattern implementation ----

    public ConnectionManager$Proxy()
        {
        this(null, null, true);
        }

    public ConnectionManager$Proxy(String sName, Component compParent, boolean fInitialize)
        {
        super(sName, compParent, false);
        if (fInitialize)
            {
            __init();
            }
        }

    public static Component get_Instance()
        {
        return new ConnectionManager$Proxy();
        }

    public void __init()
        {
        // private initialization
        __initPrivate();

        // signal the component that it is now initialized
        set_Constructed(true);
        }

    protected void __initPrivate()
        {

        super.__initPrivate();
        }

    static public Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/comm/util/jmsUtil/ConnectionManager$Proxy".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    private final Component get_Module()
        {
        return get_Parent();
        }
    }
