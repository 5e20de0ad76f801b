/*
 * Carries one change of an ObservableMap, its source, as an id from 1 to 3 plus the key and the
 * old and new values. dispatch routes the event to the MapListener method for that id, and
 * toString names the change.
 */
package com.tangosol.util;

import java.util.EventObject;

/**
 * An insert, update or delete of one entry of an ObservableMap, with the old and new values.
 */
public class MapEvent
        extends EventObject
    {
    public static final int ENTRY_INSERTED = 1;
    public static final int ENTRY_UPDATED  = 2;
    public static final int ENTRY_DELETED  = 3;

    protected int    m_nId;
    protected Object m_oKey;
    protected Object m_oValueOld;
    protected Object m_oValueNew;

    /**
     * The id is not checked here; a value outside 1 to 3 is kept as given.
     */
    public MapEvent(ObservableMap map, int nId, Object oKey, Object oValueOld, Object oValueNew)
        {
        super(map);
        m_nId       = nId;
        m_oKey      = oKey;
        m_oValueOld = oValueOld;
        m_oValueNew = oValueNew;
        }

    public ObservableMap getMap()
        {
        // Returns the source given to the constructor, cast back to ObservableMap.
        return (ObservableMap) getSource();
        }

    public int getId()
        {
        return m_nId;
        }

    public Object getKey()
        {
        return m_oKey;
        }

    public Object getOldValue()
        {
        return m_oValueOld;
        }

    public Object getNewValue()
        {
        return m_oValueNew;
        }

    /**
     * Call the listener's method for this event's id.
     */
    public void dispatch(MapListener listener)
        {
        // An id outside the three constants matches no case, so no listener method is called.
        switch (getId())
            {
            case ENTRY_INSERTED:
                listener.entryInserted(this);
                break;
            case ENTRY_UPDATED:
                listener.entryUpdated(this);
                break;
            case ENTRY_DELETED:
                listener.entryDeleted(this);
                break;
            }
        }

    public String toString()
        {
        // Index 0 stands for any unknown id, so an id of 7 prints as ? while an id of 2 prints as
        // updated.
        String[] asId = {"?", "inserted", "updated", "deleted"};
        return "MapEvent{" + asId[m_nId >= ENTRY_INSERTED && m_nId <= ENTRY_DELETED ? m_nId : 0]
             + ", key=" + m_oKey + ", old=" + m_oValueOld + ", new=" + m_oValueNew + "}";
        }
    }
