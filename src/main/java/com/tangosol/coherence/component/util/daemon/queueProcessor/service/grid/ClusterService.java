package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.ClusterConfig;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.PacketTransport;
import com.tangosol.coherence.component.net.Security;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.coherence.component.net.socket.TcpSocketAccepter;
import com.tangosol.coherence.component.util.daemon.TcpRingListener;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.net.CacheService;
import com.tangosol.net.MemberEvent;
import com.tangosol.util.Base;
import com.tangosol.util.ListMap;
import com.tangosol.util.UUID;
import com.tangosol.util.WrapperException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cluster service: forms the cluster or joins it, and keeps its membership.
 * <p>
 * States: {@link #STATE_ANNOUNCE} (announcing this member to the well-known addresses; with no
 * answer after {@link #BROADCAST_LIMIT} announcements the member forms a cluster of its own),
 * {@link #STATE_JOINING} (the senior answered: this member asks it for an id, gets the members
 * and services in reply and asks every member to welcome it) and {@link #STATE_JOINED}. The
 * senior (the oldest member) sends a heartbeat with its member set every heartbeat delay; a
 * member that the transport cannot reach within the resend timeout is taken out by the senior,
 * reported to the senior by a junior (panic), or, if it is the senior, taken out by the junior.
 */
public class ClusterService
        extends Grid
        implements com.tangosol.net.Cluster, PacketTransport.Receiver
    {
    public static final int STATE_ANNOUNCE = 0;
    public static final int STATE_JOINING  = 1;
    public static final int STATE_JOINED   = 2;

    /** The number of announcements without an answer after which a member forms a cluster. */
    public static final int BROADCAST_LIMIT = 12;

    private static ListMap __mapChildren;

    private volatile int    __m_State;
    private ClusterConfig   __m_ClusterConfig;
    private MasterMemberSet __m_ClusterMemberSet;
    private Member          __m_AnnounceMember;
    private Member          __m_RequestMember;
    private int             __m_BroadcastCounter;
    private long            __m_BroadcastNextMillis;
    private long            __m_StateMillis;
    private volatile long   __m_TimestampAdjustment;
    private boolean         __m_MembershipSuspended;
    private long            __m_MembershipSuspendedMillis;
    private Map             __m_DynamicBroadcast;
    private List            __m_ServiceInfo;
    private PacketTransport __m_Transport;
    private long            __m_HeartbeatNextMillis;
    private long            __m_SeniorHeartbeatMillis;
    private TcpRingListener __m_TcpRing;
    private final Map       __m_ThisMemberConfigMap = new ConcurrentHashMap();

    static
        {
        __initStatic();
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        __mapChildren.put("NewMemberAcceptIdReply", ClusterService$NewMemberAcceptIdReply.get_CLASS());
        __mapChildren.put("NewMemberAnnounce", ClusterService$NewMemberAnnounce.get_CLASS());
        __mapChildren.put("NewMemberAnnounceReply", ClusterService$NewMemberAnnounceReply.get_CLASS());
        __mapChildren.put("NewMemberAnnounceWait", ClusterService$NewMemberAnnounceWait.get_CLASS());
        __mapChildren.put("NewMemberRequestId", ClusterService$NewMemberRequestId.get_CLASS());
        __mapChildren.put("NewMemberWelcome", ClusterService$NewMemberWelcome.get_CLASS());
        __mapChildren.put("NewMemberWelcomeAnnounce", ClusterService$NewMemberWelcomeAnnounce.get_CLASS());
        __mapChildren.put("NewMemberWelcomeRequest", ClusterService$NewMemberWelcomeRequest.get_CLASS());
        __mapChildren.put("SeniorMemberHeartbeat", ClusterService$SeniorMemberHeartbeat.get_CLASS());
        __mapChildren.put("SeniorMemberKill", ClusterService$SeniorMemberKill.get_CLASS());
        __mapChildren.put("SeniorMemberPanic", ClusterService$SeniorMemberPanic.get_CLASS());
        }

    public ClusterService()
        {
        this(null, null, true);
        }

    public ClusterService(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        try
            {
            setServiceId(0);
            setServiceName("Cluster");
            setServiceVersion("1");
            }
        catch (Exception e)
            {
            throw new WrapperException(e);
            }
        set_Constructed(true);
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        setClusterService(this);
        __m_ClusterMemberSet = new MasterMemberSet();
        __m_DynamicBroadcast = new LinkedHashMap();
        __m_ServiceInfo      = new ArrayList();
        setServiceMemberSet(ensureServiceInfo(0, "Cluster", "Cluster").getMemberSet());
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public static Class get_CLASS()
        {
        return ClusterService.class;
        }

    public static Component get_Instance()
        {
        return new ClusterService();
        }

    // ---- properties ------------------------------------------------------

    public int getState()
        {
        return __m_State;
        }

    protected void setState(int nState)
        {
        __m_State       = nState;
        __m_StateMillis = Base.getSafeTimeMillis();
        }

    public ClusterConfig getClusterConfig()
        {
        return __m_ClusterConfig;
        }

    public void setClusterConfig(ClusterConfig config)
        {
        __m_ClusterConfig = config;
        }

    public MasterMemberSet getClusterMemberSet()
        {
        return __m_ClusterMemberSet;
        }

    /** This member as it announces itself ({@link #STATE_ANNOUNCE}). */
    public Member getAnnounceMember()
        {
        return __m_AnnounceMember;
        }

    /** This member as it asks the senior for an id ({@link #STATE_JOINING}). */
    public Member getRequestMember()
        {
        return __m_RequestMember;
        }

    protected Member getSendingMember()
        {
        Member member = getThisMember();
        return member != null ? member
             : getState() == STATE_JOINING ? getRequestMember() : getAnnounceMember();
        }

    public Member getClusterOldestMember()
        {
        return getClusterMemberSet().getOldestMember();
        }

    /** All members but this one (a new set). */
    public MemberSet getOthersMemberSet()
        {
        MemberSet set = new MemberSet();
        set.addAll(getClusterMemberSet());
        Member memberThis = getThisMember();
        if (memberThis != null)
            {
            set.remove(memberThis);
            }
        return set;
        }

    public boolean isMembershipSuspended()
        {
        return __m_MembershipSuspended;
        }

    /** While suspended, the senior admits no new member (one joins at a time). */
    public void setMembershipSuspended(boolean fSuspended)
        {
        __m_MembershipSuspended       = fSuspended;
        __m_MembershipSuspendedMillis = Base.getSafeTimeMillis();
        }

    public int getHeartbeatDelay()
        {
        return getClusterConfig().getClusterHeartbeatDelay();
        }

    /** The time without an answer after which a member is taken to be gone. */
    public int getDeathTimeout()
        {
        return getClusterConfig().getPublisherResendTimeout();
        }

    protected long getBroadcastInterval()
        {
        return Math.max(10, getClusterConfig().getClusterAnnounceTimeout() / BROADCAST_LIMIT);
        }

    public boolean isWkaEnabled()
        {
        return !getClusterConfig().getWellKnownAddressList().isEmpty();
        }

    /** The TCP ring death detection; null if the configuration disables it. */
    public TcpRingListener getTcpRing()
        {
        return __m_TcpRing;
        }

    /** This member's configuration map, which the join messages carry to the other members. */
    public Map getThisMemberConfigMap()
        {
        return __m_ThisMemberConfigMap;
        }

    public PacketTransport getTransport()
        {
        return __m_Transport;
        }

    // ---- time --------------------------------------------------------------

    /** The cluster time now. */
    public long getTimestamp()
        {
        return calcTimestamp(Base.getSafeTimeMillis());
        }

    /** The cluster time of a local time. */
    public long calcTimestamp(long ldtLocal)
        {
        return ldtLocal + __m_TimestampAdjustment;
        }

    public void setTimestampAdjustment(long cMillis)
        {
        __m_TimestampAdjustment = cMillis;
        }

    // ---- com.tangosol.net.Cluster ----------------------------------------

    public com.tangosol.net.Member getLocalMember()
        {
        return getThisMember();
        }

    public Set getMemberSet()
        {
        return new HashSet(getClusterMemberSet().toList());
        }

    public com.tangosol.net.Member getOldestMember()
        {
        return getClusterOldestMember();
        }

    public long getTimeMillis()
        {
        return getTimestamp();
        }

    // ---- service infos -----------------------------------------------------

    public synchronized ServiceInfo getServiceInfo(int nId)
        {
        List list = __m_ServiceInfo;
        return nId >= 0 && nId < list.size() ? (ServiceInfo) list.get(nId) : null;
        }

    /** The info of the service with the id, registered now if it is not known. */
    public synchronized ServiceInfo ensureServiceInfo(int nId, String sName, String sType)
        {
        ServiceInfo info = getServiceInfo(nId);
        if (info == null)
            {
            info = new ServiceInfo();
            info.setServiceId(nId);
            info.setServiceName(sName);
            info.setServiceType(sType);
            List list = __m_ServiceInfo;
            while (list.size() <= nId)
                {
                list.add(null);
                }
            list.set(nId, info);
            }
        return info;
        }

    /** The known service infos (a snapshot). */
    public synchronized List getServiceInfoList()
        {
        List list = new ArrayList();
        for (Object o : __m_ServiceInfo)
            {
            if (o != null)
                {
                list.add(o);
                }
            }
        return list;
        }

    /** A member joined a service (other than this one); the hook of the services. */
    public void onServiceJoined(ServiceInfo info, Member member, Map mapConfig, boolean fNew)
        {
        _trace("Member " + member.getId() + " joined Service " + info.getServiceName(), 5);
        Grid service = getService(info.getServiceId());
        if (service != null && fNew)
            {
            service.onServiceMemberJoined(member);
            }
        }

    // ---- life cycle ----------------------------------------------------------

    /**
     * Open the TCP ring's accepter on the cluster address, publish its address and port in this
     * member's configuration map and start the ring (if the configuration enables it).
     */
    protected void startTcpRing(InetAddress addr)
        {
        ClusterConfig config = getClusterConfig();
        if (config.isTcpRingEnabled())
            {
            TcpSocketAccepter accepter = new TcpSocketAccepter();
            accepter.setLocalInetAddress(addr);
            try
                {
                accepter.open();
                }
            catch (IOException e)
                {
                throw new IllegalStateException("Failed to open the TCP ring on " + addr, e);
                }
            Map mapConfig = getThisMemberConfigMap();
            mapConfig.put(TcpRingListener.KEY_ADDRESS, addr.getAddress());
            mapConfig.put(TcpRingListener.KEY_PORT, Integer.valueOf(accepter.getLocalPort()));
            mapConfig.put(TcpRingListener.KEY_POINTS, Integer.valueOf(0));

            TcpRingListener ring = new TcpRingListener();
            ring.setService(this);
            ring.setSocketAccepter(accepter);
            ring.setMaxExceptions(config.getTcpRingExceptionMaximum());
            ring.setPriority(config.getTcpRingPriority());
            __m_TcpRing = ring;
            ring.start();
            }
        }

    protected void onServiceStarting()
        {
        super.onServiceStarting();

        ClusterConfig config = getClusterConfig();
        InetAddress   addr   = config.getLocalAddress();
        try
            {
            __m_Transport = new PacketTransport(addr == null ? InetAddress.getLoopbackAddress() : addr,
                config.getLocalPort(), config.isLocalPortAuto(), config.getPublisherResendDelay(),
                getDeathTimeout(), this);
            }
        catch (IOException e)
            {
            throw new IllegalStateException("Failed to open the cluster port " + config.getLocalPort(), e);
            }

        long   ldtNow = Base.getSafeTimeMillis();
        PacketTransport transport = getTransport();
        Member member = instantiateMember();
        member.setUid32(new UUID(ldtNow, transport.getAddress(), transport.getPort()));
        member.setAddress(transport.getAddress());
        member.setPort(transport.getPort());
        member.setMachineId(config.getCounters()[2]);
        member.setTimestamp(ldtNow);
        __m_AnnounceMember = member;
        startTcpRing(transport.getAddress());

        setWaitMillis(Math.max(5L, Math.min(getBroadcastInterval(), getHeartbeatDelay()) / 2));
        setState(STATE_ANNOUNCE);
        _trace("Cluster service listening on " + transport.getAddress().getHostAddress() + ':'
            + transport.getPort() + "; well-known addresses " + config.getWellKnownAddressList(), 3);
        }

    protected void onServiceStopped()
        {
        if (getTcpRing() != null)
            {
            getTcpRing().stop();
            }
        PacketTransport transport = getTransport();
        if (transport != null)
            {
            transport.close();
            }
        _trace("Cluster service stopped: " + getSendingMember(), 3);
        super.onServiceStopped();
        }

    protected void onInterval()
        {
        long ldtNow = Base.getSafeTimeMillis();
        switch (getState())
            {
            case STATE_ANNOUNCE:
                if (ldtNow >= __m_BroadcastNextMillis)
                    {
                    if (__m_BroadcastCounter >= BROADCAST_LIMIT)
                        {
                        onFormCluster();
                        }
                    else
                        {
                        ClusterService$NewMemberAnnounce msg =
                            (ClusterService$NewMemberAnnounce) instantiateMessage("NewMemberAnnounce");
                        msg.setAttemptCounter(++__m_BroadcastCounter);
                        msg.setAttemptLimit(BROADCAST_LIMIT);
                        send(msg);
                        __m_BroadcastNextMillis = ldtNow + getBroadcastInterval();
                        }
                    }
                break;

            case STATE_JOINING:
                if (ldtNow > __m_StateMillis + getClusterConfig().getClusterAnnounceTimeout())
                    {
                    _trace("Timed out joining the cluster; announcing again", 2);
                    getClusterMemberSet().clear();
                    getClusterMemberSet().setThisMember(null);
                    getServiceMemberSet().clear();
                    getRequestMember().setId(0);
                    __m_BroadcastCounter = 0;
                    setState(STATE_ANNOUNCE);
                    }
                break;

            case STATE_JOINED:
                validateMembers();
                if (ldtNow >= __m_HeartbeatNextMillis)
                    {
                    __m_HeartbeatNextMillis = ldtNow + getHeartbeatDelay();
                    onHeartbeat(ldtNow);
                    if (getTcpRing() != null)
                        {
                        getTcpRing().checkConnections();
                        }
                    }
                break;
            }
        }

    /** No cluster answered: form one, with this member as member 1. */
    protected void onFormCluster()
        {
        Member member = getAnnounceMember();
        member.setId(1);
        ensureMember(member, getServiceVersion());
        getClusterMemberSet().setThisMember(member);
        setState(STATE_JOINED);
        _trace("Created a new cluster with " + member + "\n" + getClusterMemberSet(), 3);
        onServiceStarted();
        }

    /** The senior answered the announcement: ask it for an id. */
    public void onAnnounceReply(Member memberSenior, long cAdjustMillis)
        {
        setTimestampAdjustment(cAdjustMillis);
        __m_RequestMember = getAnnounceMember();
        setState(STATE_JOINING);
        _trace("Joining the cluster of the senior " + memberSenior, 4);

        Message msg = instantiateMessage("NewMemberRequestId");
        msg.setToMember(memberSenior);
        send(msg);
        }

    /** Every member welcomed this member: it has joined. */
    public void onWelcomed()
        {
        if (getState() == STATE_JOINING)
            {
            setState(STATE_JOINED);
            __m_SeniorHeartbeatMillis = Base.getSafeTimeMillis();
            MasterMemberSet set = getClusterMemberSet();
            _trace("This member " + set.getThisMember() + " joined the cluster with senior member "
                + set.getOldestMember().getId() + "\n" + set, 3);

            ClusterService$NewMemberWelcomeAnnounce msg = (ClusterService$NewMemberWelcomeAnnounce)
                instantiateMessage("NewMemberWelcomeAnnounce");
            msg.setSeniorMember(set.getOldestMember());
            msg.setServiceVersion(getServiceVersion());
            send(msg);

            onServiceStarted();
            }
        }

    /** The senior's heartbeat; a junior checks that it hears the senior. */
    protected void onHeartbeat(long ldtNow)
        {
        MasterMemberSet set          = getClusterMemberSet();
        Member          memberThis   = set.getThisMember();
        Member          memberOldest = set.getOldestMember();
        if (memberThis == memberOldest)
            {
            synchronized (__m_DynamicBroadcast)
                {
                __m_DynamicBroadcast.values().removeIf(ao -> ((Long) ((Object[]) ao)[1]) < ldtNow);
                }
            if (isMembershipSuspended()
                    && ldtNow > __m_MembershipSuspendedMillis + getClusterConfig().getClusterAnnounceTimeout())
                {
                setMembershipSuspended(false);
                }

            ClusterService$SeniorMemberHeartbeat msg = (ClusterService$SeniorMemberHeartbeat)
                instantiateMessage("SeniorMemberHeartbeat");
            long ldtLast = getLastReceivedMillis();
            msg.setLastReceivedMillis(ldtLast == 0L ? 0L : calcTimestamp(ldtLast));
            msg.setMemberSet(set);
            msg.setWkaEnabled(isWkaEnabled());
            send(msg);
            }
        else if (ldtNow > __m_SeniorHeartbeatMillis + getDeathTimeout())
            {
            _trace("No heartbeat from the senior " + memberOldest + " for "
                + (ldtNow - __m_SeniorHeartbeatMillis) + "ms", 2);
            doMemberLeft(memberOldest);
            }
        }

    /**
     * Check a broadcast that claims to come from the senior: true if this member has joined and
     * it does. A member that is still announcing learns from it that a cluster exists.
     */
    public boolean validateSeniorBroadcast(Message msg, MemberSet setSenior)
        {
        Member memberFrom = msg.getFromMember();
        if (getState() == STATE_JOINED)
            {
            if (memberFrom == getClusterOldestMember() && memberFrom != getThisMember())
                {
                __m_SeniorHeartbeatMillis = Base.getSafeTimeMillis();
                return true;
                }
            return false;
            }

        Member memberThis = getState() == STATE_ANNOUNCE ? getAnnounceMember() : getRequestMember();
        if (!memberThis.equals(memberFrom))
            {
            resetBroadcastCounter("the presence of an existing cluster", msg);
            addDynamicBroadcast(memberFrom);
            }
        return false;
        }

    /** Take out the members that the senior told this member are dead. */
    protected void validateMembers()
        {
        MasterMemberSet set = getClusterMemberSet();
        for (Iterator iter = set.iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (member != set.getThisMember() && set.findDeadMember(member) != null)
                {
                doMemberLeft(member);
                }
            }
        }

    /** Restart the countdown of announcements that ends in forming a new cluster. */
    public void resetBroadcastCounter(String sReason, Message msg)
        {
        if (getState() == STATE_ANNOUNCE && __m_BroadcastCounter > 0)
            {
            _trace("Restarting the announcement countdown due to " + sReason + " ("
                + msg.getFromMember() + ')', 5);
            }
        __m_BroadcastCounter = 0;
        }

    /** Send the senior's heartbeats (and this member's broadcasts) to the member for a while. */
    public void addDynamicBroadcast(Member member)
        {
        if (member != null && !member.equals(getSendingMember()))
            {
            synchronized (__m_DynamicBroadcast)
                {
                __m_DynamicBroadcast.put(member.getUid32(), new Object[] {member,
                    Base.getSafeTimeMillis() + getDeathTimeout() + getClusterConfig().getClusterAnnounceTimeout()});
                }
            }
        }

    // ---- membership ------------------------------------------------------------

    /**
     * Add the member (with the version of its cluster service) unless it is known; return the
     * member as this member knows it. While joining, the member that is this one becomes this
     * member.
     */
    public Member ensureMember(Member member, String sVersion)
        {
        MasterMemberSet set = getClusterMemberSet();
        if (set.getThisMember() == null && getState() == STATE_JOINING && member.equals(getRequestMember()))
            {
            Member memberThis = getRequestMember();
            memberThis.setId(member.getId());
            memberThis.setTimestamp(member.getTimestamp());
            set.setThisMember(memberThis);
            member = memberThis;
            }

        Member memberOld = set.getMember(member.getId());
        if (memberOld != null)
            {
            if (memberOld.equals(member))
                {
                return memberOld;
                }
            // the id is taken over by a new member: the old one is gone
            doMemberLeft(memberOld);
            }

        set.add(member);
        ServiceMemberSet setService = getServiceMemberSet();
        setService.add(member);
        setService.setServiceVersion(member.getId(), sVersion);
        setService.setServiceJoined(member.getId(), member.getTimestamp());

        if (getState() == STATE_JOINED)
            {
            _trace(member + " joined the cluster with senior member "
                + set.getOldestMember().getId() + "\n" + set, 3);
            dispatchMemberEvent(MemberEvent.MEMBER_JOINED, member);
            }
        return member;
        }

    /** The member has left the cluster (or is taken to be dead). */
    public void doMemberLeft(Member member)
        {
        MasterMemberSet set = getClusterMemberSet();
        if (member == null || member == set.getThisMember() || !set.contains(member))
            {
            return;
            }
        Member  memberOldest = set.getOldestMember();
        boolean fToldDead    = set.findDeadMember(member) != null;  // by the senior's zombie panic
        set.remove(member);
        member.setDead(true);
        set.getRecycleSet().add(member);
        for (Iterator iter = getServiceInfoList().iterator(); iter.hasNext(); )
            {
            ServiceInfo info = (ServiceInfo) iter.next();
            long lJoined = info.getMemberSet().getServiceJoined(member.getId());
            if (info.getMemberSet().remove(member) && info.getServiceId() != getServiceId())
                {
                onServiceLeft(info, member, lJoined);
                }
            }
        notifyPollsLeft(member);
        if (member == memberOldest)
            {
            __m_SeniorHeartbeatMillis = Base.getSafeTimeMillis();
            }
        if (set.getThisMember() == set.getOldestMember())
            {
            // should the member be alive after all, the heartbeat tells it that it is out
            addDynamicBroadcast(member);
            setMembershipSuspended(false);
            // the others take it out too: the senior holds it dead
            sendPanic(member, getOthersMemberSet(), true);
            }
        else if (member != memberOldest && !fToldDead && getState() == STATE_JOINED)
            {
            // this junior found it dead: the senior takes it out once it finds that too
            MemberSet setSenior = new MemberSet();
            setSenior.add(set.getOldestMember());
            sendPanic(member, setSenior, false);
            }
        _trace(member + " left the cluster with senior member "
            + set.getOldestMember().getId() + "\n" + set, 3);
        TcpRingListener ring = getTcpRing();
        if (ring != null)
            {
            ring.disconnect(member.getId(), "the member departure");
            _trace(ring + ": " + ring.formatStats(), 3);
            }
        dispatchMemberEvent(MemberEvent.MEMBER_LEFT, member);
        }

    /** The transport could not deliver to the member within the death timeout. */
    protected void onMemberTimeout(Member member)
        {
        MasterMemberSet set = getClusterMemberSet();
        if (getState() != STATE_JOINED)
            {
            notifyPollsLeft(member);
            return;
            }
        if (!set.contains(member) || member == set.getThisMember())
            {
            return;
            }

        Member memberOldest = set.getOldestMember();
        _trace("Timed out delivering to " + member, 2);
        if (set.getThisMember() == memberOldest)
            {
            doMemberLeft(member);
            sendPanic(member, getOthersMemberSet(), false);
            }
        else if (member == memberOldest)
            {
            doMemberLeft(member);
            }
        else
            {
            ClusterService$SeniorMemberPanic msg = (ClusterService$SeniorMemberPanic)
                instantiateMessage("SeniorMemberPanic");
            msg.setCulpritMember(member);
            msg.setToMember(memberOldest);
            send(msg);
            }
        }

    /**
     * Send a panic about the culprit to the members; a zombie panic from the senior tells them
     * that it holds the culprit dead.
     */
    protected void sendPanic(Member memberCulprit, MemberSet setTo, boolean fZombie)
        {
        if (!setTo.isEmpty())
            {
            ClusterService$SeniorMemberPanic msg = (ClusterService$SeniorMemberPanic)
                instantiateMessage("SeniorMemberPanic");
            msg.setCulpritMember(memberCulprit);
            msg.setZombie(fZombie);
            msg.setToMemberSet(setTo);
            send(msg);
            }
        }

    /**
     * A member refused this one, or this one refuses it: -2 a version mismatch, -6 a mismatch of
     * the well-known address setting. A member that has not joined stops when a member of a
     * cluster (one with an id) rejects it.
     */
    public void onMemberRejected(int nReason, Member member)
        {
        String sReason = nReason == -2 ? "a version mismatch"
                       : nReason == -6 ? "a mismatch of the well-known address configuration"
                       : "reason " + nReason;
        if (getState() != STATE_JOINED && member != null && member.getId() > 0)
            {
            _trace("This member could not join the cluster because of " + sReason + " with "
                + member + "; stopping the cluster service", 1);
            onStopRunning();
            }
        else
            {
            _trace("Rejected " + member + " because of " + sReason, 2);
            }
        }

    protected void onMessage(Message msg)
        {
        Member memberFrom = msg.getFromMember();
        if (msg instanceof DiscoveryMessage && memberFrom.getId() == 0 && getState() == STATE_JOINED
                && getThisMember() == getClusterOldestMember())
            {
            // a member announcing itself hears the senior's heartbeat (as it would a multicast)
            addDynamicBroadcast(memberFrom);
            }
        super.onMessage(msg);
        }

    // ---- transport ---------------------------------------------------------------

    /** Send a discovery message to the members, the dynamic broadcast and the well-known addresses. */
    public void broadcast(byte[] ab)
        {
        PacketTransport transport = getTransport();
        Member          memberThis = getSendingMember();
        Set             setAddr    = new HashSet();
        setAddr.add(new InetSocketAddress(memberThis.getAddress(), memberThis.getPort()));

        for (Iterator iter = getClusterMemberSet().iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (setAddr.add(new InetSocketAddress(member.getAddress(), member.getPort())))
                {
                sendPacket(member, ab);
                }
            }
        List listDynamic;
        synchronized (__m_DynamicBroadcast)
            {
            listDynamic = new ArrayList(__m_DynamicBroadcast.values());
            }
        for (Iterator iter = listDynamic.iterator(); iter.hasNext(); )
            {
            Member member = (Member) ((Object[]) iter.next())[0];
            InetSocketAddress addr = new InetSocketAddress(member.getAddress(), member.getPort());
            if (setAddr.add(addr))
                {
                transport.send(addr, ab, false);
                }
            }
        for (Iterator iter = getClusterConfig().getWellKnownAddressList().iterator(); iter.hasNext(); )
            {
            InetSocketAddress addr = (InetSocketAddress) iter.next();
            if (setAddr.add(addr))
                {
                transport.send(addr, ab, false);
                }
            }
        }

    /** Send a packet to the member; a failure to deliver it is reported as a timeout. */
    public void sendPacket(Member member, byte[] ab)
        {
        getTransport().send(new InetSocketAddress(member.getAddress(), member.getPort()), ab, true);
        }

    // From interface PacketTransport.Receiver
    public void onPacketReceived(byte[] ab)
        {
        int nServiceId = (ab[0] & 0xFF) << 8 | ab[1] & 0xFF;
        if (nServiceId == getServiceId())
            {
            onPacketArrived(ab);
            }
        else
            {
            Grid service = getService(nServiceId);
            if (service != null)
                {
                service.onPacketArrived(ab);
                }
            }
        }

    // From interface PacketTransport.Receiver
    public void onDeliveryFailure(final InetSocketAddress addr)
        {
        enqueue((Runnable) () ->
            {
            for (Iterator iter = getClusterMemberSet().iterator(); iter.hasNext(); )
                {
                Member member = (Member) iter.next();
                if (member.getPort() == addr.getPort() && member.getAddress().equals(addr.getAddress()))
                    {
                    // it doesn't take our packets: the ring no longer counts it as a target
                    member.setDeaf(true);
                    onMemberTimeout(member);
                    }
                }
            });
        }

    // ---- services across members ---------------------------------------------
    // A member starts a service by name (ensureService): the senior checks its security
    // (ServiceSecureRequest), registers the name under an id (ServiceRegisterRequest, announced to
    // every member as ServiceRegister) and admits the member (ServiceJoinRequest, announced as
    // ServiceJoined); a member that stops a service tells every member that it is leaving
    // (ServiceLeaving) and then that it left (ServiceLeft).

    static
        {
        __mapChildren.put("ServiceJoinRequest", ClusterService$ServiceJoinRequest.get_CLASS());
        __mapChildren.put("ServiceJoined", ClusterService$ServiceJoined.get_CLASS());
        __mapChildren.put("ServiceLeaving", ClusterService$ServiceLeaving.get_CLASS());
        __mapChildren.put("ServiceLeft", ClusterService$ServiceLeft.get_CLASS());
        __mapChildren.put("ServiceRegister", ClusterService$ServiceRegister.get_CLASS());
        __mapChildren.put("ServiceRegisterRequest", ClusterService$ServiceRegisterRequest.get_CLASS());
        __mapChildren.put("ServiceSecureRequest", ClusterService$ServiceSecureRequest.get_CLASS());
        __mapChildren.put("ServiceUpdateResponse", ClusterService$ServiceUpdateResponse.get_CLASS());
        }

    /** The services of this member that run (or start) by id. */
    private final Map __m_Services = new java.util.concurrent.ConcurrentHashMap();

    /** The service of this member with the id; null if none runs. */
    public Grid getService(int nId)
        {
        return (Grid) __m_Services.get(Integer.valueOf(nId));
        }

    /** The id of the service with the name; -1 if the name is not registered. */
    public synchronized int indexOfService(String sName)
        {
        List list = __m_ServiceInfo;
        for (int i = 0, c = list.size(); i < c; i++)
            {
            ServiceInfo info = (ServiceInfo) list.get(i);
            if (info != null && sName.equals(info.getServiceName()))
                {
                return i;
                }
            }
        return -1;
        }

    /** The number of service ids in use (the next id to register). */
    public synchronized int getServiceInfoCount()
        {
        return __m_ServiceInfo.size();
        }

    /**
     * The senior is about to announce a join to the other members: the announcement's poll (its
     * child) answers the join request once all of them have recorded it.
     */
    public void registerServiceJoined(ClusterService$ServiceJoined msg)
        {
        _assert(msg.getJoinRequest() != null && msg.ensureRequestPoll() instanceof ClusterService$ServiceJoined$Poll);
        _trace("Announcing the join of member " + msg.getMemberId() + " to " + msg.getServiceName()
            + " to " + msg.getToMemberSet(), 6);
        }

    /** A member is leaving a service; a service of this member is told. */
    public void onServiceLeaving(ServiceInfo info, Member member)
        {
        info.getMemberSet().setServiceLeaving(member.getId(), true);
        _trace("Member " + member.getId() + " is leaving Service " + info.getServiceName(), 5);
        Grid service = getService(info.getServiceId());
        if (service != null)
            {
            service.onServiceMemberLeaving(member);
            }
        }

    /** A member has left a service (lJoined: the time it had joined); a service of this member is told. */
    public void onServiceLeft(ServiceInfo info, Member member, long lJoined)
        {
        _trace("Member " + member.getId() + " left Service " + info.getServiceName(), 5);
        Grid service = getService(info.getServiceId());
        if (service != null)
            {
            service.onServiceMemberLeft(member);
            }
        }

    /**
     * Start the service with the name on this member (the cluster must run), or return it if it
     * runs: the senior checks the security, registers the name (a name registered with another
     * type is refused) and admits this member; the service starts once it has joined.
     */
    public Grid ensureService(String sName, String sType)
        {
        synchronized (__m_Services)
            {
            for (Iterator iter = __m_Services.values().iterator(); iter.hasNext(); )
                {
                Grid service = (Grid) iter.next();
                if (service.getServiceName().equals(sName) && service.isRunning())
                    {
                    return service;
                    }
                }

            Security                              security  = Security.getInstance();
            ClusterService$ServiceSecureRequest   msgSecure = (ClusterService$ServiceSecureRequest) instantiateMessage("ServiceSecureRequest");
            msgSecure.setRequestInfo(security == null ? null : security.getToken());
            msgSecure.setToMember(getClusterOldestMember());
            Object oResult = poll(msgSecure);
            if (oResult instanceof Throwable)
                {
                throw Base.ensureRuntimeException((Throwable) oResult, "Service \"" + sName + "\" refused");
                }

            ClusterService$ServiceRegisterRequest msgRegister = (ClusterService$ServiceRegisterRequest) instantiateMessage("ServiceRegisterRequest");
            msgRegister.setServiceName(sName);
            msgRegister.setServiceType(sType);
            msgRegister.setToMember(getClusterOldestMember());
            Integer NId = (Integer) poll(msgRegister);
            if (NId == null)
                {
                throw new IllegalStateException("The senior left while registering Service \"" + sName + '"');
                }
            ServiceInfo info = getServiceInfo(NId.intValue());
            if (!sType.equals(info.getServiceType()))
                {
                throw new IllegalArgumentException("Service \"" + sName + "\" is of type "
                    + info.getServiceType() + ", not " + sType);
                }

            Grid service;
            if (CacheService.TYPE_REPLICATED.equals(sType))
                {
                service = new ReplicatedCache();
                }
            else if (com.tangosol.net.InvocationService.TYPE_DEFAULT.equals(sType))
                {
                service = new InvocationService();
                }
            else
                {
                throw new IllegalArgumentException("Unknown service type " + sType);
                }
            service.setServiceId(info.getServiceId());
            service.setServiceName(sName);
            service.setServiceVersion(getServiceVersion());
            service.setClusterService(this);
            service.setServiceMemberSet(info.getMemberSet());
            __m_Services.put(NId, service);
            try
                {
                service.start();
                }
            catch (RuntimeException e)
                {
                __m_Services.remove(NId);
                throw e;
                }
            return service;
            }
        }

    /** The service (on its thread) asks the senior to admit this member. */
    public void doServiceJoin(Grid service)
        {
        ClusterService$ServiceJoinRequest msg = (ClusterService$ServiceJoinRequest) instantiateMessage("ServiceJoinRequest");
        msg.setServiceId(service.getServiceId());
        msg.setServiceVersion(service.getServiceVersion());
        msg.setToMember(getClusterOldestMember());
        send(msg);
        }

    /** The senior did not admit this member to the service (it does not know the id): stop it. */
    public void onServiceJoinRefused(int nId)
        {
        Grid service = getService(nId);
        _trace("Service " + (service == null ? String.valueOf(nId) : service.getServiceName())
            + " was not admitted; stopping it", 1);
        if (service != null)
            {
            service.stop();
            }
        }

    /** Tell the other members that the service of this member is leaving. */
    public void doServiceLeaving(Grid service)
        {
        ServiceMemberSet setMember = service.getServiceMemberSet();
        Member           member    = getThisMember();
        long             lJoined   = setMember.getServiceJoined(member.getId());
        if (setMember.contains(member) && lJoined > 0L)
            {
            setMember.setServiceLeaving(member.getId(), true);
            ClusterService$ServiceLeaving msg = (ClusterService$ServiceLeaving) instantiateMessage("ServiceLeaving");
            msg.setServiceId(service.getServiceId());
            msg.setServiceJoined(lJoined);
            msg.setToMemberSet(getOthersMemberSet());
            send(msg);
            }
        }

    /** The service of this member has stopped: tell the other members that it left. */
    public void doServiceLeft(Grid service)
        {
        __m_Services.remove(Integer.valueOf(service.getServiceId()), service);
        ServiceMemberSet setMember = service.getServiceMemberSet();
        Member           member    = getThisMember();
        long             lJoined   = member == null ? 0L : setMember.getServiceJoined(member.getId());
        if (lJoined > 0L && setMember.remove(member) && isRunning())
            {
            ClusterService$ServiceLeft msg = (ClusterService$ServiceLeft) instantiateMessage("ServiceLeft");
            msg.setServiceId(service.getServiceId());
            msg.setServiceJoined(lJoined);
            msg.setToMemberSet(getOthersMemberSet());
            send(msg);
            }
        }
    }
