package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.run.component.EventDeathException;

/**
* This message is sent by a "senior" ClusterService Member to the other
* cluster Members; it contains the timestamp of the latest response from the
* cluster.
*/
public class ClusterService$SeniorMemberHeartbeat
        extends com.tangosol.coherence.component.net.message.DiscoveryMessage {
    private long __m_LastReceivedMillis;
    private MemberSet __m_MemberSet;
    private boolean __m_WkaEnabled;

    // Default constructor
    public ClusterService$SeniorMemberHeartbeat() {
        this(null, null, true);
    }

    // Initializing constructor
    public ClusterService$SeniorMemberHeartbeat(String sName,
            com.tangosol.coherence.Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    // Main initializer
    public void __init() {
        // private initialization
        __initPrivate();

        // state initialization: public and protected properties
        try {
            setMessageType(17);
        } catch (Exception e) {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }

    // Private initializer
    protected void __initPrivate() {
        super.__initPrivate();
    }

    // Accessor for the property "Description"
    public String getDescription() {
        String sLastRecvTimestamp;

        long lLastRecvTimestamp = getLastReceivedMillis();
        // A zero timestamp means nothing has been received and is shown as "none".
        sLastRecvTimestamp = lLastRecvTimestamp == 0
                ? "none" : new java.util.Date(lLastRecvTimestamp).toString();
        return "\nLastRecvTimestamp=" + sLastRecvTimestamp
                + "\nMemberSet=" + getMemberSet();
    }

    // Accessor for the property "LastReceivedMillis"
    public long getLastReceivedMillis() {
        return __m_LastReceivedMillis;
    }

    // Accessor for the property "MemberSet"
    public MemberSet getMemberSet() {
        return __m_MemberSet;
    }

    // Accessor for the class
    public static Class get_CLASS() {
        try {
            return Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$SeniorMemberHeartbeat"
                    .replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Accessor for a new instance of the class
    public static com.tangosol.coherence.Component get_Instance() {
        return new ClusterService$SeniorMemberHeartbeat();
    }

    private final com.tangosol.coherence.Component get_Module() {
        return get_Parent();
    }

    // Accessor for the property "WkaEnabled"
    public boolean isWkaEnabled() {
        return __m_WkaEnabled;
    }

    // Declared at the super level
    public void onReceived() {
        super.onReceived();

        ClusterService service = (ClusterService) getService();
        Member        memberFrom = getFromMember();

        // a message that could not be read means a version mismatch
        if (isReadError()) {
            // The rejection reason -2 is reported before the exception ends handling of this
            // message.
            service.onMemberRejected(-2, memberFrom);

            throw new EventDeathException("Version mismatch");
        }

        // the sender's WKA setting must match this service's
        if (isWkaEnabled() ^ service.isWkaEnabled()) {
           service.onMemberRejected(-6, memberFrom);
           throw new EventDeathException("WKA mismatch");
        }

        // see if the packet is "from" the cluster
        if (service.validateSeniorBroadcast(this, getMemberSet())) {
            Member memberThis   = service.getThisMember();
            Member memberOldest = service.getClusterOldestMember();
            // This member is missing from the senior's view of the cluster.
            if (!getMemberSet().contains(memberThis)) {
                // the senior's member set does not contain this member

                long ldtBirth = memberThis.getTimestamp();
                long ldtLast  = getLastReceivedMillis();   // received by senior
                long ldtCurrent = service.getTimestamp();
                // The grace period is four heartbeat delays; for example, a 1000 ms delay gives
                // 4000 ms.
                long lGrace   = service.getHeartbeatDelay() * 4;

                // stop only if the senior has heard from the cluster since this
                // member started and the grace period has passed
                if (ldtLast  > ldtBirth &&
                    ldtCurrent > ldtBirth + lGrace) {
                    _trace("Received cluster heartbeat"
                            + " from the senior " + memberOldest
                            + " that does not contain this " + memberThis
                            + "; stopping cluster service.", 1);

                    service.onStopRunning();
                }
            }
        }
    }

    // Declared at the super level
    public void read(java.io.DataInputStream stream)
            throws java.io.IOException {
        super.read(stream);

        // The field order must mirror write: superclass fields, last-received time, member set,
        // then the WKA flag.
        setLastReceivedMillis(stream.readLong());

        MemberSet setMember = new MemberSet();
        setMember.readMany(stream);
        setMemberSet(setMember);

        setWkaEnabled(stream.readBoolean());

        ensureEOS(stream);
    }

    // Accessor for the property "LastReceivedMillis"
    public void setLastReceivedMillis(long cMillis) {
        __m_LastReceivedMillis = cMillis;
    }

    // Accessor for the property "MemberSet"
    public void setMemberSet(MemberSet setMember) {
        __m_MemberSet = setMember;
    }

    // Accessor for the property "WkaEnabled"
    public void setWkaEnabled(boolean pWkaEnabled) {
        __m_WkaEnabled = pWkaEnabled;
    }

    // Declared at the super level
    public void write(java.io.DataOutputStream stream)
            throws java.io.IOException {
        super.write(stream);
        stream.writeLong(getLastReceivedMillis());
        getMemberSet().writeMany(stream);

        stream.writeBoolean(isWkaEnabled());
    }

    // ---- class: com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$SeniorMemberHeartbeat
}
