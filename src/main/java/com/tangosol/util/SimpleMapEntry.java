/*
 * Holds a key and a replaceable value, and compares and hashes by both, so it can be matched
 * against the entries of standard maps.
 */
package com.tangosol.util;

import java.util.Map;

/**
 * A plain Map.Entry holding a key and a value.
 */
public class SimpleMapEntry
        implements Map.Entry
    {
    private Object m_oKey;
    private Object m_oValue;

    public SimpleMapEntry(Object oKey, Object oValue)
        {
        m_oKey   = oKey;
        m_oValue = oValue;
        }

    public Object getKey()
        {
        return m_oKey;
        }

    public Object getValue()
        {
        return m_oValue;
        }

    public Object setValue(Object oValue)
        {
        Object oOld = m_oValue;
        m_oValue = oValue;
        return oOld;
        }

    public boolean equals(Object o)
        {
        return o instanceof Map.Entry
            && Base.equals(m_oKey, ((Map.Entry) o).getKey())
            && Base.equals(m_oValue, ((Map.Entry) o).getValue());
        }

    public int hashCode()
        {
        // Key hash XOR value hash, with null counting as 0, as Map.Entry specifies; an entry whose
        // key and value have equal hashes hashes to 0.
        return (m_oKey == null ? 0 : m_oKey.hashCode()) ^ (m_oValue == null ? 0 : m_oValue.hashCode());
        }

    public String toString()
        {
        return m_oKey + "=" + m_oValue;
        }
    }
