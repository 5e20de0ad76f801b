package com.tangosol.util.filter;

import com.tangosol.util.Filter;

import java.io.Serializable;
import java.util.Map;

/**
 * A filter whose entries all live with the given host key; it passes what its inner filter passes.
 */
public class KeyAssociatedFilter
        implements EntryFilter, Serializable
    {
    public KeyAssociatedFilter(Filter filter, Object oHostKey)
        {
        m_filter   = filter;
        m_oHostKey = oHostKey;
        }

    public boolean evaluate(Object o)
        {
        return m_filter.evaluate(o);
        }

    public boolean evaluateEntry(Map.Entry entry)
        {
        return m_filter instanceof EntryFilter
            ? ((EntryFilter) m_filter).evaluateEntry(entry) : m_filter.evaluate(entry.getValue());
        }

    private final Filter m_filter;
    private final Object m_oHostKey;
    }
