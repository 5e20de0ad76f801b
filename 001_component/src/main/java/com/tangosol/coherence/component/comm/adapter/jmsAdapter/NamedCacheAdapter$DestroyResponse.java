/*
 * Acknowledges a DestroyRequest and carries nothing beyond the base message fields. Its read and
 * write only delegate to the superclass. Receiving it does nothing and produces no further
 * message.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;

public class NamedCacheAdapter$DestroyResponse
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    public NamedCacheAdapter$DestroyResponse() {
        this(null, null, true);
    }


    /**
     * Passes false so the superclass skips its initialization; __init runs here only when fInit is
     * true.
     */
    public NamedCacheAdapter$DestroyResponse(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }


    public void __init() {
        // private initializations
        __initPrivate();

        // state initializations
        try {
            // Type 197 answers DestroyRequest type 196, and this acknowledgement is marked
            // idempotent.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(197);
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
                Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$DestroyResponse".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    
    public static Component get_Instance() {
        return new NamedCacheAdapter$DestroyResponse();
    }

    
    
    private final Component get_Module() {
        return get_Parent();

    }



    public Message onReceived() {
        // Only its arrival matters; there is no reply to send.
        return null;
    }


    public void read() {
        super.read();
    }



    public void write() {
        super.write();
    }
}
