/*
 * Walks an array with one cursor, m_i, which the Enumeration and Iterator methods share; the
 * collection constructor enumerates the array that toArray returns.
 */
package com.tangosol.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Enumerates an array (or a snapshot of a collection) as an Iterator and an Enumeration.
 */
public class SimpleEnumerator
        implements Enumeration, Iterator
    {
    public SimpleEnumerator(Object[] ao)
        {
        // The array is kept, not copied, so later writes to its elements show in the enumeration.
        m_ao = ao;
        }

    public SimpleEnumerator(Collection col)
        {
        this(col.toArray());
        }

    public boolean hasMoreElements()
        {
        return m_i < m_ao.length;
        }

    public Object nextElement()
        {
        if (m_i >= m_ao.length)
            {
            throw new NoSuchElementException();
            }
        return m_ao[m_i++];
        }

    public boolean hasNext()
        {
        return hasMoreElements();
        }

    public Object next()
        {
        return nextElement();
        }

    private final Object[] m_ao;
    /**
     * Index of the next element to return; it only grows, from 0 up to the array length.
     */
    private int m_i;
    }
