/*
 * Keeps TCP connections from this cluster member to selected peer members, indexed by member id,
 * and exchanges two-byte member ids over them to check that peers are alive. Incoming sockets
 * arrive through acceptConnection, which onNotify calls. Outgoing sockets are opened by connect,
 * which ensureTopology and restoreConnections call. checkConnections runs one maintenance pass: it
 * drops connectors for members that left, repairs or reshapes the links, then pings each working
 * connector. This member's count of established connections and its buddy id are published in its
 * config map under the TcpRing keys, and the counts that peers publish decide whom ensureTopology
 * dials. Sockets being dropped are parked with a deadline and closed later by
 * closeDisconnectedSockets.
 */
package com.tangosol.coherence.component.util.daemon;

import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.net.socket.TcpSocket;
import com.tangosol.coherence.component.net.socket.TcpSocketAccepter;
import com.tangosol.coherence.component.util.Daemon;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;

public class TcpRingListener
        extends Daemon {
    /**
     * Config map key holding a member's count of established connectors, written by
     * updateConnectionInfo and read from peers by ensureTopology and reduceConnections.
     */
    public static final String KEY_POINTS = "TcpRing/points";

    /**
     * Config map key holding the id from getBuddyId; updateConnectionInfo removes it when that id
     * is 0.
     */
    public static final String KEY_BUDDY = "TcpRing/buddy";

    /**
     * Config map key read in connect for the peer's raw address bytes; if this or KEY_PORT is
     * absent, connect returns false.
     */
    public static final String KEY_ADDRESS = "TcpRing/address";

    public static final String KEY_PORT = "TcpRing/port";

    /**
     * Reserved id sent by disconnect when this listener is not running or is exiting; a peer that
     * reads it in drainInput calls kill, which also removes the member from the cluster.
     */
    public static final int MEMBER_DEAD = 0xDEAD;

    /**
     * Reserved id sent by disconnect while this listener is running; the receiver only drops its
     * connector and keeps the member.
     */
    public static final int MEMBER_DISCONNECT = 0xDEAF;

    /**
     * Connectors indexed by member id; slot 0 is never used because every loop starts at 1 and
     * setConnector asserts nMember > 0. The array stays null until the first connector is stored.
     */
    private transient TcpRingListener$Connector[] __m_Connector;

    /**
     * Sockets waiting to be closed, each mapped to a Long deadline in safe-time milliseconds.
     */
    private transient java.util.Map __m_DisconnectedSockets;

    private transient long __m_StatsPings;

    private transient long __m_StatsRestores;

    private transient long __m_StatsTimeouts;

    private transient TcpSocketAccepter __m_SocketAccepter;

    /**
     * Failure count, as returned by addFailure, at which onPeerException kills an established peer
     * instead of marking the ring broken.
     */
    private int __m_MaxExceptions;

    private transient com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService __m_Service;

    /**
     * Set by onPeerException when an established connector fails; while it is set,
     * checkConnections calls restoreConnections instead of ensureTopology.
     */
    private transient boolean __m_RingBroken;

    /**
     * Child class registry used by _newChild in instantiateConnector.
     */
    private static com.tangosol.util.ListMap __mapChildren;

    static {
        __initStatic();
    }

    public TcpRingListener() {
        this(null, null, true);
    }

    public TcpRingListener(String sName,
                           com.tangosol.coherence.Component compParent,
                           boolean fInit) {
        // The parent always gets false, so __init runs once, here, and only when fInit is true.
        super(sName, compParent, false);

        if (fInit) {
            __init();
        }
    }

    public void __init() {
        // private initialization
        __initPrivate();

        // state initialization: public and protected properties

        try {
            // resources
            setDaemonState(DAEMON_INITIAL);
            setDisconnectedSockets(new com.tangosol.util.ListMap());
            setPriority(6);
            setWaitMillis(-1);
        } catch (java.lang.Exception e) {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }

    protected void __initPrivate() {
        super.__initPrivate();
    }

    private static void __initStatic() {
        // register child classes
        __mapChildren = new com.tangosol.util.ListMap();
        __mapChildren.put("Connector",
                          TcpRingListener$Connector.get_CLASS());
    }

    /**
     * Accepts one socket and reads the peer's member id as a handshake. The socket is kept as that
     * member's connector only if the member is known and has no connector, or only a broken one. A
     * ConnectionException from accept propagates; any other runtime exception leaves socket null,
     * so the method returns quietly.
     */
    public void acceptConnection() {
        TcpSocket socket = null;
        try {
            socket = getSocketAccepter().accept();
        } catch (com.tangosol.net.messaging.ConnectionException e) {
            throw e;
        } catch (RuntimeException e) {
            if (!isExiting()) {
                _trace(e, "TcpRing: An exception occurred at accept()");
            }
        }

        ClusterService service;
        boolean fAccept = false;
        int nMember = 0;
        boolean fReject;

        // Reading isExiting under the same monitor as the synchronized stop keeps the check
        // consistent with a concurrent stop.
        synchronized (this) {
            fReject = (socket == null) || isExiting();
        }
        if (fReject) {
            return;
        }

        service = getService();
        // Connects that arrive while the service is not accepting clients are closed without
        // reading anything.
        if (!service.isAcceptingClients()) {
            _trace("Rejecting a premature or late connect request: " + socket,
                   4);

            socket.close();
            return;
        }

        try {
            int cMillis = service.getHeartbeatDelay();
            // The handshake read gets four heartbeat delays; for example, a 1000 ms heartbeat
            // gives a 4000 ms timeout for the id to arrive.
            configureSocket(socket, cMillis << 2);

            // allow the new socket to send the member Id
            nMember = drainInput(socket, 0);

            // check the member
            Member member = service.getClusterMemberSet().getMember(nMember);
            if (member != null) {
                synchronized (this) {
                    TcpRingListener$Connector connector = getConnector(nMember);
                    if (connector == null || connector.isBroken()) {
                        // only the new socket gets the short time-out,
                        // never an existing one
                        socket.setSoTimeout(1);

                        ensureConnector(nMember, socket);

                        fAccept = true;

                        // Runs only after the connector is stored; it returns at once if the
                        // accepted member shares this machine.
                        reduceConnections(member);
                    }
                }
            }

            if (!fAccept) {
                _trace("Rejecting connection to member " + nMember
                       + " using " + socket, 4);
                socket.close();
            }
        } catch (java.io.IOException e) {
            _trace("Incomplete handshake after accept: " + socket
                   + " " + getStackTrace(e), 4);
            socket.close();
        }
    }

    /**
     * The order matters: expired sockets are closed first; validateMembers drops departed peers
     * before repair or topology work uses the array; only connectors that are not broken are
     * pinged.
     */
    public synchronized void checkConnections() {
        closeDisconnectedSockets(false);

        validateMembers();

        if (isRingBroken()) {
            if (restoreConnections()) {
                setRingBroken(false);
            }
        } else {
            ensureTopology();
        }

        TcpRingListener$Connector[] aConnector = getConnector();
        if (aConnector != null) {
            for (int nMember = 1, cMembers = aConnector.length; nMember < cMembers; ++nMember) {
                TcpRingListener$Connector connector = aConnector[nMember];
                if (connector != null && !connector.isBroken()) {
                    ping(connector, nMember);
                }
            }
        }
    }

    /**
     * With fForce true, every parked socket is closed whatever its deadline; disconnectAll uses
     * this at shutdown.
     */
    protected void closeDisconnectedSockets(boolean fForce) {
        java.util.Map mapSockets = getDisconnectedSockets();
        if (!mapSockets.isEmpty()) {
            long lTime = com.tangosol.util.Base.getSafeTimeMillis();

            for (java.util.Iterator iter = mapSockets.entrySet().iterator();
                 iter.hasNext(); ) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
                Long LTimeout = (Long) entry.getValue();
                // Example: a socket parked at 10000 ms with a 1000 ms heartbeat has a deadline of
                // 12000 and is closed on the first pass after that.
                if (fForce || lTime > LTimeout.longValue()) {
                    TcpSocket socket = (TcpSocket) entry.getKey();

                    // Removing through the iterator before closing keeps the map valid during
                    // iteration.
                    iter.remove();

                    socket.close();
                }
            }
        }
    }

    protected void configureSocket(TcpSocket socket, int nTimeout)
            throws java.io.IOException {
        socket.setSoLinger(-1);
        socket.setTcpNoDelay(true);
        // nTimeout is the read timeout in milliseconds that later reads on this socket will use.
        socket.setSoTimeout(nTimeout);
    }

    /**
     * Returns true if the member already has a working connector or a new socket was opened.
     * Returns false if the peer has not published an address and port, joined the service too
     * recently, or the open failed.
     */
    protected boolean connect(int nMember) {
        TcpRingListener$Connector connector = getConnector(nMember);

        if (connector == null || connector.isBroken()) {
            ClusterService service = getService();
            ServiceMemberSet setMembers = service.getServiceMemberSet();

            java.util.Map mapConfig = setMembers.getMemberConfigMap(nMember);
            byte[] abAddress = (byte[]) mapConfig.get(KEY_ADDRESS);
            Integer IPort = (Integer) mapConfig.get(KEY_PORT);

            if (abAddress == null || IPort == null) {
                return false;
            }

            // Example: a member that joined at 5000 with a 1000 ms heartbeat is not dialled until
            // the service timestamp passes 6000.
            if (service.getTimestamp() <= setMembers.getServiceJoined(nMember)
                                          + service.getHeartbeatDelay()) {
                return false;
            }

            TcpSocket socket = new TcpSocket();
            try {
                socket.setRemoteInetAddress(com.tangosol.net.InetAddressHelper.getByAddress(
                        abAddress));
                socket.setRemotePort(IPort.intValue());
                // Half the heartbeat delay via an unsigned shift: a 1000 ms heartbeat gives 500
                // ms.
                socket.setSoTimeout(service.getHeartbeatDelay() >>> 1);
                socket.open();

                // Once open, the socket gets the same 1 ms polling timeout as accepted sockets.
                configureSocket(socket, 1);
            } catch (java.io.IOException e) {
                socket.close();
                // onPeerException picks kill, ring broken or disconnect from the existing
                // connector's state; with no connector it does nothing.
                onPeerException(e, nMember);
                return false;
            }

            ensureConnector(nMember, socket);
        }
        return true;
    }

    /**
     * Sends MEMBER_DISCONNECT while the listener is started and not exiting, otherwise
     * MEMBER_DEAD. The socket is parked for a delayed close instead of being closed here. Send
     * failures are ignored, and the slot is cleared either way.
     */
    public void disconnect(int nMember, String sReason) {
        TcpRingListener$Connector connector = getConnector(nMember);
        if (connector != null) {
            if (!connector.isBroken()) {
                TcpSocket socket = connector.getSocket();
                boolean fAlive = isStarted() && !isExiting();

                try { // send special kill or disconnect signal
                    flushOutput(socket,
                                fAlive ? MEMBER_DISCONNECT : MEMBER_DEAD);
                } catch (Exception e) {
                }

                int cHearbeatMillis = getService().getHeartbeatDelay();
                // The deadline is two heartbeat delays ahead; closeDisconnectedSockets closes the
                // socket once it has passed.
                getDisconnectedSockets().put(
                        socket,
                        new Long(com.tangosol.util.Base.getSafeTimeMillis() +
                                 2 * cHearbeatMillis));

                if (fAlive) {
                    _trace("TcpRing: disconnected from member " + nMember +
                           " due to " + sReason, 5);
                }
            }

            // null out even a broken connector
            setConnector(nMember, null);
        }
    }

    /**
     * disconnect on an empty slot does nothing, so walking every index is harmless.
     */
    protected void disconnectAll() {
        TcpRingListener$Connector[] aConnector = getConnector();
        if (aConnector != null) {
            for (int nMember = 1, cMembers = aConnector.length; nMember < cMembers; ++nMember) {
                disconnect(nMember, "the local node shutdown");
            }
        }

        // hard close
        closeDisconnectedSockets(true);
    }

    /**
     * Drops connectors to members on this member's machine; ensureTopology calls it once a
     * connector to another machine exists.
     */
    protected void disconnectWeak() {
        TcpRingListener$Connector[] aConnector = getConnector();
        if (aConnector != null) {
            MemberSet setMembers = getService().getServiceMemberSet();
            int nMachineThis = getThisMember().getMachineId();

            for (int nMember = 1, cMembers = aConnector.length; nMember < cMembers; ++nMember) {
                Member member = setMembers.getMember(nMember);
                if (member != null && member.getMachineId() == nMachineThis) {
                    disconnect(nMember, "transition to a strong connection");
                }
            }
        }
    }

    /**
     * Reads two-byte little-endian ids. With nMemberConnect 0 (initial accept), it returns the
     * first id read. Otherwise it returns MEMBER_DISCONNECT or MEMBER_DEAD after acting on one, or
     * nMemberConnect after consuming the ids that are waiting. A read timeout surfaces as an
     * InterruptedIOException.
     */
    protected int drainInput(TcpSocket socket, int nMemberConnect)
            throws java.io.IOException {
        // use null for the initial accept

        java.io.InputStream stream = socket.getInputStream();

        // cRead starts at max(available, 2), so at least one id is read and it drops by one per
        // byte; with 6 bytes available, three ids are consumed before the loop ends.
        for (int cRead = Math.max(stream.available(), 2); cRead >= 2; ) {
            byte[] ab = new byte[2];
            int of = 0;

            TcpRingListener$Connector connector = nMemberConnect == 0 ? null : getConnector(
                    nMemberConnect);
            // A byte kept from an earlier read that timed out halfway becomes the first byte of
            // this id, so the two-byte framing stays aligned.
            if (connector != null && connector.isBuffered()) {
                ab[of++] = connector.getBufferedInput();
                connector.setBuffered(false);
            }

            while (of < 2) {
                try {
                    // throws java.net.SocketTimeoutException if nothing is sent
                    int c = stream.read(ab, of, 1);
                    // End of stream means the peer closed; input is shut down and an EOFException
                    // reaches the caller as an ordinary IOException.
                    if (c == -1) {
                        socket.shutdownInput();
                        throw new java.io.EOFException();
                    }
                    --cRead;
                    ++of;
                } catch (java.io.InterruptedIOException iioe) {
                    if (connector == null) {
                        // this is an initial accept;
                        // we don't buffer the first receive
                        socket.shutdownInput();
                    } else if (of == 1) {
                        // save the buffered byte for the next read
                        connector.setBufferedInput(ab[0]);
                        connector.setBuffered(true);
                    }
                    throw iioe;
                }
            }

            // Little-endian, matching flushOutput: bytes 0x05 then 0x01 give 5 + 256 = 261.
            int b1 = ab[0] & 0xFF;
            int b2 = ab[1] & 0xFF;
            int nMember = b1 + (b2 << 8);

            if (nMemberConnect == 0) {
                return nMember;
            }

            if (nMember == MEMBER_DISCONNECT) {
                // requested disconnect
                disconnect(nMemberConnect, "a disconnect request");
                return MEMBER_DISCONNECT;
            } else if (nMember == MEMBER_DEAD) {
                // requested kill
                kill(nMemberConnect);
                return MEMBER_DEAD;
            } else if (nMember != nMemberConnect) {
                // a state inconsistency;
                // most likely a new member has re-used the socket
                _trace("New member uses existing connection; " +
                       "killing the old member: " + nMember, 4);

                kill(nMemberConnect);
                return MEMBER_DEAD;
            }

            // The first valid id from the peer marks the connector established; only established
            // connectors count in getConnectionCount and getBuddyId, so the published info is
            // refreshed.
            if (!connector.isEstablished()) {
                connector.setEstablished(true);
                updateConnectionInfo();
            }
        }

        return nMemberConnect;
    }

    /**
     * Asserts that no connector is made for this member itself. An existing connector is reused
     * with only its socket replaced, so its timestamp and other state carry over; a new one gets
     * the current safe time.
     */
    protected TcpRingListener$Connector ensureConnector(int nMember, TcpSocket socket) {
        TcpRingListener$Connector connector;

        _assert(nMember != getThisMember().getId());

        connector = getConnector(nMember);
        if (connector == null) {
            connector = instantiateConnector();
            connector.setSocket(socket);
            connector.setTimestamp(com.tangosol.util.Base.getSafeTimeMillis());
            setConnector(nMember, connector);
        } else {
            connector.setSocket(socket);
        }

        _trace("TcpRing: connecting to member " + nMember + " using " +
               socket, 5);

        return connector;
    }

    /**
     * Counts this member's connectors to members that are present and not deaf, split into
     * same-machine (weak) and other-machine (strong). If any strong link exists, weak links are
     * dropped and nothing else happens. Otherwise it picks the peer with the lowest weight and may
     * connect to it.
     */
    protected void ensureTopology() {
        ServiceMemberSet setMembers = getService().getServiceMemberSet();
        // A service member set of size 1 holds only this member, so there is nobody to connect to.
        if (setMembers.size() == 1) {
            // that's us
            return;
        }

        Member memberThis = getThisMember();
        int nMemberThis = memberThis.getId();
        int nMachineThis = memberThis.getMachineId();

        int cPointsThis = 0;
        boolean fWeak = false;
        boolean fStrong = false;

        TcpRingListener$Connector[] aConnector = getConnector();
        if (aConnector != null) {
            for (int nMember = 1, cMembers = aConnector.length; nMember < cMembers; ++nMember) {
                TcpRingListener$Connector connector = aConnector[nMember];
                if (connector != null) {
                    Member member = setMembers.getMember(nMember);
                    if (member == null || member.isDeaf()) {
                        continue;
                    } else if (member.getMachineId() == nMachineThis) {
                        fWeak = true;
                    } else {
                        fStrong = true;
                    }
                    ++cPointsThis;
                }
            }
        }

        if (fStrong) {
            if (fWeak) {
                disconnectWeak();
            }
            return;
        }

        // Added to same-machine peers so that any peer on another machine wins. Example: a remote
        // peer with 2 points weighs 2, while a local peer with 0 points weighs 32767.
        final int WEAK_WEIGHT = Short.MAX_VALUE;

        int nConnectMember = 0;
        int nConnectWeight = Integer.MAX_VALUE;
        for (java.util.Iterator iter = setMembers.iterator(); iter.hasNext(); ) {
            Member member = (Member) iter.next();
            if (member == null || member.isDeaf()) {
                continue;
            }

            int nMember = member.getId();
            if (nMember == nMemberThis) {
                continue;
            }

            boolean fMemberWeak =
                    member.getMachineId() == nMachineThis;

            java.util.Map mapConfig = setMembers.getMemberConfigMap(nMember);
            Integer IPoints = (Integer) mapConfig.get(KEY_POINTS);

            // Peers that have not published KEY_POINTS are never chosen.
            if (IPoints != null) {
                int nWeight = IPoints.intValue() +
                              (fMemberWeak ? WEAK_WEIGHT : 0);
                if (nWeight < nConnectWeight) {
                    nConnectWeight = nWeight;
                    nConnectMember = nMember;
                }
            }
        }

        // Example: members 3 and 7, both unconnected and both publishing 0 points. Member 3
        // targets 7 and dials it, while member 7 targets 3 and skips, so only one side opens the
        // connection.
        if (nConnectMember != 0                                          // found a target
            && !(cPointsThis == 0                                        // unless both are unconnected
                 && (nConnectWeight == 0 || nConnectWeight == WEAK_WEIGHT)
                 && nConnectMember < nMemberThis)) {                     // and the target has the lower id
            // first or buddy or buddy-weak connection
            if (nConnectWeight < WEAK_WEIGHT) {
                // buddy
                if (connect(nConnectMember)) {
                    disconnectWeak();
                    updateConnectionInfo();
                }
                return;
            } else if (cPointsThis == 0) {
                // first weak
                connect(nConnectMember);
                return;
            }
        }
    }

    /**
     * Only the low 16 bits of nId are sent, low byte first; for example, 0xDEAD goes out as 0xAD
     * then 0xDE.
     */
    protected void flushOutput(TcpSocket socket, int nId)
            throws java.io.IOException {
        java.io.OutputStream stream = socket.getOutputStream();

        byte[] ab = new byte[2];
        ab[0] = (byte) (nId & 0xFF);
        ab[1] = (byte) ((nId & 0xFF00) >>> 8);

        stream.write(ab, 0, 2);
        stream.flush();
    }

    /**
     * Success rate is one minus (timeouts + restores) over pings; for example, 200 pings, 3
     * timeouts and 1 restore give 0.98. When there are no misses or restores it is 1.0, and no
     * division happens.
     */
    public String formatStats() {
        long cTotal = getStatsPings();
        long cMisses = getStatsTimeouts();
        long cFails = getStatsRestores();
        double dSuccess = (cMisses + cFails == 0) ? 1.0 :
                          1.0 - (double) (cMisses + cFails) / (double) cTotal;
        return "TotalPings=" + cTotal + ", Timeouts=" + cMisses +
               ", Failures=" + cFails + ", SuccessRate=" + (float) dSuccess;
    }

    /**
     * Returns the lowest established peer id above this member, else the lowest established id,
     * else 0. Example: this member is 5; with established peers 2, 7 and 9 the result is 7, and
     * with only 2 and 3 it is 2.
     */
    public int getBuddyId() {
        TcpRingListener$Connector[] aConnector = getConnector();
        if (aConnector == null) {
            return 0;
        }

        int nThisMember = getService().getThisMember().getId();
        int nFirst = 0;

        for (int nMember = 1, cMembers = aConnector.length; nMember < cMembers;
                ++nMember) {
            TcpRingListener$Connector connector = aConnector[nMember];
            if (connector != null && connector.isEstablished()) {
                if (nMember > nThisMember) {
                    return nMember;
                }
                if (nFirst == 0) {
                    nFirst = nMember;
                }
            }
        }
        return nFirst;
    }

    /**
     * Only established connectors are counted, so a connector that has not yet read a valid id
     * from its peer does not count.
     */
    public int getConnectionCount() {
        TcpRingListener$Connector[] aConnector = getConnector();
        if (aConnector == null) {
            return 0;
        }

        int count = 0;
        for (int nMember = 1, cMembers = aConnector.length; nMember < cMembers;
                ++nMember) {
            TcpRingListener$Connector connector = aConnector[nMember];
            if (connector != null && connector.isEstablished()) {
                ++count;
            }
        }
        return count;
    }

    protected TcpRingListener$Connector[] getConnector() {
        return __m_Connector;
    }

    public TcpRingListener$Connector getConnector(int nMember) {
        TcpRingListener$Connector[] aConnector = getConnector();
        // An index past the array end, or an array that does not exist yet, yields null instead of
        // an exception.
        return (aConnector == null || nMember >= aConnector.length) ? null :
               aConnector[nMember];
    }

    public java.util.Map getDisconnectedSockets() {
        return __m_DisconnectedSockets;
    }

    public int getMaxExceptions() {
        return __m_MaxExceptions;
    }

    public com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService getService() {
        return __m_Service;
    }

    public TcpSocketAccepter getSocketAccepter() {
        return __m_SocketAccepter;
    }

    public long getStatsPings() {
        return __m_StatsPings;
    }

    public long getStatsRestores() {
        return __m_StatsRestores;
    }

    public long getStatsTimeouts() {
        return __m_StatsTimeouts;
    }

    protected Member getThisMember() {
        return getService().getClusterMemberSet().getThisMember();
    }

    public static Class get_CLASS() {
        Class clz;
        try {
            clz = Class.forName(
                    "com/tangosol/coherence/component/util/daemon/TcpRingListener".
                    replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clz;
    }

    protected java.util.Map get_ChildClasses() {
        return __mapChildren;
    }

    public static com.tangosol.coherence.Component get_Instance() {
        return new TcpRingListener();
    }

    private final com.tangosol.coherence.Component get_Module() {
        return this;
    }

    protected TcpRingListener$Connector instantiateConnector() {
        // Creates the child registered under "Connector" in __initStatic.
        return (TcpRingListener$Connector) _newChild("Connector");
    }

    public boolean isRingBroken() {
        return __m_RingBroken;
    }

    /**
     * Drops the connector first, then removes the member from the cluster through the service if
     * the cluster member set still knows it.
     */
    protected void kill(int nMember) {
        disconnect(nMember, "a kill request");

        ClusterService service = getService();

        // remove the member from the cluster
        Member member = service.getClusterMemberSet().getMember(nMember);
        if (member != null) {
            service.doMemberLeft(member);
        }
    }

    protected void onEnter() {
        super.onEnter();

        resetStats();
    }

    protected void onExit() {
        super.onExit();

        // Tears down every connector when the daemon leaves, force-closing parked sockets as well.
        disconnectAll();
    }

    protected void onNotify() {
        // Each notification accepts at most one connection.
        acceptConnection();
    }

    /**
     * Clears the failed connector's socket. For an established connector, the failure is counted
     * and the peer is killed once the count reaches MaxExceptions; below that, the ring is marked
     * broken so the next checkConnections tries restoreConnections. A connector that never became
     * established is simply dropped.
     */
    protected void onPeerException(java.io.IOException eException,
                                   int nMember) {
        TcpRingListener$Connector connector = getConnector(nMember);
        if (connector != null) {
            connector.setSocket(null);

            if (connector.isEstablished()) {
                if (connector.addFailure() >= getMaxExceptions()) {
                    _trace(
                            "TcpRing: Number of socket exceptions exceeded maximum" +
                            "; last was \"" + eException + "\"; removing the member: " +
                            nMember, 4);
                    kill(nMember);
                } else {
                    setRingBroken(true);
                }
            } else {
                disconnect(nMember,
                           "an initial connection failure: " + eException);
            }
        }
    }

    /**
     * Consumes whatever ids the peer has sent, then writes this member's id. A read timeout is not
     * a failure: it is counted only for established connectors, and the id is still written. Any
     * other IOException closes the socket and goes to onPeerException.
     */
    protected void ping(TcpRingListener$Connector connector, int nMember) {
        setStatsPings(getStatsPings() + 1);

        TcpSocket socket = connector.getSocket();
        java.io.IOException exception = null;
        try {
            int nResponse = drainInput(socket, nMember);

            // drainInput has already disconnected or killed the peer, so the socket must not be
            // written; only the published counts are refreshed.
            if (nResponse == MEMBER_DISCONNECT || nResponse == MEMBER_DEAD) {
                updateConnectionInfo();
                return;
            }

            getService().getServiceMemberSet().getMember(nMember);
        } catch (java.io.InterruptedIOException e) {
            if (connector.isEstablished()) {
                // we consider only post-handshake failures here
                setStatsTimeouts(getStatsTimeouts() + 1);
            }
        } catch (java.io.IOException e) {
            // the socket has thrown due to underlying IPC exception
            exception = e;
        }

        if (exception == null) {
            try {
                flushOutput(socket, getThisMember().getId());
            } catch (java.io.IOException e) {
                // the socket has thrown due to underlying IPC exception
                exception = e;
            }
        }

        if (exception != null) {
            socket.close();
            onPeerException(exception, nMember);
        }
    }

    /**
     * Runs when a connection from another machine is accepted. It disconnects every other member
     * that publishes two or more points, whether or not a connector to it exists, since disconnect
     * does nothing for an empty slot.
     */
    protected void reduceConnections(Member memberLast) {
        Grid service = getService();

        Member memberThis = service.getThisMember();
        if (memberLast.getMachineId() == memberThis.getMachineId()) {
            return;
        }

        ServiceMemberSet setMembers = service.getServiceMemberSet();
        boolean fUpdate = false;
        for (java.util.Iterator iter = setMembers.iterator(); iter.hasNext(); ) {
            Member member = (Member) iter.next();
            if (member != memberThis && member != memberLast) {
                int nMember = member.getId();

                java.util.Map mapConfig = setMembers.getMemberConfigMap(nMember);
                Integer IPoints = (Integer) mapConfig.get(KEY_POINTS);
                if (IPoints != null && IPoints.intValue() >= 2) {
                    disconnect(nMember, "connection reduction");
                    fUpdate = true;
                }
            }
        }

        if (fUpdate) {
            updateConnectionInfo();
        }
    }

    public void resetStats() {
        setStatsPings(0);
        setStatsRestores(0);
        setStatsTimeouts(0);
    }

    /**
     * Reconnects each broken connector and counts each success as a restore. Returns true only if
     * none failed; with no broken connectors it returns true, so the caller clears the ring-broken
     * flag.
     */
    protected boolean restoreConnections() {
        boolean fBroken = false;
        TcpRingListener$Connector[] aConnector = getConnector();
        if (aConnector != null) {
            for (int nMember = 1, cMembers = aConnector.length; nMember < cMembers; ++nMember) {
                TcpRingListener$Connector connector = getConnector(nMember);
                if (connector != null && connector.isBroken()) {
                    if (connect(nMember)) {
                        setStatsRestores(getStatsRestores() + 1);
                    } else {
                        fBroken = true;
                    }
                }
            }
        }

        return !fBroken;
    }

    /**
     * Storing a connector beyond the array end grows the array to nMember + 4, keeping old
     * entries; for example, a null array and member 3 give length 7. Storing null beyond the end
     * changes nothing.
     */
    protected synchronized void setConnector(int nMember, TcpRingListener$Connector connector) {
        TcpRingListener$Connector[] aConnector = getConnector();

        _assert(nMember > 0);

        if (connector != null
            && (aConnector == null || nMember >= aConnector.length)) {
            TcpRingListener$Connector[] aConnectorNew = new TcpRingListener$Connector[nMember + 4];
            if (aConnector != null) {
                System.arraycopy(aConnector, 0, aConnectorNew, 0,
                                 aConnector.length);
            }
            aConnector = aConnectorNew;
            setConnector(aConnector);
        }

        if (aConnector != null && nMember < aConnector.length) {
            aConnector[nMember] = connector;
        }
    }

    protected void setConnector(TcpRingListener$Connector[] aConnector) {
        __m_Connector = aConnector;
    }

    protected void setDisconnectedSockets(java.util.Map mapSockets) {
        __m_DisconnectedSockets = mapSockets;
    }

    public void setMaxExceptions(int cExceptions) {
        __m_MaxExceptions = cExceptions;
    }

    protected void setRingBroken(boolean fBroken) {
        __m_RingBroken = fBroken;
    }

    public void setService(com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService service) {
        __m_Service = service;
    }

    public void setSocketAccepter(TcpSocketAccepter accepter) {
        __m_SocketAccepter = accepter;
    }

    protected void setStatsPings(long c) {
        __m_StatsPings = c;
    }

    protected void setStatsRestores(long c) {
        __m_StatsRestores = c;
    }

    protected void setStatsTimeouts(long c) {
        __m_StatsTimeouts = c;
    }

    public synchronized void stop() {
        if (isStarted()) {
            super.stop();

            // close the socket accepter daemon
            try {
                // Closing the accepter makes a pending accept fail, which lets the daemon thread
                // leave acceptConnection.
                getSocketAccepter().close();
            } catch (Throwable e) {
            }

            // wait(100) releases this monitor while waiting; on the daemon's own thread the wait
            // is skipped.
            if (Thread.currentThread() != getThread()) {
                try {
                    // briefly wait for the daemon thread
                    wait(100);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Lists connector ids and marks broken ones with '!', for example "TcpRing{...,
     * Connections=[2, !5]}".
     */
    public String toString() {
        if (isStarted()) {
            StringBuffer sb = new StringBuffer();
            sb.append("TcpRing{").append(getSocketAccepter()).
                    append(", Connections=[");

            TcpRingListener$Connector[] aConnector = getConnector();
            boolean fFirst = true;
            for (int nMember = 1, cMembers = aConnector == null ? 0 : aConnector.length; nMember < cMembers; ++nMember) {
                TcpRingListener$Connector connector = aConnector[nMember];
                if (connector != null) {
                    if (fFirst) {
                        fFirst = false;
                    } else {
                        sb.append(", ");
                    }
                    if (connector.isBroken()) {
                        sb.append('!');
                    }
                    sb.append(nMember);
                }
            }
            sb.append(']');

            sb.append('}');

            return sb.toString();
        } else {
            return "TcpRing is disabled";
        }
    }

    /**
     * Publishes only while the service accepts clients, and writes a key only when its value
     * differs from what is already in the map.
     */
    protected void updateConnectionInfo() {
        ClusterService service = getService();
        if (service != null && service.isAcceptingClients()) {
            java.util.Map mapConfig = service.getThisMemberConfigMap();

            Integer IPoints = com.tangosol.util.Base.makeInteger(
                    getConnectionCount());
            if (!IPoints.equals(mapConfig.get(KEY_POINTS))) {
                mapConfig.put(KEY_POINTS, IPoints);
            }

            int nBuddyId = getBuddyId();
            if (nBuddyId == 0) {
                if (mapConfig.containsKey(KEY_BUDDY)) {
                    mapConfig.remove(KEY_BUDDY);
                }
            } else {
                Integer IBuddy = com.tangosol.util.Base.makeInteger(nBuddyId);
                if (!IBuddy.equals(mapConfig.get(KEY_BUDDY))) {
                    mapConfig.put(KEY_BUDDY, IBuddy);
                }
            }
        }
    }

    /**
     * Drops connectors whose member is no longer in the service member set, then republishes the
     * counts if anything was dropped.
     */
    protected void validateMembers() {
        TcpRingListener$Connector[] aConnector = getConnector();
        if (aConnector != null) {
            MemberSet setMembers = getService().getServiceMemberSet();
            boolean fUpdate = false;
            for (int nMember = 1, cMembers = aConnector.length; nMember < cMembers; ++nMember) {
                TcpRingListener$Connector connector = aConnector[nMember];
                if (connector != null && !setMembers.contains(nMember)) {
                    disconnect(nMember, "the peer departure");
                    fUpdate = true;
                }
            }

            if (fUpdate) {
                updateConnectionInfo();
            }
        }
    }
}
