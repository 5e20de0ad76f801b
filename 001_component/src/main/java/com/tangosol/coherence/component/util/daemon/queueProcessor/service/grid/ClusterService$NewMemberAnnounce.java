package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Packet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.util.Base;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Announcement from a joining member, carrying its attempt counter and limit and the time this
 * copy was serialized.
 */
public class ClusterService$NewMemberAnnounce
        extends DiscoveryMessage {

    // Fields declarations
    private int __m_AttemptCounter;
    private int __m_AttemptLimit;
    private long __m_ThisSentTimestamp;

    // Default constructor
    public ClusterService$NewMemberAnnounce() {
        this(null, null, true);
    }

    // Initializing constructor
    public ClusterService$NewMemberAnnounce(
            String sName,
            Component compParent,
            boolean fInit) {
        // The superclass is not initialized here; __init below runs only when fInit is set.
        super(sName, compParent, false);

        if (fInit) {
            __init();
        }
    }

    @Override
    public void __init() {
        // private initialization
        __initPrivate();

        // state initialization: public and protected properties
        try {
            // This type number identifies this message class on the wire.
            setMessageType(7);
        } catch (Exception e) {
            // re-throw as a runtime exception
            throw new WrapperException(e);
        }

        // signal the end of the initialization
        set_Constructed(true);
    }

    // private initializer
    @Override
    protected void __initPrivate() {
        // state initialization: private properties
        super.__initPrivate();
    }

    // Getter for property AttemptCounter
    public int getAttemptCounter() {
        return __m_AttemptCounter;
    }

    // Getter for property AttemptLimit
    public int getAttemptLimit() {
        return __m_AttemptLimit;
    }

    // Getter for virtual constant Description
    public String getDescription() {
        long ldtThisSentTimestamp = this.getThisSentTimestamp();
        long ldtThisRecvTimestamp = this.getThisRecvTimestamp();

        // A timestamp of 0 means the value was never set and is shown as "none".
        String sThisSentTimestamp = ldtThisSentTimestamp == 0L
                ? "none" : new Date(ldtThisSentTimestamp).toString();
        String sThisRecvTimestamp = ldtThisRecvTimestamp == 0L
                ? "none" : new Date(ldtThisRecvTimestamp).toString();

        return  "AttemptCounter="
              + getAttemptCounter()
              + "\nAttemptLimit="
              + getAttemptLimit()
              + "\nThisSentTimestamp="
              + sThisSentTimestamp
              + "\nThisRecvTimestamp="
              + sThisRecvTimestamp;
    }

    // Getter for virtual property ThisRecvTimestamp
    public long getThisRecvTimestamp() {
        // The receive time is taken from the first packet only. A message without packets reports
        // 0.
        Packet[] aPacket = this.getPacket();
        Packet   packet  = aPacket == null || aPacket.length <= 0
                ? null : aPacket[0];
        if (packet != null)
            {
            ClusterService service = (ClusterService) this.getService();
            return service.calcTimestamp(packet.getReceivedMillis());
            }
        return 0L;
    }

    // Getter for property ThisSentTimestamp
    public long getThisSentTimestamp() {
        return __m_ThisSentTimestamp;
    }

    public static Class get_CLASS() {
        try {
            return Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NewMemberAnnounce".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            // re-throw as a runtime exception
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static Component get_Instance() {
        return new ClusterService$NewMemberAnnounce();
    }

    /**
     * Getter for property _Module.
     */
    private final Component get_Module() {
        return this.get_Parent();
    }

    // Declared at the super level
    public void onReceived() {
        super.onReceived();

        ClusterService    service   = (ClusterService) this.getService();
        Member        memberNew = this.getFromMember();
        
        // Only the announce and joined states react; an announce in any other state is ignored.
        switch (service.getState())
            {
            case ClusterService.STATE_ANNOUNCE:
                // A read error while announcing rejects the announcer, while when joined (below) it
                // only drops the message.
                if (this.isReadError())
                    {
                    // the version mismatch etc.
                    service.onMemberRejected(-2, memberNew);
                    throw new EventDeathException("Version mismatch");
                    }
        
                Member memberAnnounce = service.getAnnounceMember();
                if (!memberNew.equals(memberAnnounce) && memberAnnounce.compareTo(memberNew) > 0)
                    {
                    // an older member is announcing, restart the countdown
                    service.resetBroadcastCounter("an older member announcing", this);
                    }
        
                break;
        
            case ClusterService.STATE_JOINED:
                if (this.isReadError())
                    {
                    // the version mismatch etc.
                    throw new EventDeathException("Version mismatch");
                    }
        
                // this service has already started
                MasterMemberSet setMember   = service.getClusterMemberSet();
                Member      memberThis  = setMember.getThisMember();
                Member      memberSenior = setMember.getOldestMember();
        
                // Identity comparison: only the oldest member replies, and only while membership
                // is not suspended. The reply echoes the announcer's send time together with this
                // member's receive time.
                if (memberThis == memberSenior && !service.isMembershipSuspended())
                    {
                    // we are the senior member of the cluster so re-start
                    // the handshake with the new member
                    ClusterService$NewMemberAnnounceReply msg =
                        (ClusterService$NewMemberAnnounceReply) service.instantiateMessage("NewMemberAnnounceReply");
                    msg.setToMember(memberNew);
                    msg.setPrevSentTimestamp(this.getThisSentTimestamp());
                    msg.setPrevRecvTimestamp(this.getThisRecvTimestamp());
                    service.send(msg);
                    }
                else if (getAttemptCounter() > getAttemptLimit() >>> 2)
                    {
                    // in clusters of 8 or more members only a random
                    // subset sends the "new member announce wait" notification
                    int cMembers = setMember.size();
        
                    // This is reached only once the attempt counter exceeds a quarter of the
                    // limit; with a limit of 12, that means from attempt 4 on. With fewer than 8
                    // members everyone sends. Otherwise each member sends with probability ((int)
                    // ln n + 1)/n; for n = 8, (int) 2.08 + 1 = 3, so 3/8.
                    if (cMembers < 8 || Base.getRandom().nextInt(cMembers) < (int) Math.log(cMembers) + 1)
                        {
                        ClusterService$NewMemberAnnounceWait msg =
                            (ClusterService$NewMemberAnnounceWait) service.instantiateMessage("NewMemberAnnounceWait");
                        msg.setToMember(memberNew);
                        // Tells the announcer which member is the senior.
                        msg.setSeniorMember(memberSenior);
                        service.send(msg);
                        }
                    }
                break;
            }
    }

    // Declared at the super level
    public void read(DataInputStream stream)
            throws IOException {
        // The read order must mirror write(): the superclass fields, then the counter, the limit
        // and the send time.
        super.read(stream);

        setAttemptCounter(stream.readInt());
        setAttemptLimit(stream.readInt());
        setThisSentTimestamp(stream.readLong());

        // ensureEOS is called after the last field.
        this.ensureEOS(stream);
    }

    // Accessor for property AttemptCounter
    public void setAttemptCounter(int cCounter) {
        __m_AttemptCounter = cCounter;
    }

    // Accessor for property AttemptLimit
    public void setAttemptLimit(int cLimit) {
        __m_AttemptLimit = cLimit;
    }

    // Accessor for property ThisSentTimestamp
    public void setThisSentTimestamp(long cMillis) {
        __m_ThisSentTimestamp = cMillis;
    }

    // Declared at the super level
    public void write(DataOutputStream stream)
            throws IOException {
        super.write(stream);

        // update the sent timestamp
        // The send time is restamped on every serialization, so each resend carries a fresh time
        // and overwrites any earlier value.
        setThisSentTimestamp(Base.getSafeTimeMillis());

        stream.writeInt(this.getAttemptCounter());
        stream.writeInt(this.getAttemptLimit());
        stream.writeLong(this.getThisSentTimestamp());
    }
}
