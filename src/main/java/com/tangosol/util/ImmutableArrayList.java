package com.tangosol.util;

import java.util.AbstractList;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * A read-only List over an array that also serves as a Set (its elements are taken to be
 * distinct).
 */
public class ImmutableArrayList
        extends AbstractList
        implements Set
    {
    private final Object[] m_ao;

    public ImmutableArrayList(Object[] ao)
        {
        m_ao = ao.clone();
        }

    public Object get(int i)
        {
        return m_ao[i];
        }

    public int size()
        {
        return m_ao.length;
        }

    public Spliterator spliterator()
        {
        return Spliterators.spliterator(this, Spliterator.ORDERED | Spliterator.IMMUTABLE);
        }
    }
