package com.tangosol.util;

/**
 * An immutable sequence of bytes, such as the serialized form of a value.
 */
public class Binary
    {
    private final byte[] m_ab;

    public Binary(byte[] ab)
        {
        m_ab = ab.clone();
        }

    public boolean equals(Object o)
        {
        return o instanceof Binary && java.util.Arrays.equals(m_ab, ((Binary) o).m_ab);
        }

    public int hashCode()
        {
        return java.util.Arrays.hashCode(m_ab);
        }

    /** A copy of the bytes. */
    public byte[] toByteArray()
        {
        return m_ab.clone();
        }
    }
