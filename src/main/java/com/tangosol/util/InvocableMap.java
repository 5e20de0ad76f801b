package com.tangosol.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map that runs agents against its entries: a processor that may change them, an aggregator
 * that reads them.
 */
public interface InvocableMap
        extends Map
    {
    Object invoke(Object oKey, EntryProcessor agent);

    Map invokeAll(Collection collKeys, EntryProcessor agent);

    Map invokeAll(Filter filter, EntryProcessor agent);

    Object aggregate(Collection collKeys, EntryAggregator agent);

    Object aggregate(Filter filter, EntryAggregator agent);

    /**
     * An entry handed to an agent; setValue and remove change the map when the agent is done.
     */
    interface Entry
            extends Map.Entry
        {
        boolean isPresent();

        void remove(boolean fSynthetic);
        }

    interface EntryProcessor
            extends java.io.Serializable
        {
        Object process(Entry entry);

        /**
         * @return the results by key
         */
        Map processAll(Set setEntries);
        }

    interface EntryAggregator
            extends java.io.Serializable
        {
        Object aggregate(Set setEntries);
        }
    }
