package com.tangosol.util;

/**
 * A MapListener that ignores every event; a subclass handles the events it wants.
 */
public abstract class AbstractMapListener
        implements MapListener
    {
    public void entryInserted(MapEvent evt)
        {
        }

    public void entryUpdated(MapEvent evt)
        {
        }

    public void entryDeleted(MapEvent evt)
        {
        }
    }
