package com.tangosol.util;

import java.util.Map;

/**
 * A map that tells listeners of its changes: all of them, those that a filter accepts, or those
 * of one key. A lite listener may get events without the old and new values.
 */
public interface ObservableMap
        extends Map
    {
    void addMapListener(MapListener listener);

    void removeMapListener(MapListener listener);

    void addMapListener(MapListener listener, Object oKey, boolean fLite);

    void removeMapListener(MapListener listener, Object oKey);

    void addMapListener(MapListener listener, Filter filter, boolean fLite);

    void removeMapListener(MapListener listener, Filter filter);
    }
