package com.tangosol.coherence.component;

/**
 * The root of the communication components (adapters, messages, proxies, stubs and their
 * utilities). Describes itself through getDescription().
 */
public abstract class Comm
        extends com.tangosol.coherence.Component
    {
    // Initializing constructor
    public Comm(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
        return Comm.class;
        }

    /**
     * Describe the component-specific state; the subclasses append theirs to this.
     */
    protected String getDescription()
        {
        return "";
        }

    public String toString()
        {
        String sName = getClass().getName();
        return sName.substring(sName.lastIndexOf('.') + 1) + '{' + getDescription() + '}';
        }
    }
