package com.tangosol.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A hash map that can be read and iterated while other threads change it. A null key is never
 * held: looking it up finds nothing.
 */
public class SafeHashMap
        extends ConcurrentHashMap
    {
    public boolean containsKey(Object oKey)
        {
        return oKey != null && super.containsKey(oKey);
        }

    public Object get(Object oKey)
        {
        return oKey == null ? null : super.get(oKey);
        }

    public Object remove(Object oKey)
        {
        return oKey == null ? null : super.remove(oKey);
        }
    }
