package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Packet;
import com.tangosol.coherence.component.net.Poll;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.coherence.component.util.AtomicCounter;
import com.tangosol.coherence.component.util.daemon.queueProcessor.Service;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.run.component.EventDeathException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A service that runs on the members of the cluster and talks to its peers in messages. Its
 * message classes are its children: instantiateMessage(name) creates one by name (this service
 * is its parent), and a message read from the wire is created by its type number the same way.
 * Received packets are read and dispatched (onReceived) on the service thread, in order.
 */
public abstract class Grid
        extends Service
    {
    private int              __m_ServiceId;
    private String           __m_ServiceVersion;
    private ClusterService   __m_ClusterService;
    private ServiceMemberSet __m_ServiceMemberSet;
    private volatile long    __m_LastReceivedMillis;
    private Map              __m_MessageNames;
    private Map              __m_Polls;
    private AtomicCounter    __m_PollIdCounter;

    public Grid(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        __m_Polls         = new ConcurrentHashMap();
        __m_PollIdCounter = AtomicCounter.newAtomicCounter();
        }

    public int getServiceId()
        {
        return __m_ServiceId;
        }

    public void setServiceId(int nId)
        {
        __m_ServiceId = nId;
        }

    public String getServiceVersion()
        {
        return __m_ServiceVersion;
        }

    public void setServiceVersion(String sVersion)
        {
        __m_ServiceVersion = sVersion;
        }

    public ClusterService getClusterService()
        {
        return __m_ClusterService;
        }

    public void setClusterService(ClusterService service)
        {
        __m_ClusterService = service;
        }

    public com.tangosol.net.Cluster getCluster()
        {
        return getClusterService();
        }

    public com.tangosol.net.ServiceInfo getInfo()
        {
        return getClusterService().getServiceInfo(getServiceId());
        }

    /** The members running this service. */
    public ServiceMemberSet getServiceMemberSet()
        {
        return __m_ServiceMemberSet;
        }

    public void setServiceMemberSet(ServiceMemberSet set)
        {
        __m_ServiceMemberSet = set;
        }

    /** The local time the last packet from another cluster member arrived; 0 if none. */
    public long getLastReceivedMillis()
        {
        return __m_LastReceivedMillis;
        }

    public Member getThisMember()
        {
        return getClusterService().getClusterMemberSet().getThisMember();
        }

    /** The member that this service's messages are sent as. */
    protected Member getSendingMember()
        {
        return getThisMember();
        }

    public Member instantiateMember()
        {
        return new Member();
        }

    /** Create the message registered as a child under the name. */
    public Message instantiateMessage(String sName)
        {
        Message msg = (Message) _newChild(sName);
        if (msg == null)
            {
            throw new IllegalArgumentException("Unknown message \"" + sName + "\" in " + getServiceName());
            }
        return msg;
        }

    /** Create the message of the type; null if this service has no such message. */
    protected Message instantiateMessage(int nType)
        {
        Map mapNames = __m_MessageNames;
        if (mapNames == null)
            {
            mapNames = new ConcurrentHashMap();
            Map mapChildren = get_ChildClasses();
            for (Iterator iter = mapChildren.keySet().iterator(); iter.hasNext(); )
                {
                String sName = (String) iter.next();
                if (Message.class.isAssignableFrom((Class) mapChildren.get(sName)))
                    {
                    mapNames.put(instantiateMessage(sName).getMessageType(), sName);
                    }
                }
            __m_MessageNames = mapNames;
            }
        String sName = (String) mapNames.get(nType);
        return sName == null ? null : instantiateMessage(sName);
        }

    /**
     * Send the message to its addressees (a discovery message with none is broadcast). A
     * request message opens its poll first.
     */
    public void send(Message msg)
        {
        ClusterService cluster    = getClusterService();
        Member         memberThis = getSendingMember();
        MemberSet      setTo      = msg.getToMemberSet();
        Poll           poll       = null;

        msg.setFromMember(memberThis);
        if (msg instanceof RequestMessage)
            {
            poll = ((RequestMessage) msg).ensureRequestPoll();
            if (setTo != null)
                {
                poll.getRemainingMemberSet().addAll(setTo);
                }
            registerPoll(poll);
            }

        byte[] ab;
        try
            {
            ab = serialize(msg);
            }
        catch (IOException e)
            {
            throw new IllegalStateException("Failed to serialize " + msg, e);
            }

        if (setTo == null)
            {
            cluster.broadcast(ab);
            }
        else
            {
            for (Iterator iter = setTo.iterator(); iter.hasNext(); )
                {
                Member member = (Member) iter.next();
                if (member.equals(memberThis))
                    {
                    onPacketArrived(ab);
                    }
                else
                    {
                    cluster.sendPacket(member, ab);
                    }
                }
            }

        if (poll != null && poll.getRemainingMemberSet().isEmpty())
            {
            poll.close();
            }
        }

    /** Send the request and wait for its poll to close; return the poll's result. */
    public Object poll(RequestMessage msg)
        {
        _assert(Thread.currentThread() != getThread(), "poll() on the service thread");
        send(msg);
        Poll poll = msg.getRequestPoll();
        synchronized (poll)
            {
            while (!poll.isClosed())
                {
                try
                    {
                    poll.wait();
                    }
                catch (InterruptedException e)
                    {
                    Thread.currentThread().interrupt();
                    throw com.tangosol.util.Base.ensureRuntimeException(e);
                    }
                }
            }
        return poll.getResult();
        }

    protected void registerPoll(Poll poll)
        {
        poll.setPollId(__m_PollIdCounter.increment(1L));
        __m_Polls.put(poll.getPollId(), poll);
        }

    public void unregisterPoll(Poll poll)
        {
        __m_Polls.remove(poll.getPollId());
        }

    // ---- members of the service (told by the cluster service, on its thread) ----------------

    /** A member joined this service (this member: it has been admitted). */
    public void onServiceMemberJoined(final Member member)
        {
        enqueue((Runnable) () ->
            {
            if (member == getThisMember())
                {
                onJoined();
                }
            else
                {
                dispatchMemberEvent(com.tangosol.net.MemberEvent.MEMBER_JOINED, member);
                }
            });
        }

    public void onServiceMemberLeaving(final Member member)
        {
        enqueue((Runnable) () -> dispatchMemberEvent(com.tangosol.net.MemberEvent.MEMBER_LEAVING, member));
        }

    public void onServiceMemberLeft(final Member member)
        {
        enqueue((Runnable) () ->
            {
            notifyPollsLeft(member);
            onMemberLeft(member);
            dispatchMemberEvent(com.tangosol.net.MemberEvent.MEMBER_LEFT, member);
            });
        }

    /** This member has been admitted to the service (on the service thread). */
    protected void onJoined()
        {
        }

    /** A member left the service (on the service thread). */
    protected void onMemberLeft(Member member)
        {
        }

    /** Tell the open polls that a member left. */
    protected void notifyPollsLeft(Member member)
        {
        for (Iterator iter = __m_Polls.values().iterator(); iter.hasNext(); )
            {
            ((Poll) iter.next()).onLeft(member);
            }
        }

    /** Header: service id, message type, sending member, request and response poll ids. */
    protected byte[] serialize(Message msg)
            throws IOException
        {
        ByteArrayOutputStream out    = new ByteArrayOutputStream();
        DataOutputStream      stream = new DataOutputStream(out);
        stream.writeShort(getServiceId());
        stream.writeShort(msg.getMessageType());
        msg.getFromMember().writeExternal(stream);
        stream.writeLong(msg instanceof RequestMessage ? ((RequestMessage) msg).getRequestPollId() : 0L);
        stream.writeLong(msg.getRespondToPollId());
        msg.write(stream);
        stream.flush();
        return out.toByteArray();
        }

    /** A packet for this service arrived (on any thread): queue it for the service thread. */
    public void onPacketArrived(byte[] ab)
        {
        Packet packet = new Packet();
        packet.setBytes(ab);
        packet.setReceivedMillis(com.tangosol.util.Base.getSafeTimeMillis());
        enqueue(packet);
        }

    protected void onNotify()
        {
        Object o;
        while (!isExiting() && (o = getQueue().removeNoWait()) != null)
            {
            if (o instanceof Packet)
                {
                onPacket((Packet) o);
                }
            else
                {
                // a task posted to the service thread
                ((Runnable) o).run();
                }
            }
        if (!isExiting())
            {
            onInterval();
            }
        }

    /** Called on the service thread after the queue has been drained. */
    protected void onInterval()
        {
        }

    /** Read the message in the packet and dispatch it. */
    protected void onPacket(Packet packet)
        {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(packet.getBytes()));
        Message msg;
        try
            {
            stream.readUnsignedShort();
            int nType = stream.readUnsignedShort();
            msg = instantiateMessage(nType);
            if (msg == null)
                {
                _trace("Dropping a message of unknown type " + nType + " for " + getServiceName(), 2);
                return;
                }
            Member memberFrom = instantiateMember();
            memberFrom.readExternal(stream);
            long lRequest  = stream.readLong();
            long lResponse = stream.readLong();

            // the sender as this member knows it, if it does
            Member memberKnown = getClusterService().getClusterMemberSet().getMember(memberFrom.getId());
            if (memberKnown != null && memberKnown.equals(memberFrom))
                {
                memberFrom = memberKnown;
                if (memberKnown != getThisMember())
                    {
                    __m_LastReceivedMillis = packet.getReceivedMillis();
                    }
                }
            msg.setFromMember(memberFrom);
            msg.setRespondToPollId(lResponse);
            if (msg instanceof RequestMessage)
                {
                ((RequestMessage) msg).setRequestPollId(lRequest);
                }
            msg.setPacket(new Packet[] {packet});
            }
        catch (IOException e)
            {
            _trace("Dropping an unreadable packet: " + e, 2);
            return;
            }

        try
            {
            msg.read(stream);
            }
        catch (Exception e)
            {
            msg.setReadError(true);
            _trace("Failed to read " + msg + ": " + e, 4);
            }
        onMessage(msg);
        }

    /** Dispatch a received message; then hand it to the poll it responds to, if any. */
    protected void onMessage(Message msg)
        {
        _trace("Received " + msg, 7);
        try
            {
            msg.onReceived();
            }
        catch (EventDeathException e)
            {
            _trace("Discarded " + msg + ": " + e.getMessage(), 5);
            }
        catch (RuntimeException e)
            {
            _trace(e, "An exception occurred while processing " + msg);
            }
        long lPoll = msg.getRespondToPollId();
        if (lPoll != 0L)
            {
            Poll poll = (Poll) __m_Polls.get(lPoll);
            if (poll != null)
                {
                poll.onResponse(msg);
                }
            }
        }

    // ---- wait times and the serializer (the cache services) ------------------

    /** A time of this process (Base.getSafeTimeMillis). */
    public static final int TIME_SAFE    = 0;
    /** A time of the cluster (ClusterService.getTimestamp). */
    public static final int TIME_CLUSTER = 1;

    private com.tangosol.io.Serializer __m_Serializer;

    /**
     * The time at which a wait of cMillis that starts now ends, in the time of the type;
     * Long.MAX_VALUE for a wait without end (a negative cMillis).
     */
    public long adjustWaitTime(long cMillis, int nTimeType)
        {
        if (cMillis < 0L)
            {
            return Long.MAX_VALUE;
            }
        long ldtNow = nTimeType == TIME_CLUSTER ? getClusterService().getTimestamp()
                                                : com.tangosol.util.Base.getSafeTimeMillis();
        return ldtNow + cMillis;
        }

    /** The serializer of the values this service carries (classes from its context loader). */
    public synchronized com.tangosol.io.Serializer ensureSerializer()
        {
        com.tangosol.io.Serializer serializer = __m_Serializer;
        if (serializer == null)
            {
            __m_Serializer = serializer = new com.tangosol.io.DefaultSerializer(
                com.tangosol.util.Base.getContextClassLoader(this));
            }
        return serializer;
        }
    }
