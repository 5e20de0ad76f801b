package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Comm;
import com.tangosol.coherence.component.comm.Message;
import com.tangosol.coherence.component.comm.message.JmsMessage;
import com.tangosol.coherence.component.comm.message.jmsMessage.NamedCacheMessage;
import com.tangosol.coherence.component.comm.stub.jmsStub.NamedCacheStub;
import com.tangosol.coherence.component.comm.stub.jmsStub.NamedCacheStub$MapListenerProxy;
import com.tangosol.util.MapEvent;
import com.tangosol.util.WrapperException;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
 * JMS implementation of NamedCacheAdapter.MapEventMessage. This message
 * indicates that cache event has occurred.
 */
public class NamedCacheAdapter$MapEventMessage extends NamedCacheMessage {

    private int __m_Id;
    private Object __m_Key;
    private boolean __m_Synchronous;
    private Object __m_ValueNew;
    private Object __m_ValueOld;

    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor.
     */
    public NamedCacheAdapter$MapEventMessage() {
        this(null, null, true);
    }

    /**
     * Construct a MapEventMessage.
     *
     * @param sName   the component's name; pass "null" for anonymous
     * @param compParent   the component's parent; pass null if there is to be no parent
     * @param fInit   pass true to configure and initialize immediately, or false to delay (for setter access)
     */
    public NamedCacheAdapter$MapEventMessage(String sName, Component compParent, boolean fInit) {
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
            setType(152);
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

        sb.append(", Event=MapEvent{");

        switch (getId()) {
        case MapEvent.ENTRY_INSERTED:
            sb.append("ADDED: Key=")
              .append(getKey())
              .append(", Value=")
              .append(getValueNew());
            break;

        case MapEvent.ENTRY_UPDATED:
            sb.append("UPDATED: Key=")
              .append(getKey())
              .append(", OldValue=")
              .append(getValueOld())
              .append(", NewValue=")
              .append(getValueNew());
            break;

        case MapEvent.ENTRY_DELETED:
            sb.append("DELETED: Key=")
              .append(getKey())
              .append(", Value=")
              .append(getValueOld());
            break;

        default:
            sb.append("<unknown>");
        }

        sb.append("}, Synchronous=")
          .append(isSynchronous());

        return sb.toString();
    }
    //-- getter for virtual constant Description

    // Accessor for the property "Id"
    /**
     * Getter for property Id.<p>
     * This property indicates type of the event that has occurred:
     * ENTRY_DELETED, ENTRY_INSERTED or ENTRY_UPDATED
     *
     * @see MapEvent
     */
    public int getId()
        {
        return __m_Id;
        }

    // Accessor for the property "Key"
    /**
     * Getter for property Key.<p>
     * This property specifies the Key that was inserted, deleted or updated.
     */
    public Object getKey()
        {
        return __m_Key;
        }

    // Accessor for the property "ValueNew"
    /**
     * Getter for property ValueNew.<p>
     * This property specifies the new value which was inserted or changed. For
     * ENTRY_DELETED event, it should be null - see getValueOld()
     */
    public Object getValueNew()
        {
        return __m_ValueNew;
        }

    // Accessor for the property "ValueOld"
    /**
     * Getter for property ValueOld.<p>
     * This property specifies the old value which was deleted or changed. For
     * ENTRY_INSERTED event, it should be null - see getValueNew()
     */
    public Object getValueOld()
        {
        return __m_ValueOld;
        }

    /**
     * Returns the Class object of this component.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try {
            clz = Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$MapEventMessage".replace('/', '.'));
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
        return new NamedCacheAdapter$MapEventMessage();
        }

    /**
     * Getter for property _Module.<p>
     * Auto generated
     */
    private final Component get_Module()
        {
        return this.get_Parent();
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
        // convert this message to a MapEvent and dispatch
        Comm receiver = getReceiver();
        NamedCacheStub stub;
        if (receiver instanceof NamedCacheStub$MapListenerProxy)
            {
            stub = ((NamedCacheStub$MapListenerProxy) receiver).getParent();
            }
        else
            {
            stub = (NamedCacheStub) receiver;
            }

        MapEvent evt = new MapEvent(stub, getId(), getKey(),
                getValueOld(), getValueNew());

        stub.dispatch(evt, isSynchronous());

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

            setId(msg.readInt());
            setKey(readObject(msg));

            if (msg.readBoolean())
                {
                setValueOld(readObject(msg));
                }
            if (msg.readBoolean())
                {
                setValueNew(readObject(msg));
                }
            setSynchronous(msg.readBoolean());
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }

    // Accessor for the property "Id"
    /**
     * Setter for property Id.<p>
     * This property indicates type of the event that has occurred:
     * ENTRY_DELETED, ENTRY_INSERTED or ENTRY_UPDATED
     *
     * @see MapEvent
     */
    public void setId(int pId)
        {
        __m_Id = pId;
        }

    // Accessor for the property "Key"
    /**
     * Setter for property Key.<p>
     * This property specifies the Key that was inserted, deleted or updated.
     */
    public void setKey(Object pKey)
        {
        __m_Key = pKey;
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

    // Accessor for the property "ValueNew"
    /**
     * Setter for property ValueNew.<p>
     * This property specifies the new value which was inserted or changed. For
     * ENTRY_DELETED event, it should be null - see getValueOld()
     */
    public void setValueNew(Object oValueNew)
        {
        __m_ValueNew = oValueNew;
        }

    // Accessor for the property "ValueOld"
    /**
     * Setter for property ValueOld.<p>
     * This property specifies the old value which was deleted or changed. For
     * ENTRY_INSERTED event, it should be null - see getValueNew()
     */
    public void setValueOld(Object oValueOld)
        {
        __m_ValueOld = oValueOld;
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

            msg.writeInt(getId());
            JmsMessage.writeObject(msg, getKey());

            Object oValue    = getValueOld();
            boolean fValue = oValue != null;
            msg.writeBoolean(fValue);
            if (fValue)
                {
                JmsMessage.writeObject(msg, oValue);
                }

            oValue  = getValueNew();
            fValue = oValue != null;
            msg.writeBoolean(fValue);
            if (fValue)
                {
                JmsMessage.writeObject(msg, oValue);
                }

            msg.writeBoolean(isSynchronous());
            }
        catch (JMSException e)
            {
            throw new WrapperException(e);
            }
        }
}
