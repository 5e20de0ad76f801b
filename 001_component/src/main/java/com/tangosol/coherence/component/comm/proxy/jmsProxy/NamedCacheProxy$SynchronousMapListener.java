package com.tangosol.coherence.component.comm.proxy.jmsProxy;

/**
 * Synchronous MapListenerSupport for NamedCache.
 */
public abstract class NamedCacheProxy$SynchronousMapListener
        extends    com.tangosol.coherence.component.comm.util.mapListener.SynchronousMapListener
    {
    // Initializing constructor
    public NamedCacheProxy$SynchronousMapListener(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // Abstract; getMapListener creates it by name as a synchronous child of the proxy.
        super(sName, compParent, false);
        }

    protected void __initPrivate()
        {
        
        super.__initPrivate();
        }

    //++ getter for autogen property _Module
    /**
    * This is an auto-generated method that returns the global [design time]
    * parent component.
    */
    private final com.tangosol.coherence.Component get_Module()
        {
        // The owner is the NamedCacheProxy. onStopListening casts the parent to it and removes
        // this listener from the synchronous registry only.
        return this.get_Parent();
        }

    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    protected void onStopListening()
        {
        ((NamedCacheProxy) get_Parent()).removeMapListener(getDestination(), getCacheName(), true);
        }
    
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/comm/proxy/jmsProxy/NamedCacheProxy$SynchronousMapListener".replace('/', '.'));
            }
            catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }
    } // End of class com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy$SynchronousMapListener
