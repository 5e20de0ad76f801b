package com.tangosol.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe hash map: each operation is atomic and its iterators do not fail on concurrent
 * changes.
 */
public class SafeHashMap
        extends ConcurrentHashMap
    {
    }
