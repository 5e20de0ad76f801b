package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.util.WrapperException;

/**
 * JMS implementation of NamedCacheAdapter.MapListenerResponse. This
 * message is a response to the MapListenerRequest.
 */
public class NamedCacheAdapter$MapListenerResponse extends NamedCacheMessage {

    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor.
     */
    public NamedCacheAdapter$MapListenerResponse() {
        this(null, null, true);
    }

    /**
     * Construct a MapListenerResponse.
     *
     * @param sName   the component's name; pass "null" for anonymous
     * @param compParent   the component's parent; pass null if there is to be no parent
     * @param fInit   pass true to configure and initialize immediately, or false to delay (for setter access)
     */
    public NamedCacheAdapter$MapListenerResponse(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    /**
     * Configure and initialize.
     */
    @Override
    public void __init() {
        // private initialization
        __initPrivate();

        try {
            setIdempotent(false);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(151);
            setVerbose(false);
        } catch (Exception e) {
            throw new WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }

    /**
     * Private initializer
     */
    protected void __initPrivate() {

        super.__initPrivate();
    }

    /**
     * Returns the Class object of this component.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$MapListenerResponse".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
        }

    /**
     * Getter for property _Instance.<p>
     * Auto generated
     */
    public static Component get_Instance()
        {
        return new NamedCacheAdapter$MapListenerResponse();
        }

    /**
     * Getter for property _Module.<p>
     * Auto generated
     */
    private final Component get_Module()
        {
        return this.get_Parent();
        }

    // Declared at the super level
    /**
     * Callback method that is called each time the message is received by a
     * Peer.
     */
    public Message onReceived()
        {
        return null;
        }

    // Declared at the super level
    /**
     * Deserializes the JMS properties from the passed input.
     */
    public void read()
        {
        super.read();
        }

    // Declared at the super level
    /**
     * Serializes the JMS properties to the passed output.
     */
    public void write()
        {
        super.write();
        }
}
