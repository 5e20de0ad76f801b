package com.tangosol.util;

import java.util.EventListener;

/**
 * A set of event listeners, kept in the order they were added. Reads take a snapshot array
 * without locking; changes copy the array.
 */
public class Listeners
    {
    private static final EventListener[] NO_LISTENERS = new EventListener[0];

    private volatile EventListener[] m_aListener = NO_LISTENERS;

    /**
     * Add a listener unless it is already there.
     */
    public synchronized void add(EventListener listener)
        {
        EventListener[] aOld = m_aListener;
        for (EventListener l : aOld)
            {
            if (l == listener)
                {
                return;
                }
            }
        EventListener[] aNew = new EventListener[aOld.length + 1];
        System.arraycopy(aOld, 0, aNew, 0, aOld.length);
        aNew[aOld.length] = listener;
        m_aListener = aNew;
        }

    /**
     * The listeners as an array that later changes leave as it is.
     */
    public EventListener[] listeners()
        {
        return m_aListener;
        }

    public synchronized void remove(EventListener listener)
        {
        EventListener[] aOld = m_aListener;
        for (int i = 0; i < aOld.length; i++)
            {
            if (aOld[i] == listener)
                {
                EventListener[] aNew = new EventListener[aOld.length - 1];
                System.arraycopy(aOld, 0, aNew, 0, i);
                System.arraycopy(aOld, i + 1, aNew, i, aNew.length - i);
                m_aListener = aNew;
                return;
                }
            }
        }

    public synchronized void removeAll()
        {
        m_aListener = NO_LISTENERS;
        }
    }
