/*
 * Builds a MapEventMessage flagged as synchronous for each MapEvent, then either queues it or
 * sends it at once to this listener's Destination. If the proxy's control map for the message
 * holds a MapEventList under the destination, the message is appended to that list while the
 * destination is locked. Otherwise it goes straight through the map listener stub. Any
 * RuntimeException on either path is logged, and the listener is removed for that destination and
 * cache.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

/**
 * New local class for NamedCacheAdapter.
 */
public class NamedCacheAdapter$NamedCacheProxy$SynchronousMapListener extends com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy$SynchronousMapListener
{
    // Default constructor
    public NamedCacheAdapter$NamedCacheProxy$SynchronousMapListener()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheAdapter$NamedCacheProxy$SynchronousMapListener(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // The superclass is built with false, so __init below runs only when fInit is true.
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
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$NamedCacheProxy$SynchronousMapListener".replace('/', '.'));
            }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    public static com.tangosol.coherence.Component get_Instance()
        {
        return new NamedCacheAdapter$NamedCacheProxy$SynchronousMapListener();
        }

    private final com.tangosol.coherence.Component get_Module()
        {
        // The module is the grandparent component.
        return this.get_Parent().get_Parent();
        }

    /**
     * Send the passed MapEvent to the Destination associated with this
     * MapListener.  This implementation queues the event when an event
     * list is registered for the Destination in the control map;
     * otherwise the event is sent directly.
     */
    protected void send(com.tangosol.util.MapEvent event)
        {
        NamedCacheAdapter$NamedCacheProxy proxy = (NamedCacheAdapter$NamedCacheProxy) this.get_Parent();
        javax.jms.Destination dest = this.getDestination();
        NamedCacheAdapter$MapEventMessage msg = (NamedCacheAdapter$MapEventMessage) proxy.getAdapter().
                instantiateMessage("MapEventMessage");
        msg.setCacheName(this.getCacheName());
        msg.setId(event.getId());
        msg.setKey(event.getKey());
        msg.setValueOld(event.getOldValue());
        msg.setValueNew(event.getNewValue());
        // This flag sets these messages apart from those built by the plain MapListener send,
        // which does not set it.
        msg.setSynchronous(true);

        // The control map's entries map a Destination to the MapEventList that collects messages
        // for it, as the cast below relies on.
        com.tangosol.util.ConcurrentMap mapControl = proxy.getControlMap(msg);
        try
            {
            NamedCacheAdapter$NamedCacheProxy$MapEventList listEvents =
                            (NamedCacheAdapter$NamedCacheProxy$MapEventList) mapControl.get(dest);
            // This first read is unlocked, so when no list is registered the message is sent
            // without taking the destination lock.
            if (listEvents != null)
                {
                // lock the destination and check again before queuing
                mapControl.lock(dest, -1);
                try
                    {
                    // The lock is taken with a wait of -1, and the list is read again under it
                    // because it may have been removed after the unlocked read. If it is gone,
                    // control falls through to the direct send.
                    listEvents = (NamedCacheAdapter$NamedCacheProxy$MapEventList) mapControl
                           .get(dest);
                    if (listEvents != null)
                        {
                        listEvents.add(msg);
                        if (com.tangosol.coherence.component.comm.proxy.JmsProxy.isDebug())
                            {
                            com.tangosol.coherence.Component._trace(
                                    "\nSynchronousMapListener queued: " + msg);
                            }

                        // Returning inside the try still runs the finally block, so the
                        // destination is unlocked while the message waits in the list instead of
                        // being sent here.
                        return;
                        }
                    }
                finally
                    {
                    // Unlocking in finally releases the destination on every exit path, including
                    // an exception from add or from tracing.
                    mapControl.unlock(dest);
                    }
                }

            // no pending list for the destination; send the event directly
            proxy.getMapListenerStub().send(dest, msg);
            }
        catch (RuntimeException e)
            {
            // Exceptions from the control map, the list or the stub all end up here. The error is
            // logged at level 2 and removeMapListener is called for the destination and cache
            // name, without rethrowing.
            com.tangosol.coherence.Component._trace("Error while sending MapEvent for cache \""
                + this.getCacheName() + "\". The MapListener for destination "
                + dest + " will be closed: " + e, 2);
            proxy.removeMapListener(dest, this.getCacheName());
            }
        }

    // ---- class: com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$NamedCacheProxy$SynchronousMapListener
    }
