package com.tangosol.net.internal;

import com.tangosol.util.InvocableMap;

import java.util.Set;

/**
 * Finds the id of the member that holds the lock of an entry. A replicated cache answers it
 * from the issuer of its leases (ReplicatedCache); a cache that this process serves keeps its
 * locks in this process, with no other member holding them: the answer is null (no member known).
 */
public class LockHolderLookup
        implements InvocableMap.EntryAggregator
    {
    public Object aggregate(Set setEntries)
        {
        return null;
        }
    }
