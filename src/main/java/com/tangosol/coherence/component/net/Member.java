/*
 * Holds one cluster member's identity and state and moves it to and from a stream. writeExternal
 * puts id, unique id, address, port, machine id and join timestamp in a fixed order, which
 * readExternal reads back in the same order. The Java-serialization overloads delegate to that
 * pair. Equality rests on the unique id alone, ordering on join time, and the dead and deaf flags
 * are never written.
 */
package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;
import com.tangosol.util.UID;
import com.tangosol.util.UUID;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

/**
 * A member of the cluster: its id (0 until the senior assigns one), its unique id, address,
 * port, machine id and the cluster time at which it joined. Members are equal when their unique
 * ids are; they are ordered by age (the oldest first).
 */
public class Member
        extends Net
        implements com.tangosol.net.Member, Comparable, java.io.Externalizable, com.tangosol.io.ExternalizableLite
    {
    private int         __m_Id;
    private UUID        __m_Uid32;
    private InetAddress __m_Address;
    private int         __m_Port;
    private int         __m_MachineId;
    private long        __m_Timestamp;
    private boolean     __m_Dead;
    private boolean     __m_Deaf;

    public Member()
        {
        this(null, null, true);
        }

    public Member(String sName, Component compParent, boolean fInit)
        {
        // Passing false up the chain stops Component from running __init there, so __init runs
        // once, here, and only when fInit is set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        // set_Constructed(true) calls onInit only on the first change from false to true.
        set_Constructed(true);
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    public static Class get_CLASS()
        {
        return Member.class;
        }

    public static Component get_Instance()
        {
        // Each call builds a new, initialized member; nothing is cached.
        return new Member();
        }

    public int getId()
        {
        return __m_Id;
        }

    public void setId(int nId)
        {
        __m_Id = nId;
        }

    public UUID getUid32()
        {
        return __m_Uid32;
        }

    public void setUid32(UUID uid)
        {
        __m_Uid32 = uid;
        }

    public UID getUid()
        {
        // The unique id must be set. The UID is rebuilt on each call from its address integer,
        // timestamp and count.
        UUID uid = getUid32();
        return new UID(uid.getAddressInt(), uid.getTimestamp(), uid.getCount());
        }

    public InetAddress getAddress()
        {
        return __m_Address;
        }

    public void setAddress(InetAddress addr)
        {
        __m_Address = addr;
        }

    public int getPort()
        {
        return __m_Port;
        }

    public void setPort(int nPort)
        {
        __m_Port = nPort;
        }

    public int getMachineId()
        {
        return __m_MachineId;
        }

    public void setMachineId(int nId)
        {
        __m_MachineId = nId;
        }

    public long getTimestamp()
        {
        return __m_Timestamp;
        }

    public void setTimestamp(long ldt)
        {
        __m_Timestamp = ldt;
        }

    public boolean isDead()
        {
        return __m_Dead;
        }

    public void setDead(boolean fDead)
        {
        __m_Dead = fDead;
        }

    /** True for a member that is taken not to hear this one (the TCP ring leaves it out). */
    public boolean isDeaf()
        {
        return __m_Deaf;
        }

    public void setDeaf(boolean fDeaf)
        {
        __m_Deaf = fDeaf;
        }

    public void readExternal(DataInput in)
            throws IOException
        {
        // Fields are read in the order writeExternal writes them, and the id comes back in the
        // range 0..65535.
        setId(in.readUnsignedShort());
        setUid32(new UUID(in));
        // The address is prefixed by its byte length, such as 4 for IPv4 or 16 for IPv6, which
        // getByAddress accepts.
        byte[] ab = new byte[in.readUnsignedByte()];
        in.readFully(ab);
        setAddress(InetAddress.getByAddress(ab));
        setPort(in.readInt());
        setMachineId(in.readInt());
        setTimestamp(in.readLong());
        }

    /** A member as a key or value of a cache: Java serialization writes it as on the wire. */
    public void readExternal(java.io.ObjectInput in)
            throws IOException
        {
        // ObjectInput extends DataInput, so the cast always holds and both forms share one layout.
        readExternal((DataInput) in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        // writeShort keeps only the low 16 bits, so an id of 70000 reads back as 4464. The unique
        // id and address must be set before writing.
        out.writeShort(getId());
        getUid32().writeExternal(out);
        byte[] ab = getAddress().getAddress();
        out.writeByte(ab.length);
        out.write(ab);
        out.writeInt(getPort());
        out.writeInt(getMachineId());
        out.writeLong(getTimestamp());
        }

    public void writeExternal(java.io.ObjectOutput out)
            throws IOException
        {
        writeExternal((DataOutput) out);
        }

    /** Older members come first; members of the same age are ordered by their unique ids. */
    public int compareTo(Object o)
        {
        Member that = (Member) o;
        // Earlier join timestamps sort first, so 1000 comes before 2000; equal timestamps fall
        // back to unique id order.
        int n = Long.compare(getTimestamp(), that.getTimestamp());
        return n == 0 ? getUid32().compareTo(that.getUid32()) : n;
        }

    public boolean equals(Object o)
        {
        // Only the unique id counts, and id, address and flags are ignored; this returns false
        // whenever this member has no unique id.
        return o instanceof Member && getUid32() != null
            && getUid32().equals(((Member) o).getUid32());
        }

    public int hashCode()
        {
        UUID uid = getUid32();
        // Like equals, it hashes the unique id alone, giving 0 when it is unset.
        return uid == null ? 0 : uid.hashCode();
        }

    public String toString()
        {
        InetAddress addr = getAddress();
        // The timestamp prints as a Date from milliseconds, a missing address as "?", and ", dead"
        // only for a dead member.
        return "Member(Id=" + getId() + ", Timestamp=" + new Date(getTimestamp())
            + ", Address=" + (addr == null ? "?" : addr.getHostAddress()) + ':' + getPort()
            + ", MachineId=" + getMachineId() + (isDead() ? ", dead" : "") + ')';
        }
    }
