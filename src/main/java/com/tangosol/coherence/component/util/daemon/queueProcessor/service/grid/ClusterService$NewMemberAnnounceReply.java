/*
 * Carries three timestamps of the announce round trip between a joining member and the senior, and
 * on receipt turns them into a clock adjustment for the announcer. The senior's write stamps its
 * own send time from its cluster clock while serializing. The announcer reads the three longs back
 * in the same order. The reply is used only while the receiving service is still announcing, and
 * at any other state it is ignored.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.util.WrapperException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The senior's answer to an announcement: the announcement's send time (on the announcer's
 * clock), the time the senior received it and the time this reply was sent (both cluster
 * time), from which the announcer sets its cluster time. The announcer then asks for an id.
 */
public class ClusterService$NewMemberAnnounceReply
        extends com.tangosol.coherence.component.net.message.DiscoveryMessage
    {
    private long __m_PrevSentTimestamp;
    private long __m_PrevRecvTimestamp;
    private long __m_ThisSentTimestamp;

    public ClusterService$NewMemberAnnounceReply()
        {
        this(null, null, true);
        }

    public ClusterService$NewMemberAnnounceReply(String sName, Component compParent, boolean fInit)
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
            setMessageType(8);
            }
        catch (Exception e)
            {
            throw new WrapperException(e);
            }
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberAnnounceReply.class;
        }

    public static Component get_Instance()
        {
        return new ClusterService$NewMemberAnnounceReply();
        }

    public long getPrevSentTimestamp()
        {
        return __m_PrevSentTimestamp;
        }

    public void setPrevSentTimestamp(long ldt)
        {
        __m_PrevSentTimestamp = ldt;
        }

    public long getPrevRecvTimestamp()
        {
        return __m_PrevRecvTimestamp;
        }

    public void setPrevRecvTimestamp(long ldt)
        {
        __m_PrevRecvTimestamp = ldt;
        }

    public long getThisSentTimestamp()
        {
        return __m_ThisSentTimestamp;
        }

    public void setThisSentTimestamp(long ldt)
        {
        __m_ThisSentTimestamp = ldt;
        }

    public String getDescription()
        {
        return "PrevSentTimestamp=" + getPrevSentTimestamp() + "\nPrevRecvTimestamp="
            + getPrevRecvTimestamp() + "\nThisSentTimestamp=" + getThisSentTimestamp();
        }

    public void onReceived()
        {
        super.onReceived();

        ClusterService service = (ClusterService) getService();
        // A reply that could not be read is treated as coming from an incompatible sender: the
        // sender is rejected with code -2, and the EventDeathException makes Grid.onMessage trace
        // the message as discarded.
        if (isReadError())
            {
            service.onMemberRejected(-2, getFromMember());
            throw new EventDeathException("Version mismatch");
            }
        if (service.getState() == ClusterService.STATE_ANNOUNCE)
            {
            // the round trip: half of (senior's receipt - our send) + (senior's send - our receipt)
            long ldtRecv = getPacket()[0].getReceivedMillis();
            // ldtRecv is the local time at which onPacketArrived queued the packet. Example: the
            // announcer sends at 1000 on its clock, the senior receives at 5010 and replies at
            // 5020 in cluster time, and the announcer receives at 1030. That gives ((5010 - 1000)
            // + (5020 - 1030)) / 2 = (4010 + 3990) / 2 = 4000, and the 10 ms each way cancels out.
            long cAdjust = ((getPrevRecvTimestamp() - getPrevSentTimestamp())
                          + (getThisSentTimestamp() - ldtRecv)) / 2;
            service.onAnnounceReply(getFromMember(), cAdjust);
            }
        }

    public void read(DataInputStream stream)
            throws IOException
        {
        super.read(stream);
        setPrevSentTimestamp(stream.readLong());
        setPrevRecvTimestamp(stream.readLong());
        setThisSentTimestamp(stream.readLong());
        ensureEOS(stream);
        }

    public void write(DataOutputStream stream)
            throws IOException
        {
        super.write(stream);
        // Stamped inside write rather than by the sender, so the time is taken while the message
        // is being serialized for sending.
        setThisSentTimestamp(((ClusterService) getService()).getTimestamp());
        stream.writeLong(getPrevSentTimestamp());
        stream.writeLong(getPrevRecvTimestamp());
        stream.writeLong(getThisSentTimestamp());
        }
    }
