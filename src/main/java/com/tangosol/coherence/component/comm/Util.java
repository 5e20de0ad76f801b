/*
 * Root class of the communication utility components. It adds no state or behaviour beyond
 * reporting its Class through get_CLASS, which the JMS and JNDI subclasses redeclare for
 * themselves.
 */
package com.tangosol.coherence.component.comm;

/**
 * The root of the communication utilities.
 */
public abstract class Util
        extends com.tangosol.coherence.component.Comm
    {
    // Initializing constructor
    public Util(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
        return Util.class;
        }
    }
