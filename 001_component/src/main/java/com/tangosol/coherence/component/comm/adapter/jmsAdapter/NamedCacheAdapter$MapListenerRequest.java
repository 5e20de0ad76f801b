package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.coherence.component.comm.proxy.jmsProxy.NamedCacheProxy;
import com.tangosol.util.Filter;
import com.tangosol.util.WrapperException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
 * JMS implementation of NamedCacheAdapter.MapListenerRequest. This message
 * registers a client MapListener.
 */
public class NamedCacheAdapter$MapListenerRequest extends NamedCacheMessage {

    public static final int ACTION_ADD        = 0;
    public static final int ACTION_REMOVE     = 1;
    public static final int ACTION_REMOVE_ALL = 2;

    private Destination __m_Destination;
    private int __m_Action;

    private Filter __m_Filter;
    private boolean __m_Lite;
    private Object __m_Key;

    private boolean __m_Synchronous;

    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor.
     */
    public NamedCacheAdapter$MapListenerRequest() {
        this(null, null, true);
    }

    /**
     * Construct a MapListenerRequest.
     *
     * @param sName   the component's name; pass "null" for anonymous
     * @param compParent   the component's parent; pass null if there is to be no parent
     * @param fInit   pass true to configure and initialize immediately, or false to delay (for setter access)
     */
    public NamedCacheAdapter$MapListenerRequest(String sName, Component compParent, boolean fInit) {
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
            setType(150);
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

    // Accessor for the property "Action"
    /**
     * Getter for property Action.<p>
     * ACTION_ADD, ACTION_REMOVE or ACTION_REMOVE_ALL
     */
    public int getAction()
        {
        return __m_Action;
        }

    //++ getter for virtual constant Description
    /**
     * Getter for property Description.<p>
     * A textual description of this message.
     */
    protected String getDescription() {
        StringBuffer sb = new StringBuffer(super.getDescription());

        sb.append(", Action=");
        switch (getAction()) {
        case ACTION_ADD:
            sb.append("ADD");
            break;

        case ACTION_REMOVE:
            sb.append("REMOVE");
            break;

        case ACTION_REMOVE_ALL:
            sb.append("REMOVE_ALL");
            break;

        default:
            sb.append("<unknown>");
        }

        Destination dest = getDestination();
        boolean fDest = dest != null;
        if (fDest) {
            sb.append(", Destination=")
              .append(dest);
        }

        sb.append(", Filter=")
          .append(getFilter())
          .append(", Key=")
          .append(getKey())
          .append(", Lite=")
          .append(isLite())
          .append(", Synchronous=")
          .append(isSynchronous());

        return sb.toString();
    }
    //-- getter for virtual constant Description

    // Accessor for the property "Destination"
    /**
     * Getter for property Destination.<p>
     * The Destination of the listener.
     */
    public Destination getDestination()
        {
        return __m_Destination;
        }

    // Accessor for the property "Filter"
    /**
     * Getter for property Filter.<p>
     * The listening Filter.
     */
    public Filter getFilter()
        {
        return __m_Filter;
        }

    // Accessor for the property "Key"
    /**
     * Getter for property Key.<p>
     * The listening Key.
     */
    public Object getKey()
        {
        return __m_Key;
        }

    /**
     * Returns the Class object of this component.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$MapListenerRequest".replace('/', '.'));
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
        return new NamedCacheAdapter$MapListenerRequest();
        }

    /**
     * Getter for property _Module.<p>
     * Auto generated
     */
    private final Component get_Module()
        {
        return this.get_Parent();
        }

    // Accessor for the property "Lite"
    /**
     * Getter for property Lite.<p>
     * Specifies whether or not the event contains the old and new values.
     */
    public boolean isLite()
        {
        return __m_Lite;
        }

    // Accessor for the property "Synchronous"
    /**
     * Getter for property Synchronous.<p>
     * This property specifies whether or not the listener is a SynchronousListener.
     */
    public boolean isSynchronous()
        {
        return __m_Synchronous;
        }

    // Declared at the super level
    /**
     * Callback method that is called each time the message is received by a
     * Peer.
     */
    public Message onReceived()
        {
        NamedCacheProxy proxy = (NamedCacheProxy) getReceiver();
        String       sCache   = getCacheName();
        Destination  destination = getDestination();
        Filter       filter   = getFilter();
        Object      oKey     = getKey();
        boolean     fLite    = isLite();
        boolean     fSync    = isSynchronous();
        boolean     fSingle  = oKey != null;

        switch (getAction()) {
        case ACTION_ADD:
            if (fSingle) {
                proxy.registerMapListener(destination, sCache, oKey, fLite, fSync);
            } else {
                proxy.registerMapListener(destination, sCache, filter, fLite, fSync);
            }
            break;

        case ACTION_REMOVE:
            if (fSingle) {
                proxy.unregisterMapListener(destination, sCache, oKey, fSync);
            } else {
                proxy.unregisterMapListener(destination, sCache, filter, fSync);
            }
            break;

        case ACTION_REMOVE_ALL:
            proxy.removeMapListener(destination, sCache);
            break;

        default:
            throw new IllegalStateException("Illegal action: " + getAction());
        }

        NamedCacheAdapter$MapListenerResponse msg = (NamedCacheAdapter$MapListenerResponse)
            getAdapter().instantiateMessage("MapListenerResponse");
        msg.setCacheName(sCache);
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

            int nAction = msg.readInt();
            setAction(nAction);
            setDestination(getMessage().getJMSReplyTo());
            if (nAction != ACTION_REMOVE_ALL)
                {
                if (msg.readBoolean())
                    {
                    setFilter((Filter) readObject(msg));
                    }
                if (msg.readBoolean())
                    {
                    setKey(readObject(msg));
                    }
                setLite(msg.readBoolean());
                setSynchronous(msg.readBoolean());
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Accessor for the property "Action"
    /**
     * Setter for property Action.<p>
     * ACTION_ADD, ACTION_REMOVE or ACTION_REMOVE_ALL
     */
    public void setAction(int pAction)
        {
        __m_Action = pAction;
        }

    // Accessor for the property "Destination"
    /**
     * Setter for property Destination.<p>
     * The Destination of the listener.
     */
    protected void setDestination(Destination destination)
        {
        __m_Destination = destination;
        }

    // Accessor for the property "Filter"
    /**
     * Setter for property Filter.<p>
     * The listening Filter.
     */
    public void setFilter(Filter pFilter)
        {
        __m_Filter = pFilter;
        }

    // Accessor for the property "Key"
    /**
     * Setter for property Key.<p>
     * The listening Key.
     */
    public void setKey(Object pKey)
        {
        __m_Key = pKey;
        }

    // Accessor for the property "Lite"
    /**
     * Setter for property Lite.<p>
     * Specifies whether or not the event contains the old and new values.
     */
    public void setLite(boolean fLite)
        {
        __m_Lite = fLite;
        }

    // Accessor for the property "Synchronous"
    /**
     * Setter for property Synchronous.<p>
     * This property specifies whether or not the listener is a SynchronousListener.
     */
    public void setSynchronous(boolean fSync)
        {
        __m_Synchronous = fSync;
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

            int nAction = getAction();
            Component._assert(nAction >= ACTION_ADD && nAction <= ACTION_REMOVE_ALL, "MapListenerRequest contains illegal action");

            msg.writeInt(nAction);
            if (nAction != ACTION_REMOVE_ALL)
                {
                Object oFilter   = getFilter();
                Object oKey      = getKey();
                boolean fFilter  = oFilter   != null;
                boolean fKey     = oKey      != null;

                msg.writeBoolean(fFilter);
                if (fFilter)
                    {
                    JmsMessage.writeObject(msg, oFilter);
                    }
                msg.writeBoolean(fKey);
                if (fKey)
                    {
                    JmsMessage.writeObject(msg, oKey);
                    }
                msg.writeBoolean(isLite());
                msg.writeBoolean(isSynchronous());
                }
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
}
