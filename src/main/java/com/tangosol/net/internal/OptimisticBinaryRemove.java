package com.tangosol.net.internal;

import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.InvocableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Removes an entry if its current version (the int decoration of its binary value) is the
 * expected one. Returns that version, 0 when the entry is absent, or the current version negated
 * when it differs.
 */
public class OptimisticBinaryRemove
        implements InvocableMap.EntryProcessor
    {
    public OptimisticBinaryRemove(int nVersion)
        {
        m_nVersion = nVersion;
        }

    public Object process(InvocableMap.Entry entry)
        {
        if (!entry.isPresent())
            {
            return Integer.valueOf(0);
            }
        int nCur = ExternalizableHelper.extractIntDecoration((Binary) entry.getValue());
        if (nCur != m_nVersion)
            {
            return Integer.valueOf(-nCur);
            }
        entry.remove(false);
        return Integer.valueOf(nCur);
        }

    public Map processAll(Set setEntries)
        {
        Map map = new HashMap();
        for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
            {
            InvocableMap.Entry entry = (InvocableMap.Entry) iter.next();
            map.put(entry.getKey(), process(entry));
            }
        return map;
        }

    private final int m_nVersion;
    }
