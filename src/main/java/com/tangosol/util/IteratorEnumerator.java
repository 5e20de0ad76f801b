/*
 * Forwards both the Enumeration and the Iterator methods to one wrapped Iterator, so the two views
 * share one position and each element comes out once, whichever method takes it.
 */
package com.tangosol.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Presents an Iterator as an Enumeration (and still as an Iterator).
 */
public class IteratorEnumerator
        implements Enumeration, Iterator
    {
    public IteratorEnumerator(Iterator iter)
        {
        m_iter = iter;
        }

    public boolean hasMoreElements()
        {
        return m_iter.hasNext();
        }

    public Object nextElement()
        {
        return m_iter.next();
        }

    public boolean hasNext()
        {
        return m_iter.hasNext();
        }

    public Object next()
        {
        return m_iter.next();
        }

    /**
     * Removes the last element returned through the wrapped Iterator, under that Iterator's rules.
     */
    public void remove()
        {
        m_iter.remove();
        }

    private final Iterator m_iter;
    }
