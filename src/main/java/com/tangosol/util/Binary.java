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

    /** A copy of the bytes. */
    public byte[] toByteArray()
        {
        return m_ab.clone();
        }
    }
