package com.tangosol.coherence.component.comm.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JNDI helpers of the communication components.
 */
public abstract class JndiUtil
        extends com.tangosol.coherence.component.comm.Util
    {
    // Initializing constructor
    public JndiUtil(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
        return JndiUtil.class;
        }

    /**
     * Look up a name in the given context (a new InitialContext if null) and check that the
     * object found is of the given class.
     *
     * @throws ClassCastException  if the object is not an instance of the class
     */
    public static Object lookup(InitialContext ctx, String sName, Class clz)
            throws NamingException
        {
        if (ctx == null)
            {
            ctx = new InitialContext();
            }
        Object o = ctx.lookup(sName);
        if (clz != null && o != null && !clz.isInstance(o))
            {
            throw new ClassCastException("The JNDI name '" + sName + "' resolves to "
                + o.getClass().getName() + ", not to " + clz.getName());
            }
        return o;
        }
    }
