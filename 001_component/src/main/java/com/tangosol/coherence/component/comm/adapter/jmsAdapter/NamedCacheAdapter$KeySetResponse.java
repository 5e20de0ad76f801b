package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.util.ImmutableArrayList;
import com.tangosol.util.WrapperException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
 * JMS implementation of NamedCacheAdapter.KeySetResponse. This message is
 * response to a cache KeySetRequest message.
 */
public class NamedCacheAdapter$KeySetResponse extends NamedCacheMessage {

    private Set __m_KeySet;

    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor.
     */
    public NamedCacheAdapter$KeySetResponse() {
        this(null, null, true);
    }

    /**
     * Construct a KeySetResponse.
     *
     * @param sName   the component's name; pass "null" for anonymous
     * @param compParent   the component's parent; pass null if there is to be no parent
     * @param fInit   pass true to configure and initialize immediately, or false to delay (for setter access)
     */
    public NamedCacheAdapter$KeySetResponse(String sName, Component compParent, boolean fInit) {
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
            setIdempotent(true);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(117);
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

    //++ getter for virtual constant Description
    /**
     * Getter for property Description.<p>
     * A textual description of this message.
     */
    protected String getDescription() {
        StringBuffer sb = new StringBuffer(super.getDescription());

        sb.append(", KeySet=")
          .append(getKeySet());

        return sb.toString();
    }
    //-- getter for virtual constant Description

    // Accessor for the property "KeySet"
    /**
     * Getter for property KeySet.<p>
     * A Set of cache keys on the server side that satisfy the Filter
     * criteria specified in the corresponding KeySetRequest.
     */
    public Set getKeySet()
        {
        return __m_KeySet;
        }

    /**
     * Returns the Class object of this component.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$KeySetResponse".replace('/', '.'));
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
        return new NamedCacheAdapter$KeySetResponse();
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

        StreamMessage msg;
        try
            {
            msg = (StreamMessage) getMessage();

            int cKeys = msg.readInt();
            if (cKeys < 0)
                {
                throw new IllegalStateException("Illegal key count: " + cKeys);
                }
            List listKeys = new ArrayList();
            for (int i = 0; i < cKeys; ++i)
                {
                listKeys.add(readObject(msg));
                }
            setKeySet(new ImmutableArrayList(listKeys.toArray()));
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Accessor for the property "KeySet"
    /**
     * Setter for property KeySet.<p>
     * A Set of cache keys on the server side that satisfy the Filter
     * criteria specified in the corresponding KeySetRequest.
     */
    public void setKeySet(Set setKeys)
        {
        __m_KeySet = setKeys;
        }

    // Declared at the super level
    /**
     * Serializes the JMS properties to the passed output.
     */
    public void write()
        {
        super.write();

        StreamMessage msg;
        try
            {
            msg = (StreamMessage) getMessage();

            Set setKey = getKeySet();
            Component._assert(setKey != null, "KeySetResponse.getKeySet() == null");

            Object[] aoKey = setKey.toArray();

            msg.writeInt(aoKey.length);
            for (int i = 0; i < aoKey.length; ++i)
                {
                JmsMessage.writeObject(msg, aoKey[i]);
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
}
