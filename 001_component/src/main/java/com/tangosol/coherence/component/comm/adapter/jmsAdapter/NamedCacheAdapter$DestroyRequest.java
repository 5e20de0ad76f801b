/*
 * Asks the receiving side to destroy a named cache. It has no fields beyond the base cache
 * message, so read and write only delegate. On arrival, onReceived checks that writes are allowed
 * and removes the map listeners the proxy receiver holds for that cache name. It then destroys the
 * cache and replies with a DestroyResponse naming it.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy;
import com.tangosol.net.CacheFactory;

public class NamedCacheAdapter$DestroyRequest
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    public NamedCacheAdapter$DestroyRequest() {
        this(null, null, true);
    }


    /**
     * Passes false so the superclass skips its initialization; __init runs here only when fInit is
     * true.
     */
    public NamedCacheAdapter$DestroyRequest(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }


    public void __init() {
        // private initializations
        __initPrivate();

        // state initializations
        try {
            // Destroying changes state and the flag is false here; type 196 pairs with
            // DestroyResponse type 197.
            setIdempotent(false);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(196);
            setVerbose(false);
        } catch (Exception e) {
            
            throw new com.tangosol.util.WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }


    protected void __initPrivate() {
        
        super.__initPrivate();
        
    }

    
    public static Class get_CLASS() {
        Class clz;
        try {
            clz =
                Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$DestroyRequest".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    
    public static Component get_Instance() {
        return new NamedCacheAdapter$DestroyRequest();
    }

    
    
    private final Component get_Module() {
        return get_Parent();

    }



    public Message onReceived() {
        checkReadOnly();
        
        // The receiver must be a NamedCacheProxy, otherwise this cast throws ClassCastException.
        NamedCacheProxy receiver = (NamedCacheProxy) getReceiver();
        String sName = getCacheName();
        // Listeners for the name are dropped first, so none remain registered on the proxy once
        // the cache is gone.
        receiver.removeMapListeners(sName);
        
        // destroy both the message's cache and the one obtained by name from the factory
        getNamedCache().destroy();

        CacheFactory.getCache(sName).destroy();

        NamedCacheAdapter$DestroyResponse response =
            (NamedCacheAdapter$DestroyResponse) getAdapter().instantiateMessage("DestroyResponse");
        // The response carries no payload besides the cache name.
        response.setCacheName(sName);
        return response;
    }



    public void read() {
        super.read();
    }



    public void write() {
        super.write();
    }
}
