package com.tangosol.util;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * A map that can be queried: the filter is applied to each value.
 */
public interface QueryMap
        extends Map
    {
    Set keySet(Filter filter);

    Set entrySet(Filter filter);

    /**
     * The matching entries in the order of their values (the comparator's, or the values' own if
     * it is null).
     */
    Set entrySet(Filter filter, Comparator comparator);

    void addIndex(ValueExtractor extractor, boolean fOrdered, Comparator comparator);

    void removeIndex(ValueExtractor extractor);
    }
