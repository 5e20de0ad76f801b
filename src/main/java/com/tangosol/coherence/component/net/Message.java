package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message of a grid service. The service creates it by name as its child, so its parent is the
 * service (also for a message read from the wire); the service writes a header (the service id,
 * this message's type, the sending member and the poll ids) and then calls {@link #write}; the
 * receiving service reads the header, calls {@link #read} and then {@link #onReceived} on its
 * own thread.
 */
public class Message
        extends Net
    {
    private int       __m_MessageType;
    private Member    __m_FromMember;
    private MemberSet __m_ToMemberSet;
    private Packet[]  __m_Packet;
    private boolean   __m_ReadError;
    private long      __m_RespondToPollId;

    public Message()
        {
        this(null, null, true);
        }

    public Message(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return Message.class;
        }

    public static Component get_Instance()
        {
        return new Message();
        }

    /** The service this message belongs to (its parent). */
    public Grid getService()
        {
        return (Grid) get_Parent();
        }

    public int getMessageType()
        {
        return __m_MessageType;
        }

    public void setMessageType(int nType)
        {
        __m_MessageType = nType;
        }

    public Member getFromMember()
        {
        return __m_FromMember;
        }

    public void setFromMember(Member member)
        {
        __m_FromMember = member;
        }

    public MemberSet getToMemberSet()
        {
        return __m_ToMemberSet;
        }

    public void setToMemberSet(MemberSet set)
        {
        __m_ToMemberSet = set;
        }

    /** Address this message to the one member. */
    public void setToMember(Member member)
        {
        MemberSet set = new MemberSet();
        set.add(member);
        setToMemberSet(set);
        }

    public void addToMember(Member member)
        {
        MemberSet set = getToMemberSet();
        if (set == null)
            {
            setToMember(member);
            }
        else
            {
            set.add(member);
            }
        }

    /** The packets this message was received in; null for a message not received. */
    public Packet[] getPacket()
        {
        return __m_Packet;
        }

    public void setPacket(Packet[] aPacket)
        {
        __m_Packet = aPacket;
        }

    /** True if the body of the received message could not be read. */
    public boolean isReadError()
        {
        return __m_ReadError;
        }

    public void setReadError(boolean fError)
        {
        __m_ReadError = fError;
        }

    /** The id of the sender's poll this message responds to; 0 if none. */
    public long getRespondToPollId()
        {
        return __m_RespondToPollId;
        }

    public void setRespondToPollId(long nId)
        {
        __m_RespondToPollId = nId;
        }

    /** Make this message the response to the request: address it to the requestor's poll. */
    public void respondTo(Message msgRequest)
        {
        setToMember(msgRequest.getFromMember());
        setRespondToPollId(msgRequest instanceof com.tangosol.coherence.component.net.message.RequestMessage
            ? ((com.tangosol.coherence.component.net.message.RequestMessage) msgRequest).getRequestPollId() : 0L);
        }

    public String getDescription()
        {
        return "";
        }

    /** Fail the read if the stream holds more than the message has read. */
    public void ensureEOS(DataInputStream stream)
            throws IOException
        {
        if (stream.available() > 0)
            {
            throw new IOException("Unexpected data after the end of message " + get_Name());
            }
        }

    public void read(DataInputStream stream)
            throws IOException
        {
        }

    public void write(DataOutputStream stream)
            throws IOException
        {
        }

    /** Called on the service thread when this message has been received. */
    public void onReceived()
        {
        }

    public String toString()
        {
        String sDesc = getDescription();
        return "Message \"" + get_Name() + "\" {Type=" + getMessageType()
            + ", FromMember=" + getFromMember()
            + (sDesc == null || sDesc.length() == 0 ? "" : ", " + sDesc.replace('\n', ' ')) + '}';
        }

    // ---- objects in a message body (the service and cache messages) --------

    public Object readObject(DataInputStream stream)
            throws IOException
        {
        return com.tangosol.util.ExternalizableHelper.readObject(stream);
        }

    public void writeObject(DataOutputStream stream, Object o)
            throws IOException
        {
        com.tangosol.util.ExternalizableHelper.writeObject(stream, o);
        }
    }
