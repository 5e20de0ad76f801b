/*
 * Filters an Enumeration lazily: hasMoreElements pulls elements from the wrapped one until the
 * filter accepts one and holds it, and nextElement hands out that held element and clears the
 * flag.
 */
package com.tangosol.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates only those elements of another Enumeration that pass a Filter.
 */
public class FilterEnumerator
        implements Enumeration
    {
    public FilterEnumerator(Enumeration enmr, Filter filter)
        {
        m_enmr   = enmr;
        m_filter = filter;
        }

    public boolean hasMoreElements()
        {
        // The loop stops once an element is held, so repeated calls consume nothing more; elements
        // the filter rejects are consumed from the wrapped Enumeration and are gone.
        while (!m_fNext && m_enmr.hasMoreElements())
            {
            Object o = m_enmr.nextElement();
            if (m_filter.evaluate(o))
                {
                m_oNext = o;
                m_fNext = true;
                }
            }
        return m_fNext;
        }

    public Object nextElement()
        {
        if (!hasMoreElements())
            {
            throw new NoSuchElementException();
            }
        m_fNext = false;
        return m_oNext;
        }

    private final Enumeration m_enmr;
    private final Filter      m_filter;
    private Object  m_oNext;
    private boolean m_fNext;
    }
