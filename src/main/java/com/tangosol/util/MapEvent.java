package com.tangosol.util;

import java.util.EventObject;

/**
 * An event that tells of a change to the entries of a map.
 */
public class MapEvent extends EventObject
    {
    public MapEvent(Object source)
        {
        super(source);
        }
    }
