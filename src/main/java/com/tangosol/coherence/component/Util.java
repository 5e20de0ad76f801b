package com.tangosol.coherence.component;

/**
 * The root of the utility components.
 */
public abstract class Util
        extends com.tangosol.coherence.Component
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

    /**
     * Return the Class object of this component.
     */
    public static Class get_CLASS()
        {
        return Util.class;
        }
    }
