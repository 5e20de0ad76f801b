/*
 * Matches an object when the value its extractor pulls out equals a fixed value. For a map entry,
 * the type of the extractor decides whether the key or the value is tested.
 */
package com.tangosol.util.filter;

import com.tangosol.util.Base;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.extractor.KeyExtractor;

import java.io.Serializable;
import java.util.Map;

/**
 * Passes what the extractor extracts when it equals the given value.
 */
public class EqualsFilter
        implements EntryFilter, Serializable
    {
    public EqualsFilter(ValueExtractor extractor, Object oValue)
        {
        m_extractor = extractor;
        m_oValue    = oValue;
        }

    public boolean evaluate(Object o)
        {
        return Base.equals(m_extractor.extract(o), m_oValue);
        }

    public boolean evaluateEntry(Map.Entry entry)
        {
        // Only a KeyExtractor is handed the whole entry, so it reads the key; any other extractor
        // is applied to the entry's value.
        return m_extractor instanceof KeyExtractor
            ? Base.equals(((KeyExtractor) m_extractor).extractFromEntry(entry), m_oValue)
            : evaluate(entry.getValue());
        }

    private final ValueExtractor m_extractor;
    private final Object m_oValue;
    }
