package com.tangosol.net.internal;

import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.InvocableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Puts a binary value if the entry's current version (the int decoration of its binary value, 0
 * when absent) is the expected one. Returns the new version, or the current version negated when
 * it differs (0 when the entry is absent).
 */
public class OptimisticBinaryPut
        implements InvocableMap.EntryProcessor
    {
    public OptimisticBinaryPut(Binary binValue, int nVersion)
        {
        m_binValue = binValue;
        m_nVersion = nVersion;
        }

    public Object process(InvocableMap.Entry entry)
        {
        Binary binCur = entry.isPresent() ? (Binary) entry.getValue() : null;
        int    nCur   = binCur == null ? 0 : ExternalizableHelper.extractIntDecoration(binCur);
        if (nCur != m_nVersion)
            {
            return Integer.valueOf(-nCur);
            }
        int nNew = nCur + 1;
        entry.setValue(ExternalizableHelper.decorateBinary(m_binValue, nNew));
        return Integer.valueOf(nNew);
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

    private final Binary m_binValue;
    private final int    m_nVersion;
    }
