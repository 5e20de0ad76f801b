/*
 * Identifies one shared JMS connection by connection factory JNDI name, connection type and naming
 * environment, and ConnectionManager uses it as the key of its connection cache. equals requires
 * all three to match, while hashCode depends on the factory name alone.
 */
package com.tangosol.coherence.component.comm.util.jmsUtil;

import com.tangosol.coherence.Component;
import com.tangosol.util.Base;

public class ConnectionManager$Key
        extends com.tangosol.coherence.component.Util
    {
    // ---- fields ----
    private String __m_ConnectionFactoryName;
    private int __m_ConnectionType;
    private java.util.Hashtable __m_Environment;

    // ---- ConnectionManager$Key API ----

    public boolean equals(Object o)
        {
        if (o instanceof ConnectionManager$Key)
            {
            ConnectionManager$Key that = (ConnectionManager$Key) o;
            // All three fields must match. Two lookups through contexts with equal environments
            // map to the same key, and the empty Hashtable used for a null context equals any
            // empty context environment.
            return this.getConnectionType() == that.getConnectionType() &&
                       Base.equals(this.getConnectionFactoryName(),
                              that.getConnectionFactoryName()) &&
                       Base.equals(this.getEnvironment(),
                              that.getEnvironment());
            }
        else
            {
            return false;
            }
        }

    public String getConnectionFactoryName()
        {
        return __m_ConnectionFactoryName;
        }

    public int getConnectionType()
        {
        return __m_ConnectionType;
        }

    public java.util.Hashtable getEnvironment()
        {
        return __m_Environment;
        }

    public int hashCode()
        {
        // Equal keys always have equal names, so this hash is consistent with equals. The queue
        // and topic keys of one factory hash alike and are told apart by equals. A null factory
        // name makes this throw NullPointerException, so the name must be set before the key
        // enters a hash map.
        return getConnectionFactoryName().hashCode();
        }

    public void setConnectionFactoryName(String sName)
        {
        __m_ConnectionFactoryName = sName;
        }

    /**
     * Changing the type of a key already stored in a map keeps its hash but changes what it
     * equals, so the entry can no longer be found under its original type.
     */
    public void setConnectionType(int nType)
        {
        __m_ConnectionType = nType;
        }

    public void setEnvironment(java.util.Hashtable env)
        {
        __m_Environment = env;
        }

    public String toString()
        {
        // The environment is left out, so two keys that print alike may still be unequal.
        StringBuffer sb = new StringBuffer("Key{");

        sb.append("Factory=")
          .append(getConnectionFactoryName());

        sb.append(", Type=")
          .append(getConnectionType());

        sb.append('}');

        return sb.toString();
        }

    // ---- Component pattern implementation ----

    public ConnectionManager$Key()
        {
        // The no-argument form runs full initialization, which get_Instance relies on to return a
        // ready key.
        this(null, null, true);
        }

    public ConnectionManager$Key(String sName, Component compParent, boolean fInitialize)
        {
        super(sName, compParent, false);
        if (fInitialize)
            {
            __init();
            }
        }

    public static Component get_Instance()
        {
        return new ConnectionManager$Key();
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
            clz = Class.forName("com/tangosol/coherence/component/comm/util/jmsUtil/ConnectionManager$Key".replace('/', '.'));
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
