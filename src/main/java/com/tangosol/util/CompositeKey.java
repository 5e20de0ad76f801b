/*
 * Pairs a primary and a secondary key, both fixed at construction. Equality compares both parts
 * with Base.equals, which handles null.
 */
package com.tangosol.util;

import java.io.Serializable;

/**
 * A key of two parts: a primary key (which it is associated with) and a secondary key.
 */
public class CompositeKey
        implements Serializable
    {
    public CompositeKey(Object oKeyPrimary, Object oKeySecondary)
        {
        m_oKeyPrimary   = oKeyPrimary;
        m_oKeySecondary = oKeySecondary;
        }

    public Object getPrimaryKey()
        {
        return m_oKeyPrimary;
        }

    public boolean equals(Object o)
        {
        return o instanceof CompositeKey
            && Base.equals(m_oKeyPrimary, ((CompositeKey) o).m_oKeyPrimary)
            && Base.equals(m_oKeySecondary, ((CompositeKey) o).m_oKeySecondary);
        }

    public int hashCode()
        {
        // A null part hashes as 0. With part hashes 1 and 2 the result is 1*31 + 2 = 33, so
        // swapping the parts usually changes the hash.
        return (m_oKeyPrimary == null ? 0 : m_oKeyPrimary.hashCode()) * 31
             + (m_oKeySecondary == null ? 0 : m_oKeySecondary.hashCode());
        }

    public String toString()
        {
        // Gives "primary:secondary", with a null part shown as "null".
        return m_oKeyPrimary + ":" + m_oKeySecondary;
        }

    private final Object m_oKeyPrimary;
    private final Object m_oKeySecondary;
    }
