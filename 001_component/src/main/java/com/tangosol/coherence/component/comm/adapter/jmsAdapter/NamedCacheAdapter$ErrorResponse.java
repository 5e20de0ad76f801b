/*
 * Reports a failure from the remote side as a single string. write and read move only that string
 * after the base fields. onReceived turns it into a RuntimeException, so the error surfaces on the
 * side that receives the response.
 */
package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.util.WrapperException;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

public class NamedCacheAdapter$ErrorResponse
        extends com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage {
    /**
     * Error text; it may be null or empty, and onReceived treats both alike.
     */
    private String __m_ErrorMessage;


    public NamedCacheAdapter$ErrorResponse() {
        this(null, null, true);
    }


    /**
     * Passes false so the superclass skips its initialization; __init runs here only when fInit is
     * true.
     */
    public NamedCacheAdapter$ErrorResponse(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }


    public void __init() {
        // private initializations
        __initPrivate();

        // state initializations
        try {
            // Type 199 differs from the paired request and response types of the other messages
            // here.
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(199);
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
        
        buffer.append(", Message=");
        buffer.append(getErrorMessage());
        
        return buffer.toString();
    }

    
    public String getErrorMessage() {
        return __m_ErrorMessage;
    }

    
    public static Class get_CLASS() {
        Class clz;
        try {
            clz =
                Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$ErrorResponse".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    
    public static Component get_Instance() {
        return new NamedCacheAdapter$ErrorResponse();
    }

    
    
    private final Component get_Module() {
        return get_Parent();

    }



    public Message onReceived() {
        String sMsg = getErrorMessage();
        // Null or empty text ends the message with "."; the text "timeout" gives "The remote JMS
        // Proxy returned an error: timeout".
        sMsg = (sMsg == null) || (sMsg.length() == 0) ? "."
                                                      : ": " + sMsg;
        // Unlike the other responses, receiving this never returns normally; the exception
        // propagates to the caller of onReceived.
        throw new RuntimeException("The remote JMS Proxy returned an error" + sMsg);
    }


    public void read() {
        super.read();
        StreamMessage message = (StreamMessage) getMessage();
        try {
            // The string is the only payload, read from the same position where write puts it.
            setErrorMessage(message.readString());
        } catch (JMSException e) {
            throw new WrapperException(e);
        }
    }


    public void setErrorMessage(String pErrorMessage) {
        __m_ErrorMessage = pErrorMessage;
    }


    public void write() {
        super.write();
        StreamMessage message = (StreamMessage) getMessage();
        try {
            message.writeString(getErrorMessage());
        } catch (JMSException e) {
            throw new WrapperException(e);
        }
    }
}
