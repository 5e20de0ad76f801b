package com.tangosol.util;

import java.util.EventListener;

/**
 * Receives the events of an ObservableMap.
 */
public interface MapListener
        extends EventListener
    {
    void entryInserted(MapEvent evt);

    void entryUpdated(MapEvent evt);

    void entryDeleted(MapEvent evt);
    }
