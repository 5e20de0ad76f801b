/*
 * Keeps the listeners in an array that is replaced on each change and never altered in place. add
 * and remove are synchronized and build a new array, while readers take the volatile field once
 * without locking.
 */
package com.tangosol.util;

import java.util.EventListener;

/**
 * A thread-safe list of event listeners; listeners() returns a snapshot to iterate over.
 */
public class Listeners
    {
    public synchronized void add(EventListener listener)
        {
        // Listeners equal to one already held are skipped, so each appears at most once.
        if (!contains(listener))
            {
            EventListener[] aOld = m_aListener;
            EventListener[] aNew = new EventListener[aOld.length + 1];
            System.arraycopy(aOld, 0, aNew, 0, aOld.length);
            aNew[aOld.length] = listener;
            m_aListener = aNew;
            }
        }

    public synchronized void remove(EventListener listener)
        {
        EventListener[] aOld = m_aListener;
        for (int i = 0, c = aOld.length; i < c; ++i)
            {
            if (aOld[i].equals(listener))
                {
                // For example, removing index 1 of three copies index 0, then index 2 into slot 1
                // of a two-element array; only the first match is removed.
                EventListener[] aNew = new EventListener[c - 1];
                System.arraycopy(aOld, 0, aNew, 0, i);
                System.arraycopy(aOld, i + 1, aNew, i, c - i - 1);
                m_aListener = aNew;
                return;
                }
            }
        }

    public boolean contains(EventListener listener)
        {
        EventListener[] a = m_aListener;
        for (int i = 0; i < a.length; ++i)
            {
            if (a[i].equals(listener))
                {
                return true;
                }
            }
        return false;
        }

    public boolean isEmpty()
        {
        return m_aListener.length == 0;
        }

    /**
     * Returns the current array itself; later changes install a new array, so callers can iterate
     * it as it is but must not write into it.
     */
    public EventListener[] listeners()
        {
        return m_aListener;
        }

    public synchronized void removeAll()
        {
        m_aListener = new EventListener[0];
        }

    private volatile EventListener[] m_aListener = new EventListener[0];
    }
