package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.WrapperException;

import java.util.Set;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
 * JMS implementation of NamedCacheAdapter.KeySetRequest. This message
 * requests the keyset from a cache (with an optional Filter).
 */
public class NamedCacheAdapter$KeySetRequest extends NamedCacheMessage {

    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor.
     */
    public NamedCacheAdapter$KeySetRequest() {
        this(null, null, true);
    }

    /**
     * Construct a KeySetRequest.
     *
     * @param sName   the component's name; pass "null" for anonymous
     * @param compParent   the component's parent; pass null if there is to be no parent
     * @param fInit   pass true to configure and initialize immediately, or false to delay (for setter access)
     */
    public NamedCacheAdapter$KeySetRequest(String sName, Component compParent, boolean fInit) {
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
            setType(116);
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

        Filter filter = getFilter();
        boolean fFilter = filter != null;
        if (fFilter) {
            sb.append(", Filter=")
              .append(filter);
        }

        return sb.toString();
    }
    //-- getter for virtual constant Description

    // Accessor for the property "Filter"
    /**
     * Getter for property Filter.<p>
     * The Filter used to select the keys.
     */
    public Filter getFilter()
        {
        return __m_Filter;
        }

    /**
     * Returns the Class object of this component.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$KeySetRequest".replace('/', '.'));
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
        return new NamedCacheAdapter$KeySetRequest();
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
        NamedCache cache = getNamedCache();
        Filter     filter = getFilter();
        Set        setKeys = filter == null
                ? cache.keySet()
                : cache.keySet(filter);

        NamedCacheAdapter$KeySetResponse msg = (NamedCacheAdapter$KeySetResponse)
            getAdapter().instantiateMessage("KeySetResponse");

        msg.setCacheName(getCacheName());
        msg.setKeySet(setKeys);

        return msg;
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

            if (msg.readBoolean())
                {
                setFilter((Filter) readObject(msg));
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Accessor for the property "Filter"
    /**
     * Setter for property Filter.<p>
     * The Filter used to select the keys.
     */
    public void setFilter(Filter filter)
        {
        __m_Filter = filter;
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
            msg   = (StreamMessage) getMessage();

            Filter filter  = getFilter();
            boolean fFilter = filter != null;

            msg.writeBoolean(fFilter);
            if (fFilter)
                {
                JmsMessage.writeObject(msg, filter);
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // ++ Data members ...................................................
    // Property Filter
    /**
     * The Filter used to select the keys.
     */
    private Filter __m_Filter;
}
