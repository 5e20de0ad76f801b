package com.tangosol.coherence.component.comm.util.mapListener;

/**
 * Abstract base implementation underlying synchronous map event listeners.
 */
public abstract class SynchronousMapListener
        extends    com.tangosol.coherence.component.comm.util.MapListener
        implements com.tangosol.util.MapListenerSupport.SynchronousListener
    {
    // Initializing constructor
    public SynchronousMapListener(String sId, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // fInit is not acted on here; this abstract component leaves __init to its concrete
        // subclasses.
        super(sId, compParent, false);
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
        try
            {
            return Class.forName("com/tangosol/coherence/component/comm/util/mapListener/SynchronousMapListener".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            // The checked exception is rethrown as an Error, so callers of get_CLASS() need no
            // handler.
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    // From interface: com.tangosol.coherence.Component.DynamicComposite
    // Declared at the super level
    /**
     * Getter for property _Module.<p>
    * Helper property that provides access to the module instance to which this
    * component belongs. If this component is a module, then this property's
    * value is a reference to this component.
     */
    private final com.tangosol.coherence.Component get_Module()
        {
        // Every instance acts as its own module.
        return this;
        }
    }
