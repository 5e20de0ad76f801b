package com.tangosol.net;

import java.util.Map;

/**
 * Makes the map that holds a cache's contents on a member of its service.
 */
public interface BackingMapManager
    {
    Map instantiateBackingMap(String sName);

    void releaseBackingMap(String sName, Map map);
    }
