/*
 * Builds a 256-bit identifier from a time, an address padded to 16 bytes, a port and a counter,
 * and writes and reads it as 32 bytes in that order. compareTo takes the parts in the same order,
 * and equals follows compareTo.
 */
package com.tangosol.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A 256-bit identifier, unique across a cluster and over time: a time, a 16-byte address, a
 * port and a counter.
 */
public class UUID
        implements Comparable
    {
    /**
     * Static, so one counter serves every instance; it starts at a random value, and
     * incrementAndGet wraps past Integer.MAX_VALUE.
     */
    private static final AtomicInteger s_counter = new AtomicInteger(Base.getRandom().nextInt());

    private long   m_lTime;
    private byte[] m_abAddr = new byte[16];
    private int    m_nPort;
    private int    m_nCount;

    public UUID(long lTime, InetAddress addr, int nPort)
        {
        m_lTime  = lTime;
        byte[] ab = addr.getAddress();
        // Right-aligns the address: a 4-byte IPv4 address lands in bytes 12 to 15 behind twelve
        // zero bytes, and a 16-byte IPv6 address fills the array.
        System.arraycopy(ab, 0, m_abAddr, 16 - ab.length, ab.length);
        m_nPort  = nPort;
        m_nCount = s_counter.incrementAndGet();
        }

    public UUID(DataInput in)
            throws IOException
        {
        // Reads in the order writeExternal writes: 8 + 16 + 4 + 4 = 32 bytes.
        m_lTime = in.readLong();
        in.readFully(m_abAddr);
        m_nPort  = in.readInt();
        m_nCount = in.readInt();
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        out.writeLong(m_lTime);
        out.write(m_abAddr);
        out.writeInt(m_nPort);
        out.writeInt(m_nCount);
        }

    public long getTimestamp()
        {
        return m_lTime;
        }

    public int getCount()
        {
        return m_nCount;
        }

    /** The address as an int (its last four bytes). */
    public int getAddressInt()
        {
        byte[] ab = m_abAddr;
        // Bytes 12 to 15 hold a whole IPv4 address, so this returns it as a big-endian int; for
        // IPv6 it is only the last four bytes.
        return (ab[12] & 0xFF) << 24 | (ab[13] & 0xFF) << 16 | (ab[14] & 0xFF) << 8 | ab[15] & 0xFF;
        }

    public int compareTo(Object o)
        {
        UUID that = (UUID) o;
        int n = Long.compare(m_lTime, that.m_lTime);
        if (n == 0)
            {
            // Arrays.compare treats the bytes as signed, so 0x80 orders before 0x7F.
            n = Arrays.compare(m_abAddr, that.m_abAddr);
            }
        if (n == 0)
            {
            n = Integer.compare(m_nPort, that.m_nPort);
            }
        return n == 0 ? Integer.compare(m_nCount, that.m_nCount) : n;
        }

    public boolean equals(Object o)
        {
        return o instanceof UUID && compareTo(o) == 0;
        }

    public int hashCode()
        {
        return (int) (m_lTime ^ (m_lTime >>> 32)) ^ Arrays.hashCode(m_abAddr) ^ m_nPort ^ m_nCount;
        }

    public String toString()
        {
        // Prints 16 + 32 + 8 + 8 = 64 hex digits after 0x, one pair per address byte.
        StringBuilder sb = new StringBuilder("0x").append(String.format("%016X", m_lTime));
        for (byte b : m_abAddr)
            {
            sb.append(String.format("%02X", b & 0xFF));
            }
        return sb.append(String.format("%08X%08X", m_nPort, m_nCount)).toString();
        }
    }
