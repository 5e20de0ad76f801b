/*
 * Orders identifiers by time first, then address, then counter; equals is defined through that
 * order, and toString prints all 128 bits as hex.
 */
package com.tangosol.util;

import java.io.Serializable;

/**
 * A 128-bit identifier: an address, a time and a counter.
 */
public class UID
        implements Comparable, Serializable
    {
    private final int  m_nAddr;
    private final long m_lTime;
    private final int  m_nCount;

    public UID(int nAddr, long lTime, int nCount)
        {
        m_nAddr  = nAddr;
        m_lTime  = lTime;
        m_nCount = nCount;
        }

    public int getAddress()
        {
        return m_nAddr;
        }

    public long getTimestamp()
        {
        return m_lTime;
        }

    public int getCount()
        {
        return m_nCount;
        }

    public int compareTo(Object o)
        {
        // Comparing with another type throws ClassCastException from this cast, which is why
        // equals checks instanceof first.
        UID that = (UID) o;
        int n = Long.compare(m_lTime, that.m_lTime);
        if (n == 0)
            {
            n = Integer.compare(m_nAddr, that.m_nAddr);
            }
        return n == 0 ? Integer.compare(m_nCount, that.m_nCount) : n;
        }

    public boolean equals(Object o)
        {
        return o instanceof UID && compareTo(o) == 0;
        }

    public int hashCode()
        {
        // Folds the 64-bit time into 32 bits by XOR of its halves, then XORs in the address and
        // the counter.
        return m_nAddr ^ (int) (m_lTime ^ (m_lTime >>> 32)) ^ m_nCount;
        }

    public String toString()
        {
        // 8 + 16 + 8 hex digits give 32 digits for 128 bits; negative parts print in two's
        // complement.
        return String.format("0x%08X%016X%08X", m_nAddr, m_lTime, m_nCount);
        }
    }
