/*
 * Returns the outcome of a DeleteRequest: the value that was removed, if any. write sends a
 * presence flag, followed by the value only when it is not null. read restores the value only when
 * that flag is true, so a null value costs one boolean on the wire. Arrival triggers nothing,
 * because onReceived returns no further message.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.util.WrapperException;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

public class NamedCacheAdapter$DeleteResponse
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    /**
     * Removed value; it is null both when nothing was removed and after a bulk delete.
     */
    private Object __m_Value;


    public NamedCacheAdapter$DeleteResponse() {
        this(null, null, true);
    }


    /**
     * Passes false so the superclass skips its initialization; __init runs here only when fInit is
     * true.
     */
    public NamedCacheAdapter$DeleteResponse(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }


    public void __init() {
        // private initializations
        __initPrivate();

        // state initializations
        try {
            // Type 107 answers DeleteRequest type 106, and this response is marked idempotent.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(107);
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

    
    protected String getDescription() {
        StringBuffer buffer = new StringBuffer(super.getDescription());
        
        Object oValue = getValue();
        // The value is listed only when present, so a null result adds nothing to the description.
        if (oValue != null) {
            buffer.append(", Value=");
            buffer.append(oValue);
        }
        
        return buffer.toString();
    }

    
    public Object getValue() {
        return __m_Value;
    }

    
    public static Class get_CLASS() {
        Class clz;
        try {
            // The slash-separated name becomes a dotted class name before lookup; a missing class
            // is rethrown as NoClassDefFoundError.
            clz =
                Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$DeleteResponse".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    
    public static Component get_Instance() {
        return new NamedCacheAdapter$DeleteResponse();
    }

    
    
    private final Component get_Module() {
        return get_Parent();

    }



    public Message onReceived() {
        // A response ends the exchange, so there is no reply to send back.
        return null;
    }


    public void read() {
        super.read();
        StreamMessage message = (StreamMessage) getMessage();
        try {
            // When the flag is false nothing else was written, and the value keeps what it already
            // held, which is null for a fresh instance.
            if (message.readBoolean()) {
                setValue(readObject(message));
            }
        } catch (JMSException e) {
            throw new WrapperException(e);
        }
    }


    public void setValue(Object pValue) {
        __m_Value = pValue;
    }


    public void write() {
        super.write();
        StreamMessage message = (StreamMessage) getMessage();
        try {
            Object oValue = getValue();
            // A null value is signalled by false and is not written at all.
            boolean fValue = oValue != null;
            message.writeBoolean(fValue);
            if (fValue) {
                JmsMessage.writeObject(message, oValue);
            }
        } catch (JMSException e) {
            throw new WrapperException(e);
        }

    }
}
