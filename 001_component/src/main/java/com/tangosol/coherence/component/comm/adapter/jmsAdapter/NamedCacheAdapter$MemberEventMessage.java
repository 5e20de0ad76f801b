package com.tangosol.coherence.component.comm.adapter.jmsAdapter;

/**
* Message carrying a MemberEvent.  On receipt the event is dispatched by the
* receiving CacheServiceStub.
*/
/**
 * New local class for NamedCacheAdapter.
 */
public class NamedCacheAdapter$MemberEventMessage extends com.tangosol.coherence.component.comm.message.jmsMessage.CacheServiceMessage
{
    // ---- Fields declarations ----

    /**
     * Property ID
     *
     */
    private int __m_ID;

    /**
     * Property Member
     *
     */
    private com.tangosol.net.Member __m_Member;

    /**
     * Property MemberEvent
     *
     */
    private com.tangosol.net.MemberEvent __m_MemberEvent;

    // Default constructor
    public NamedCacheAdapter$MemberEventMessage()
        {
        // Passes null name and parent and asks for full initialization, so the public properties
        // get their defaults from __init().
        this(null, null, true);
        }

    // Initializing constructor
    public NamedCacheAdapter$MemberEventMessage(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // The superclass is told not to initialize, so __init() runs once, from this constructor,
        // and its property values are the ones that stand.
        super(sName, compParent, false);

        if (fInit)
            {
            __init();
            }
        }

    // Main initializer
    public void __init()
        {
        // private initialization
        __initPrivate();

        // state initialization for public and protected properties
        try
            {
            setIdempotent(false);
            setMajorVersion(3);
            setMinorVersion(1);
            setProtocol("TC/JMS");
            setType(2);
            setVerbose(false);
            }
        catch (java.lang.Exception e)
            {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
            }

        // signal the end of the initialization
        set_Constructed(true);
        }

    // Private initializer
    protected void __initPrivate()
        {

        super.__initPrivate();
        }

    //++ getter for virtual constant Description
    protected String getDescription()
        {
        StringBuffer sb = new StringBuffer(super.getDescription());

        sb.append(", Event=MemberEvent{Member=");
        // Assumes Member is set, by read() or setMemberEvent(); a null Member throws here.
        sb.append(getMember().getId());
        sb.append(' ');
        // An ID other than the three MemberEvent constants prints "<unknown>" rather than failing.
        switch (getID())
            {
            case com.tangosol.net.MemberEvent.MEMBER_JOINED:
                sb.append("JOINED");
                break;
            case com.tangosol.net.MemberEvent.MEMBER_LEAVING:
                sb.append("LEAVING");
                break;
            case com.tangosol.net.MemberEvent.MEMBER_LEFT:
                sb.append("LEFT");
                break;
            default:
                sb.append("<unknown>");
            }
        sb.append('}');

        return sb.toString();
        }

    // Accessor for the property "ID"
    /**
     * Getter for property ID.
     * <p>
     * The identifier of the MemberEvent.
     */
    protected int getID()
        {
        return __m_ID;
        }

    // Accessor for the property "Member"
    /**
     * Getter for property Member.<p>
     * The Member the MemberEvent refers to.
     */
    protected com.tangosol.net.Member getMember()
        {
        return __m_Member;
        }

    // Accessor for the property "MemberEvent"
    public com.tangosol.net.MemberEvent getMemberEvent()
        {
        return __m_MemberEvent;
        }

    public static Class get_CLASS()
        {
        try {
            return Class.forName("com/tangosol/coherence/component/comm/adapter/jmsAdapter/NamedCacheAdapter$MemberEventMessage".replace('/', '.'));
            }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    public static com.tangosol.coherence.Component get_Instance()
        {
        return new NamedCacheAdapter$MemberEventMessage();
        }

    private final com.tangosol.coherence.Component get_Module()
        {
        return this.get_Parent();
        }

    public com.tangosol.coherence.component.comm.Message onReceived()
        {
        // The receiver must be a CacheServiceStub$MemberListenerProxy; its parent stub becomes the
        // event's source.
        com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub stub = ((com.tangosol.coherence.component.comm.stub.jmsStub.CacheServiceStub$MemberListenerProxy) this.getReceiver()).getParent();
        com.tangosol.net.MemberEvent event = this.getMemberEvent();
        // read() restores only ID and Member, so the MemberEvent is built on first receipt. The
        // second check under the lock keeps concurrent calls from each building their own event.
        if (event == null)
            {
            synchronized (this)
                {
                event = this.getMemberEvent();
                if (event == null)
                    {
                    event = new com.tangosol.net.MemberEvent(stub, this.getID(), this.getMember());
                    // setMemberEvent() also rewrites ID and Member from the new event, which
                    // carries the same values.
                    this.setMemberEvent(event);
                    }
                }
            }
        stub.dispatch(event);

        return null;
        }

    public void read()
        {
        super.read();

        // The underlying JMS message must be a StreamMessage.
        javax.jms.StreamMessage msg = (javax.jms.StreamMessage) this.getMessage();

        try
            {
            // Field order must match write(): the int ID first, then the Member object.
            setID(msg.readInt());
            setMember((com.tangosol.net.Member) this.readObject(msg));
            }
        catch (javax.jms.JMSException e) {throw new com.tangosol.util.WrapperException(e,
                "Caught JMS exception during read.");}
        }

    /**
     * Setter for property ID.<p>
     * The identifier of the MemberEvent.
     */
    protected void setID(int pID)
        {
        __m_ID = pID;
        }

    // Accessor for the property "Member"
    /**
     * Setter for property Member.<p>
     * The Member the MemberEvent refers to.
     */
    protected void setMember(com.tangosol.net.Member pMember)
        {
        __m_Member = pMember;
        }

    // Accessor for the property "MemberEvent"
    public void setMemberEvent(com.tangosol.net.MemberEvent evt)
        {
        __m_MemberEvent = evt;
        // ID and Member are copied from the event because write() serializes those two fields, not
        // the event. A null event throws here.
        setID(evt.getId());
        setMember(evt.getMember());
        }

    public void write()
        {
        super.write();

        javax.jms.StreamMessage msg = (javax.jms.StreamMessage) this.getMessage();

        try
            {
            com.tangosol.net.MemberEvent event = this.getMemberEvent();
            // A MemberEvent must be set before writing, even though only ID and Member go out. A
            // message filled only by read() cannot be written until onReceived() has built its
            // event.
            com.tangosol.coherence.Component._assert(event != null, "MemberEventMessage.getMemberEvent() == null");

            // Field order must match read(): the int ID first, then the Member object.
            msg.writeInt(this.getID());
            com.tangosol.coherence.component.comm.message.JmsMessage.writeObject(msg, this.getMember());
            }
        catch (javax.jms.JMSException e) {throw new com.tangosol.util.WrapperException(e,
                "Caught JMS exception during write.");}
        }

    // ---- class: com.tangosol.coherence.component.comm.adapter.jmsAdapter.NamedCacheAdapter$MemberEventMessage
    }
