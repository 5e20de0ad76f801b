package com.tangosol.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * An immutable sequence of bytes: the serialized form of a value.
 */
public final class Binary
        implements Serializable
    {
    private final byte[] m_ab;

    public Binary(byte[] ab)
        {
        m_ab = ab.clone();
        }

    public int length()
        {
        return m_ab.length;
        }

    public byte[] toByteArray()
        {
        return m_ab.clone();
        }

    public void writeTo(OutputStream out)
            throws IOException
        {
        out.write(m_ab);
        }

    public boolean equals(Object o)
        {
        return o instanceof Binary && Arrays.equals(m_ab, ((Binary) o).m_ab);
        }

    public int hashCode()
        {
        return Arrays.hashCode(m_ab);
        }

    public String toString()
        {
        return "Binary(length=" + m_ab.length + ')';
        }
    }
