/*
 * Declares a subclass of the jmsProxy NamedCacheProxy$MessageAction that adds no behaviour of its
 * own. It only wires the component construction sequence, the class lookup and the module accessor
 * for this nested name.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

/**
 * New local class for NamedCacheAdapter.
 */
public class NamedCacheAdapter$NamedCacheProxy$MessageAction extends com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy$MessageAction
{
    // Default constructor
    public NamedCacheAdapter$NamedCacheProxy$MessageAction()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheAdapter$NamedCacheProxy$MessageAction(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // Constructing the superclass with false and calling __init here means initialization runs
        // once, and only when fInit is true.
        super(sName, compParent, false);

        if (fInit)
            {
            __init();
            }
        }

    // Main initializer
    public void __init()
        {
        // private initialization
        __initPrivate();

        // signal the end of the initialization
        set_Constructed(true);
        }

    // Private initializer
    protected void __initPrivate()
        {

        super.__initPrivate();
        }

    public static Class get_CLASS()
        {
        try {
            // Replacing the slashes yields the dotted name that Class.forName expects. A lookup
            // failure is rethrown as NoClassDefFoundError.
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$NamedCacheProxy$MessageAction".replace('/', '.'));
            }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    public static com.tangosol.coherence.Component get_Instance()
        {
        return new NamedCacheAdapter$NamedCacheProxy$MessageAction();
        }

    private final com.tangosol.coherence.Component get_Module()
        {
        // The grandparent component is returned as the module.
        return this.get_Parent().get_Parent();
        }

    // ---- class: com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$NamedCacheProxy$MessageAction
    }
