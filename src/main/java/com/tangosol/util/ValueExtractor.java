package com.tangosol.util;

/**
 * Extracts a value (an attribute, a derived value) from an object; the key of an index.
 */
public interface ValueExtractor
    {
    Object extract(Object oTarget);
    }
