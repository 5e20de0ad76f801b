/*
 * Turns each MapEvent passed to send into a MapEventMessage and delivers it to this listener's JMS
 * Destination. The message comes from the parent proxy's adapter, and the proxy's map listener
 * stub sends it. When delivery fails, the listener is unregistered for that destination and cache,
 * and the exception does not reach the caller.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

/**
 * New local class for NamedCacheAdapter.
 */
public class NamedCacheAdapter$NamedCacheProxy$MapListener extends com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy$MapListener
{
    // Default constructor
    public NamedCacheAdapter$NamedCacheProxy$MapListener()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheAdapter$NamedCacheProxy$MapListener(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // The superclass is constructed with false. This class's __init then runs only when fInit
        // is true, which the no-argument constructor always passes.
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
            // Replacing the slashes gives the dotted name for Class.forName, and the $ characters
            // are part of the class's own name. A failed lookup is rethrown as
            // NoClassDefFoundError.
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$NamedCacheProxy$MapListener".replace('/', '.'));
            }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    public static com.tangosol.coherence.Component get_Instance()
        {
        return new NamedCacheAdapter$NamedCacheProxy$MapListener();
        }

    private final com.tangosol.coherence.Component get_Module()
        {
        // The module is two levels up: the parent of this listener's parent.
        return this.get_Parent().get_Parent();
        }

    /**
     * Send the passed MapEvent to the Destination associated with this
     * MapListener.
     */
    protected void send(com.tangosol.util.MapEvent event)
        {
        com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy proxy =
                (com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy) this.get_Parent();
        javax.jms.Destination dest = this.getDestination();

        // The message is obtained by name from the adapter rather than constructed here. The cast
        // assumes that name yields a NamedCacheAdapter$MapEventMessage.
        NamedCacheAdapter$MapEventMessage msg = (NamedCacheAdapter$MapEventMessage) proxy.getAdapter().
                instantiateMessage("MapEventMessage");
        msg.setCacheName(this.getCacheName());
        msg.setId(event.getId());
        msg.setKey(event.getKey());
        msg.setValueOld(event.getOldValue());
        msg.setValueNew(event.getNewValue());

        // deliver the event through the MapListener stub; on failure the
        // listener for the destination is removed
        try
            {
            proxy.getMapListenerStub().send(dest, msg);
            }
        catch (RuntimeException e)
            {
            // Any RuntimeException from the stub is logged at level 2. After that,
            // removeMapListener is called with the same destination and cache name, and the
            // exception is not rethrown.
            com.tangosol.coherence.Component._trace("Error while sending MapEvent for cache \""
                + this.getCacheName() + "\". The MapListener for destination "
                + dest + " will be closed: " + e, 2);
            proxy.removeMapListener(dest, this.getCacheName());
            }
        }

    // ---- class: com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$NamedCacheProxy$MapListener
    }
