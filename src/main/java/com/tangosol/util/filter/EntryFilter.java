package com.tangosol.util.filter;

import com.tangosol.util.Filter;

import java.util.Map;

/**
 * A Filter that can also evaluate a whole map entry (its key as well as its value).
 */
public interface EntryFilter
        extends Filter
    {
    boolean evaluateEntry(Map.Entry entry);
    }
